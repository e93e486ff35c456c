package com.branevan.sdkdemo

import android.content.Context

/**
 * Reads the privacy consent that the SDK's consent dialog stores.
 */
object AgreementHelper {

    fun isAgreed(context: Context): Boolean {
        return context.getSharedPreferences("game_business", Context.MODE_PRIVATE)
            .getBoolean("privacy_agreed", false)
    }
}
