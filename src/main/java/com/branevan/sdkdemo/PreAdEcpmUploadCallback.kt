/*
 * Clears the first-pre-view-ad flag whenever an upload reply arrives; the reply body is ignored.
 */
package com.branevan.sdkdemo

import org.json.JSONObject

import unnamed.JsonCallback
import unnamed.LaunchFlags

class PreAdEcpmUploadCallback : JsonCallback {
    override fun callback(jsonObject: JSONObject) {
        LaunchFlags.setFirstPreViewAd(false)
    }

}
