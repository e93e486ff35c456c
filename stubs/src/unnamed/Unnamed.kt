// Stand-ins for the game-business SDK's shared classes: events, ad status, callbacks, the stored
// launch flags and audit settings (which the business server would set), analytics and log lines.
package unnamed

import android.util.Log

import com.branevan.game.business.api.GameBusinessSdk

import org.json.JSONObject

private fun prefs() = GameBusinessSdk.prefs()

open class BusEvent(val code: Int)

class AdEvent(code: Int) : BusEvent(code)

object AdStatus {
    var showing = false

    fun isShowing() = showing
}

interface JsonCallback {
    fun callback(jsonObject: JSONObject)
}

interface AuditContract {
    interface Callback {
        fun getVersionName(): String
        fun isDebug(): Boolean
        fun getAppName(): String
        fun shouldShowPrivacy(): Boolean
        fun openAgreement()
        fun openPrivacy()
        fun openSetting()
        fun logout()
        fun openFeedback()
    }
}

object LaunchFlags {
    fun isFirstStartApp() = prefs().getBoolean("first_start_app", true)

    fun setFirstStartApp(first: Boolean) = prefs().edit().putBoolean("first_start_app", first).apply()

    fun isFirstPreViewAd() = prefs().getBoolean("first_pre_view_ad", true)

    fun setFirstPreViewAd(first: Boolean) = prefs().edit().putBoolean("first_pre_view_ad", first).apply()

    fun setIsNeedCheckDTAdShow(need: Boolean) = prefs().edit().putBoolean("need_check_dt_ad", need).apply()
}

object AuditConfig {
    fun getAuditStatus() = prefs().getString("audit_status", "0")

    fun isAuditMode() = prefs().getBoolean("audit_mode", false)

    fun setAuditMode(auditMode: Boolean) = prefs().edit().putBoolean("audit_mode", auditMode).apply()

    fun isSplashDisabled() = prefs().getBoolean("splash_disabled", false)

    fun isShowPrivacy() = prefs().getBoolean("show_privacy", true)
}

object EventTracker {
    fun track(event: String) {
        Log.i("EventTracker", event)
    }

    fun trackPush(event: String, title: String, isPicture: Boolean, isMusic: Boolean, hour: Int) {
        Log.i("EventTracker", "$event title=$title is_picture=$isPicture is_music=$isMusic hour=$hour")
    }
}

object LogUtil {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
