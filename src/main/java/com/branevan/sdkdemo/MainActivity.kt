/*
 * Runs the launch screen: once the device is activated, it decides whether to show a loading
 * overlay and a splash ad, then fills one fragment container with either an audit page or the web
 * game page. Control goes from afterDeviceActivate to checkShowSplash, then to showPage either at
 * once or from the splash listener, and from there to showAuditPage or showRealPage. The flag
 * isRealPageLoad makes sure the game's first page is replaced and loaded only once, and the field
 * page holds the audit fragment so that a later audit call removes it. Every incoming intent, at
 * launch and in onNewIntent, goes through handleIntent. The EventBus registration made in onCreate
 * is undone in onDestroy, which also stops the loading animations.
 */
package com.branevan.sdkdemo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.NetworkUtils
import com.polestar.core.adcore.core.AdCoreSdk
import com.polestar.core.support.functions.FunctionLauncher
import com.polestar.core.support.functions.setting.SettingBean
import com.branevan.audit.AuditFragment
import com.branevan.game.business.activity.GameBaseActivity
import com.branevan.game.business.ad.AdManager
import com.branevan.game.business.ad.SplashAdListener
import com.branevan.game.business.api.GameBusinessSdk
import com.branevan.game.business.fragment.GameBaseFragment
import com.branevan.game.business.widget.DebugBtn
import com.branevan.game.data.net.RequestNetData
import com.branevan.game.utils.util.NotificationUtils
import com.branevan.sdkdemo.widget.LoadingProgressBar

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AuditConfig
import unnamed.AuditContract
import unnamed.BusEvent
import unnamed.EventTracker
import unnamed.LaunchFlags

class MainActivity : GameBaseActivity(R.layout.activity_main) {

    //  定义开屏广告容器
    private lateinit var mSplashContainer: ViewGroup
    //  定义加载 页面容器
    private lateinit var mLauncherLoading: ViewGroup
    //  定义加载 页面进度条
    private lateinit var mLauncherLoadingProgressBar: LoadingProgressBar
    //  定义加载 页面进度条 动画集合
    private var mLauncherLoadingAnimSet: AnimatorSet? = null
    //  定义加载 页面 文字
    private lateinit var mLauncherLoadingText: TextView
    //  定义加载 页面 文字 动画
    private var mLauncherLoadingTextAnim: ValueAnimator? = null
    //  定义游戏 web 页面
    private lateinit var mGameFragment: MainWebFragment
    //  是否首次启动
    private val isFirstStart = LaunchFlags.isFirstStartApp()
    //  当前展示 页面
    private var page: Fragment? = null
    //  是否已经加载实际页面
    private var isRealPageLoad: Boolean = false
    //  定义在协程 中使用的的 appScope
    private val appScope = CoroutineScope(Dispatchers.Main)

    /**
     * Looks up the launch views and adds the game fragment before any privacy or activation step;
     * showRealPage later replaces the container with this same instance.
     */
    override fun initView() {
        mSplashContainer = findViewById(R.id.splash_container)
        mLauncherLoading = findViewById(R.id.launcher_loading)
        mLauncherLoadingProgressBar = findViewById(R.id.launcher_loading_progress)
        mLauncherLoadingText = findViewById(R.id.launcher_loading_text)
        mLauncherLoadingText.typeface =
            Typeface.createFromAsset(this.assets, "typeface/HYTangMeiRen95W.ttf")
        //  初始化web 容器
        mGameFragment = MainWebFragment()
        // commitAllowingStateLoss commits even after the state has been saved, so the add can be
        // lost if the activity is restored.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, mGameFragment)
            .commitAllowingStateLoss()


        //  标识为不检查启动 闪屏广告
        LaunchFlags.setIsNeedCheckDTAdShow(false)
        // The launching intent is handled here; onNewIntent handles every later intent the same
        // way.
        handleIntent()
    }

    override fun getGameFragment(): GameBaseFragment? {
        return mGameFragment
    }

    override fun afterAgreePrivacy() {
    }

    /**
     * When privacy is declined, the splash container is hidden and the page is shown directly.
     */
    override fun afterDisagreePrivacy() {
        hideSplash()
        showPage()
    }

    override fun afterDeviceActivate() {
        //  打开Debug 模式
        GameBusinessSdk.enableDebug(this, findViewById<DebugBtn>(R.id.tv_debug_mode))

        // When there is no network and the audit status is "1", audit mode is switched off before
        // the check below reads it.
        if (!NetworkUtils.isConnected()) {
            if (AuditConfig.getAuditStatus() == "1") {
                AuditConfig.setAuditMode(false)
            }
        }
        // The overlay is shown only outside audit mode; showAuditPage still calls
        // hideLauncherLoading, which then finds no animators to stop.
        if (!AuditConfig.isAuditMode()) {
            showLauncherLoading()
        }
        checkShowSplash()

        // PreAdEcpmUploadCallback clears this flag only when an upload reply arrives, so the ad
        // load and ecpm upload repeat on every launch until then.
        if (LaunchFlags.isFirstPreViewAd()) {
            uploadFirstVideoEcpm()
        }

        getProductConfig()
        //  事件统计 app 启动
        trackAppStartEvent()
        //  事件统计 是否开启通知权限
        trackNotificationEvent()
    }

    /**
     * 显示加载页面
     */
    private fun showLauncherLoading() {
        mLauncherLoading.visibility = View.VISIBLE
        startLoadingProgressAnim()
        startLoadingTextAnim()
    }

    /**
     * 隐藏加载页面
     */
    private fun hideLauncherLoading() {
        mLauncherLoading.visibility = View.GONE
        stopLauncherLoading()
    }

    /**
     * Both animators are nullable, so nothing is done for one that never started, as in audit mode
     * or an early onDestroy. Listeners are removed after cancel so the text update listener stops
     * writing to the TextView.
     */
    private fun stopLauncherLoading() {
        mLauncherLoadingTextAnim?.let {
            it.cancel()
            it.removeAllUpdateListeners()
            it.removeAllListeners()
        }
        mLauncherLoadingAnimSet?.let {
            it.cancel()
            it.removeAllListeners()
        }
    }

    /**
     * 显示闪屏开关
     */
    private fun checkShowSplash() {
        // The splash shows only when it is not disabled and this is not the first start; in every
        // other case the page is shown at once.
        if (!AuditConfig.isSplashDisabled() && !isFirstStart) {
            showSplash()
        } else {
            hideSplash()
            //  展示页面
            showPage()
        }
    }

    /**
     * 展示闪屏
     */
    private fun showSplash() {
        // The 30 s timeout matches the 30 s progress animation. Ready and skip both call showPage,
        // so it can run twice for one launch. A failed load shows the page without the splash.
        showSplash("20", mSplashContainer, 30 * 1000L, object : SplashAdListener {
            // The splash-ready mark is set before the page is shown.
            override fun onAdReady() {
                GameBusinessSdk.markSplashAdReady()
                showPage()
            }

            override fun onAdSkip() {
                showPage()
            }

            override fun onAdShow() {

            }

            // On a load error the empty splash container is hidden, which the ready and skip paths
            // do not do.
            override fun onAdLoadError() {
                hideSplash()
                showPage()
            }

        })
    }

    /**
     * 隐藏闪屏
     */
    private fun hideSplash() {
        mSplashContainer.visibility = View.GONE
    }

    /**
     * 展示 页面
     * 审核页？ 开始页？
     */
    private fun showPage() {
        if (AuditConfig.isAuditMode()) {
            showAuditPage()
        } else {
            showRealPage()
        }
    }

    /**
     * 展示 审核页
     */
    private fun showAuditPage() {
        // Removes the audit fragment from an earlier call; the replace below then swaps out
        // whatever else fills the container.
        page?.let {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
        // The callback hands the audit page its app info and opens the shared agreement, privacy,
        // setting and feedback screens from this activity.
        val auditFragment = AuditFragment(object : AuditContract.Callback {

            override fun getVersionName(): String {
                return GameBusinessSdk.getVersionName()
            }

            override fun isDebug(): Boolean {
                return GameBusinessSdk.isDebug()
            }

            override fun getAppName(): String {
                return GameBusinessSdk.getAppName()
            }

            override fun shouldShowPrivacy(): Boolean {
                return AuditConfig.isShowPrivacy()
            }

            override fun openAgreement() {
                FunctionLauncher.launchAgreementPage(this@MainActivity)
            }

            override fun openPrivacy() {
                FunctionLauncher.launchPolicyPage(this@MainActivity)
            }

            override fun openSetting() {
                // The setting page gets the same privacy flag that the audit page uses.
                FunctionLauncher.launchSettingPage(this@MainActivity, SettingBean().apply {
                    showPrivacy = shouldShowPrivacy()
                })
            }

            override fun logout() {
                AdCoreSdk.logout(this@MainActivity)
            }

            override fun openFeedback() {
                FunctionLauncher.launchFeedbackPage(this@MainActivity)
            }

        })
        page = auditFragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, auditFragment)
            .commitAllowingStateLoss()
        // The overlay is hidden only on this path; on the real page path it stays up until an
        // EventBus code 10000 or 10001 arrives.
        hideLauncherLoading()
    }

    /**
     * 展示 正常页面
     */
    private fun showRealPage() {
        // This guard makes the first-page load and the interstitial preload happen once per
        // activity, even if showPage runs again.
        if (isRealPageLoad) {
            return
        }
        isRealPageLoad = true
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, mGameFragment)
            .commitAllowingStateLoss()
        mGameFragment.loadUrl(GameConfig.gameFirstPageUrl)
        LaunchIntentHelper.preloadInsertScreen(this)
    }

    /**
     * 开始加载动画
     */
    private fun startLoadingProgressAnim() {
        mLauncherLoadingAnimSet = getLoadingAnimatorSet()
        mLauncherLoadingAnimSet?.start()
    }

    /**
     * 开始加载文字动画
     */
    private fun startLoadingTextAnim() {
        // Over each one-second cycle the value goes from 1 to 4, and the loop appends that many
        // dots. For example, a value of 3 gives "正在加载中...".
        mLauncherLoadingTextAnim = ValueAnimator.ofInt(1, 4).apply {
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            duration = 1000
            addUpdateListener {
                val value = it.animatedValue as Int
                var text = "正在加载中"
                for (i in 1..value) {
                    text = "$text."
                }
                mLauncherLoadingText.text = text
            }
        }
        mLauncherLoadingTextAnim?.start()
    }

    /**
     * 获取加载 页面 AnimatorSet
     */
    private fun getLoadingAnimatorSet(): AnimatorSet {
        // Four stages run one after another: 0→30 in 2 s, 30→50 in 3 s, 50→60 in 4 s and 60→70 in
        // 21 s, 30 s in all. The bar stops at 70 and leaves the screen only when the overlay is
        // hidden. ObjectAnimator sets "process" by reflection, so LoadingProgressBar must have a
        // setProcess(Int) setter.
        val animatorSet = AnimatorSet()
        val animator1 = ObjectAnimator.ofInt(mLauncherLoadingProgressBar, "process", 0, 30).apply {
            duration = 2000
        }
        val animator2 = ObjectAnimator.ofInt(mLauncherLoadingProgressBar, "process", 30, 50).apply {
            duration = 3000
        }
        val animator3 = ObjectAnimator.ofInt(mLauncherLoadingProgressBar, "process", 50, 60).apply {
            duration = 4000
        }
        val animator4 = ObjectAnimator.ofInt(mLauncherLoadingProgressBar, "process", 60, 70).apply {
            duration = 21000
        }
        // An AnimatorSet's interpolator is applied to each of its child animators, so every stage
        // runs at a constant rate.
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.playSequentially(animator1, animator2, animator3, animator4)
        return animatorSet
    }

    /**
     * 控制热启动插屏开关
     */
    private fun getProductConfig() {
        // The same string is the request action and the JSON key that ProductConfigCallback reads
        // from the reply.
        val action = "show_heat_Interstitial"
        //  请求后台开关配置
        RequestNetData.getAuditProductConfig(
            action, ProductConfigCallback(action, this)
        )
    }

    /**
     * setIntent makes handleIntent and trackPushEvent read this new intent through intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent()

        trackShortcutLaunch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //  注册EventBus
        EventBus.getDefault().register(this)
    }

    /**
     * eventbus 通信
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(eventData: BusEvent) {
        // Runs on the main thread because of ThreadMode.MAIN. Codes 10000 and 10001 both hide the
        // overlay, but only 10000 also tracks a shortcut launch; 10002 calls heatLaunchAd in the
        // web page.
        if (eventData.code == 10000) {
            hideLauncherLoading()

            trackShortcutLaunch()
        } else if (eventData.code == 10001) {
            hideLauncherLoading()
        } else if (eventData.code == 10002) {
            mGameFragment.evaluateJavascript("javascript:heatLaunchAd()")
        }
    }

    /**
     * 处理 intent
     */
    private fun handleIntent() {
        // Runs the interstitial handling for the intent before the tracking calls read the
        // shortcut value.
        LaunchIntentHelper.handleInsertScreen(intent)

        trackUninstallShortcut()
        trackPushEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        stopLauncherLoading()
    }

    /**
     * 上传第一次视频 ecpm
     */
    private fun uploadFirstVideoEcpm() {
        // The reported ecpm goes to PreAdEcpmListener, which tracks it and uploads it.
        AdManager.loadIncentiveTypeAd("20001", this, PreAdEcpmListener())
    }


    /**
     * 事件统计 打开应用
     */
    private fun trackAppStartEvent() {
        EventTracker.track("启动")
    }

    /**
     * 事件统计 是否开启通知权限
     */
    private fun trackNotificationEvent() {
        if (NotificationUtils.isNotificationEnabled(this)) {
            EventTracker.track("有开启通知权限")
        } else {
            EventTracker.track("无开启通知权限")
        }
    }

    /**
     * 统计来自 推送 进入 app
     */
    private fun trackPushEvent() {
        // Missing extras become "" or false, so only intents with a non-blank title are tracked.
        // The hour is HOUR_OF_DAY, from 0 to 23, in the device's time zone.
        val title: String = intent?.getStringExtra("title") ?: ""
        val isPicture: Boolean = intent?.getBooleanExtra("is_picture", false) ?: false
        val isMusic: Boolean = intent?.getBooleanExtra("is_music", false) ?: false
        if (title.isNotBlank()) {
            // Any exception is only printed, so a tracking failure does not stop handleIntent.
            try {
                val calendar = Calendar.getInstance()
                EventTracker.trackPush(
                    "用户由推送唤起并进入应用", title,
                    isPicture, isMusic, hour = calendar.get(Calendar.HOUR_OF_DAY)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 事件统计：卸载控件启动 游戏首页
     */
    private fun trackShortcutLaunch() {
        // Fires when a shortcut value is present, both on a new intent and on EventBus code 10000.
        if (LaunchIntentHelper.getUnInstallShortCut().isNotBlank()) {
            EventTracker.track("点击卸载控件且进入游戏首页")
        }
    }

    /**
     * 事件统计：卸载控件启动
     */
    private fun trackUninstallShortcut() {
        // Appends the shortcut value to the event name; a value of "x" gives "点击卸载控件-x".
        if (LaunchIntentHelper.getUnInstallShortCut().isNotBlank()) {
            EventTracker.track("点击卸载控件-${LaunchIntentHelper.getUnInstallShortCut()}")
        }
    }

}
