// Stand-ins for the game-business SDK's utilities: channel meta-data, process check, analytics
// (a log line) and the phone's own number.
package com.branevan.game.business.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.telephony.TelephonyManager
import android.util.Log

import org.json.JSONObject

object ChannelUtil {
    fun getValue(context: Context, key: String): String? {
        return context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    }
}

object ProcessUtil {
    fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.find { it.pid == Process.myPid() }
            ?.processName == context.packageName
    }
}

object StatUtil {
    fun track(event: String, data: JSONObject) {
        Log.i("StatUtil", "$event $data")
    }
}

object DeviceUtil {
    fun getMobileNumber(context: Context): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).line1Number ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }
}
