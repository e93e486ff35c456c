// Stand-in for the game-business SDK's ad manager and listeners: placeholder ads, no ad network.
package com.branevan.game.business.ad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import unnamed.AdStatus

interface AdEcpmListener {
    fun onEcpm(ecpm: Int)
}

interface SplashAdListener {
    fun onAdReady()
    fun onAdSkip()
    fun onAdShow()
    fun onAdLoadError()
}

object AdManager {
    //  激励视频的 ecpm
    var incentiveEcpm = 120
    var insertScreenReady = false

    fun loadIncentiveTypeAd(position: String, activity: Activity, listener: AdEcpmListener) {
        Log.i("AdManager", "incentive ad $position loaded, ecpm $incentiveEcpm")
        Handler(Looper.getMainLooper()).post { listener.onEcpm(incentiveEcpm) }
    }

    fun preloadInsertScreenAd(activity: Activity) {
        insertScreenReady = true
        Log.i("AdManager", "insert screen ad preloaded")
    }

    /**
     * A solid placeholder with a skip button over the container. On skip or after timeoutMs it
     * goes and onEnd runs.
     */
    fun showPlaceholderAd(container: ViewGroup, timeoutMs: Long, onEnd: () -> Unit) {
        val ad = FrameLayout(container.context)
        ad.setBackgroundColor(0xFF1565C0.toInt())
        val end = Runnable {
            if (ad.parent != null) {
                container.removeView(ad)
                AdStatus.showing = false
                onEnd()
            }
        }
        val skip = Button(container.context)
        skip.text = "跳过"
        skip.setOnClickListener { end.run() }
        ad.addView(skip, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        container.addView(ad, -1, -1)
        AdStatus.showing = true
        container.postDelayed(end, timeoutMs)
    }
}
