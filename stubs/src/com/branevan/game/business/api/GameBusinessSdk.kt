// Stand-in for the game-business SDK's entry point: it keeps the builder's values and the
// Application, the Context that the other stand-ins use.
package com.branevan.game.business.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.branevan.game.business.widget.DebugBtn

object GameBusinessSdk {
    lateinit var app: Application
    lateinit var builder: Builder
    var splashAdReady = false

    class Builder {
        val values = HashMap<String, Any>()

        private fun put(key: String, value: Any) = apply { values[key] = value }

        fun appName(appName: String) = put("appName", appName)
        fun versionCode(versionCode: Int) = put("versionCode", versionCode)
        fun versionName(versionName: String) = put("versionName", versionName)
        fun debugMode(debugMode: Boolean) = put("debugMode", debugMode)
        fun testMode(testMode: Boolean) = put("testMode", testMode)
        fun logEnabled(logEnabled: Boolean) = put("logEnabled", logEnabled)
        fun productId(productId: String) = put("productId", productId)
        fun channel(channel: String) = put("channel", channel)
        fun privateKey(privateKey: String) = put("privateKey", privateKey)
        fun publicKey(publicKey: String) = put("publicKey", publicKey)
        fun umengAppKey(umengAppKey: String) = put("umengAppKey", umengAppKey)
        fun umengSecret(umengSecret: String) = put("umengSecret", umengSecret)
        fun wechatAppId(wechatAppId: String) = put("wechatAppId", wechatAppId)
        fun wechatAppSecret(wechatAppSecret: String) = put("wechatAppSecret", wechatAppSecret)
        fun appId(appId: String) = put("appId", appId)
        fun jhtAppId(jhtAppId: String) = put("jhtAppId", jhtAppId)
        fun channelPackageId(channelPackageId: String) = put("channelPackageId", channelPackageId)
        fun takuAppKey(takuAppKey: String) = put("takuAppKey", takuAppKey)
        fun takuAppId(takuAppId: String) = put("takuAppId", takuAppId)
        fun appKey(appKey: String) = put("appKey", appKey)
        fun auditMode(auditMode: Boolean) = put("auditMode", auditMode)
        fun userSource(userSource: String) = put("userSource", userSource)
        fun agreementState(agreementState: Int) = put("agreementState", agreementState)
    }

    fun init(builder: Builder, app: Application) {
        this.builder = builder
        this.app = app
    }

    fun prefs(): SharedPreferences = app.getSharedPreferences("game_business", Context.MODE_PRIVATE)

    fun getAppName() = builder.values["appName"] as String

    fun getVersionName() = builder.values["versionName"] as String

    fun isDebug() = builder.values["debugMode"] == true

    fun enableDebug(activity: Activity, button: DebugBtn) {
        button.visibility = if (isDebug()) View.VISIBLE else View.GONE
    }

    fun markSplashAdReady() {
        splashAdReady = true
    }
}
