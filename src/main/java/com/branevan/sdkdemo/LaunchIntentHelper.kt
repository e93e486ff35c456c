package com.branevan.sdkdemo

import android.app.Activity
import android.content.Intent

import com.branevan.game.business.ad.AdManager

/**
 * Keeps the uninstall-shortcut value of the latest launch intent. A launch from that shortcut
 * shows an insert-screen ad, which is preloaded with the game page.
 */
object LaunchIntentHelper {
    //  卸载控件 启动值
    private var unInstallShortCut = ""

    fun handleInsertScreen(intent: Intent?) {
        unInstallShortCut = intent?.getStringExtra("uninstall_shortcut") ?: ""
    }

    fun getUnInstallShortCut(): String {
        return unInstallShortCut
    }

    fun preloadInsertScreen(activity: Activity) {
        if (unInstallShortCut.isNotBlank()) {
            AdManager.preloadInsertScreenAd(activity)
        }
    }
}
