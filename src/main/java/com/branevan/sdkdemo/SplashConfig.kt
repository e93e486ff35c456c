package com.branevan.sdkdemo

/**
 * Warm-start splash settings that GameApplication reads.
 */
object SplashConfig {

    fun isOutSplashEnabled(): Boolean {
        return GameConfig.isShowHeatSplash()
    }

    //  后台停留多少秒后允许展示开屏
    fun getBackgroundDelaySeconds(): Int {
        return 30
    }
}
