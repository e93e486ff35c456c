// Stand-in for the ad core SDK's sign-in: logout clears the signed-in user that it keeps.
package com.polestar.core.adcore.core

import android.app.Activity
import android.content.Context
import android.util.Log

object AdCoreSdk {
    fun logout(activity: Activity) {
        activity.getSharedPreferences("ad_core_user", Context.MODE_PRIVATE).edit().clear().apply()
        Log.i("AdCoreSdk", "logout")
    }
}
