// Stand-in for the game-business SDK's warm-start splash ad page: a placeholder ad for the extra
// ad_position that closes on skip or after a few seconds.
package com.branevan.game.business.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import com.branevan.game.business.ad.AdManager

import unnamed.AdStatus

class OutSplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        setContentView(root)
        Log.i("OutSplashActivity", "splash ad ${intent.getStringExtra("ad_position")}")
        AdManager.showPlaceholderAd(root, 5000) { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdStatus.showing = false
    }
}
