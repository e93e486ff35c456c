/*
 * Reads one key from the product config reply and turns the heat splash off when this device's
 * mobile number is in that key's list.
 */
package com.branevan.sdkdemo

import com.branevan.game.business.util.DeviceUtil

import org.json.JSONObject

import unnamed.JsonCallback
import unnamed.LogUtil

class ProductConfigCallback(private val key: String, private val activity: MainActivity) :
    JsonCallback {

    override fun callback(jsonObject: JSONObject) {
        // A missing or blank key changes nothing, so the earlier heat splash setting stays as it
        // was.
        jsonObject.optString(key, "").also { data ->
            if (data.isNotBlank()) {
                // Brackets are removed and the rest is split on commas, so "[123,456]" gives "123"
                // and "456". Entries are not trimmed, and each must equal the number's string
                // exactly.
                data.replace("[", "")
                    .replace("]", "")
                    .split(",")
                    .run {
                        if (this.isNotEmpty()) {
                            // The heat splash shows only when the device number is not in the
                            // list; "123" in the list turns it off for a device whose number is
                            // 123.
                            GameConfig.setShowHeatSplash(
                                !this.contains(
                                    DeviceUtil.getMobileNumber(
                                        activity
                                    ).toString()
                                )
                            )
                            LogUtil.log(
                                "getProductConfig",
                                "show_heat_splash = ${GameConfig.isShowHeatSplash()}"
                            )
                        }
                    }
            }
        }
    }
}
