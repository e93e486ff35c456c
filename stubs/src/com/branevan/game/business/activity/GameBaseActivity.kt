// Stand-in for the game-business SDK's base activity: the privacy consent dialog, device
// activation (done at once) and a placeholder splash ad that fails to load offline.
package com.branevan.game.business.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.NetworkUtils

import com.branevan.game.business.ad.AdManager
import com.branevan.game.business.ad.SplashAdListener
import com.branevan.game.business.api.GameBusinessSdk
import com.branevan.game.business.fragment.GameBaseFragment

import unnamed.LaunchFlags

abstract class GameBaseActivity(layoutId: Int) : FragmentActivity(layoutId) {

    abstract fun initView()

    abstract fun getGameFragment(): GameBaseFragment?

    abstract fun afterAgreePrivacy()

    abstract fun afterDisagreePrivacy()

    abstract fun afterDeviceActivate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        if (GameBusinessSdk.builder.values["agreementState"] == 1) {
            activate()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("用户协议与隐私政策")
            .setMessage("请阅读并同意用户协议和隐私政策后开始游戏")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                GameBusinessSdk.prefs().edit().putBoolean("privacy_agreed", true).apply()
                GameBusinessSdk.builder.agreementState(1)
                activate()
            }
            .setNegativeButton("不同意") { _, _ -> afterDisagreePrivacy() }
            .show()
    }

    private fun activate() {
        afterAgreePrivacy()
        LaunchFlags.setFirstStartApp(false)
        afterDeviceActivate()
    }

    fun showSplash(position: String, container: ViewGroup, timeoutMs: Long, listener: SplashAdListener) {
        // Offline the placeholder ad cannot load, as a real ad would not.
        if (!NetworkUtils.isConnected()) {
            listener.onAdLoadError()
            return
        }
        AdManager.showPlaceholderAd(container, timeoutMs) { listener.onAdSkip() }
        listener.onAdShow()
        listener.onAdReady()
    }
}
