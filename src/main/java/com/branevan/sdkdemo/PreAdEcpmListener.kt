/*
 * Receives the first incentive ad's ecpm, records it as a "pre_ad" stat and uploads it;
 * PreAdEcpmUploadCallback handles the reply.
 */
package com.branevan.sdkdemo

import com.branevan.game.business.ad.AdEcpmListener
import com.branevan.game.business.util.StatUtil
import com.branevan.game.data.net.RequestNetData

import org.json.JSONObject

class PreAdEcpmListener : AdEcpmListener {

    override fun onEcpm(ecpm: Int) {
        val data = JSONObject()
        data.put("pre_ad_ecpm", ecpm)
        StatUtil.track("pre_ad", data)

        //  上传ecpm
        RequestNetData.uploadPreAdEcpm(ecpm, PreAdEcpmUploadCallback())
    }
}
