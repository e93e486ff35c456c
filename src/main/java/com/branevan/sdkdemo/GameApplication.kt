/*
 * Sets up the app so that the game business SDK starts and splash ads show when the user comes
 * back from the background, all in the main process only. Started and stopped activities are
 * counted. When the count drops to zero, a delayed coroutine later sets canShowAd. The next resume
 * that brings the count back to one reads that flag, then clears it. attachBaseContext stores the
 * instance so the companion can hand it out.
 */
package com.branevan.sdkdemo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.branevan.game.business.activity.OutSplashActivity
import com.branevan.game.business.api.GameBusinessSdk
import com.branevan.game.business.util.ChannelUtil
import com.branevan.game.business.util.ProcessUtil
import com.branevan.game.data.net.RequestNetData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.AdEvent
import unnamed.AdStatus

class GameApplication : Application() {
    /**
     * Started minus stopped activities in the main process. Example: A starts (1), B starts (2), A
     * stops (1), B stops (0); zero means the app is in the background.
     */
    private var startedActivityCount = 0
    /**
     * Only the delayed job sets this to true, and every main-process resume clears it, so at most
     * one splash shows per background period. It starts false, so a cold launch shows none.
     */
    private var canShowAd = false
    private var adJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * A null activity gives an empty name, which passes all three name checks.
     */
    private fun shouldShowSplash(activity: Activity?): Boolean {
        val className = activity?.localClassName ?: ""
        return ProcessUtil.isMainProcess(this) && !AdStatus.isShowing() && canShowAd
                && !className.contains("OnePixelActivity")
                && !className.contains("BannerDialogActivity")
                && !className.contains("OutSplashActivity")
    }

    private fun initSdk() {
        GameBusinessSdk.init(
            GameBusinessSdk.Builder().appName(getString(R.string.app_name))
                .versionCode(1000)
                .versionName("1.0.0")
                .debugMode(false)
                .testMode(false)
                .logEnabled(false)
                .productId("YOUR_PRODUCT_ID")
                .channel("61")
                .privateKey("")
                .publicKey("YOUR_PUBLIC_KEY")
                .umengAppKey("YOUR_UMENG_APP_KEY")
                .umengSecret("")
                .wechatAppId("YOUR_WECHAT_APP_ID")
                .wechatAppSecret("YOUR_WECHAT_APP_SECRET")
                .appId("YOUR_APP_ID")
                .jhtAppId("YOUR_JHT_APP_ID")
                .channelPackageId("YOUR_CHANNEL_PACKAGE_ID")
                .takuAppKey("")
                .takuAppId("")
                .appKey("YOUR_APP_KEY")
                .auditMode(false)
                .userSource(if (!isChannelFlagSet()) "\u5176\u4ed6" else "")
                .agreementState(getAgreementFlag()),
            this
        )
    }

    /**
     * Only the exact string "1" counts as set; a null or any other value gives false.
     */
    private fun isChannelFlagSet(): Boolean {
        val value = ChannelUtil.getValue(this, "61")
        return value == "1"
    }

    /**
     * Turns the stored agreement state into the 1/0 integer the builder takes.
     */
    private fun getAgreementFlag(): Int {
        val agreed = AgreementHelper.isAgreed(this)
        return if (agreed) 1 else 0
    }

    private fun registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity?,
                savedInstanceState: Bundle?
            ) {
            }

            override fun onActivityStarted(activity: Activity?) {
                if (ProcessUtil.isMainProcess(this@GameApplication)) {
                    startedActivityCount += 1
                }
            }

            override fun onActivityResumed(activity: Activity?) {
                if (ProcessUtil.isMainProcess(this@GameApplication)) {
                    // Cancelling here stops a pending delay from setting canShowAd while the app
                    // is in the foreground again.
                    adJob?.cancel()
                    // onActivityStarted runs before onActivityResumed, so a count of one here
                    // means this is the only started activity.
                    if (startedActivityCount == 1 && shouldShowSplash(activity)) {
                        if (SplashConfig.isOutSplashEnabled()) {
                            val intent = Intent(activity, OutSplashActivity::class.java)
                            intent.putExtra("ad_position", "21")
                            activity?.startActivity(intent)
                        } else {
                            EventBus.getDefault().post(AdEvent(10002))
                        }
                    }
                    // Cleared on every main-process resume, whichever branch ran.
                    canShowAd = false
                }
            }

            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityStopped(activity: Activity?) {
                if (ProcessUtil.isMainProcess(this@GameApplication)) {
                    startedActivityCount -= 1
                    if (startedActivityCount == 0) {
                        adJob?.cancel()
                        // Splash ads become allowed again once the app has stayed in the background long enough
                        adJob = scope.launch {
                            // The delay is in milliseconds, so a configured 5 seconds becomes 5000
                            // ms. Multiplying by 1000L makes the product a Long.
                            delay(SplashConfig.getBackgroundDelaySeconds() * 1000L)
                            canShowAd = true
                        }
                        // Runs at once when the last activity stops, without waiting for the
                        // delay.
                        RequestNetData.onBackground()
                    }
                }
            }

            override fun onActivitySaveInstanceState(
                activity: Activity?,
                outState: Bundle?
            ) {
            }

            override fun onActivityDestroyed(activity: Activity?) {

            }
        })
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set before onCreate so getApplication works from the earliest point. Reading the
        // lateinit field before this runs throws.
        mApplication = this
    }

    override fun onCreate() {
        super.onCreate()
        // Other processes get neither the lifecycle tracking nor the SDK setup.
        if (ProcessUtil.isMainProcess(this)) {
            registerActivityLifecycle()
            initSdk()
        }
    }

    companion object {
        private lateinit var mApplication: Application

        fun getApplication(): Application {
            return mApplication
        }
    }
}
