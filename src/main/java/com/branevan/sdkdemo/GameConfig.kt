package com.branevan.sdkdemo

/**
 * Game settings: the first page that MainWebFragment loads, and the heat-start splash switch that
 * ProductConfigCallback sets and SplashConfig reads.
 */
object GameConfig {
    //  游戏首页地址, 默认为本机的游戏服务
    var gameFirstPageUrl = "http://localhost:8080/index.html"
    //  热启动开屏开关
    private var showHeatSplash = true

    fun setShowHeatSplash(show: Boolean) {
        showHeatSplash = show
    }

    fun isShowHeatSplash(): Boolean {
        return showHeatSplash
    }
}
