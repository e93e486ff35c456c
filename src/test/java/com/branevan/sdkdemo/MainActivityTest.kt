/*
 * Drives MainActivity under Robolectric and checks what each launch path leaves behind: visible
 * views, the WebView's last loaded URL or script, analytics lines logged under the EventTracker
 * tag, and flags on the stub objects. launch starts the activity from the package's launch intent
 * and answers the consent dialog, idle moves the paused main looper's clock, serve puts a local
 * HTTP server behind RequestNetData, and waitFor polls while its answers come back from a
 * background thread. tearDown destroys live activities, stops the server and puts back the shared
 * flags that tests change.
 */
package com.branevan.sdkdemo

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView

import com.branevan.audit.AuditFragment
import com.branevan.game.business.activity.OutSplashActivity
import com.branevan.game.business.ad.AdManager
import com.branevan.game.business.api.GameBusinessSdk
import com.branevan.game.data.net.RequestNetData
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.time.Duration

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

import unnamed.AdEvent
import unnamed.AdStatus
import unnamed.AuditConfig
import unnamed.BusEvent
import unnamed.LaunchFlags

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every launched controller is kept here so tearDown can destroy the ones a test left running.
     */
    private val controllers = ArrayList<ActivityController<MainActivity>>()
    private var server: HttpServer? = null
    /**
     * Filled by the server's handler threads as "path body", so writers lock on the list itself.
     */
    private val requests = ArrayList<String>()

    @After
    fun tearDown() {
        // Skips activities a test already destroyed itself, as
        // launchAfterConsentShowsOverlayThenSplashOnALaterLaunch does with its first one.
        controllers.filter { !it.get().isDestroyed }.forEach { it.destroy() }
        server?.stop(0)
        // The heat splash switch goes back to its default true and the ad flags to false, so a
        // test that changed them does not shape the next one.
        GameConfig.setShowHeatSplash(true)
        AdStatus.showing = false
        AdManager.insertScreenReady = false
        GameBusinessSdk.splashAdReady = false
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task due by then; with
     * 0 it runs only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Starts MainActivity as the launcher does and answers the consent dialog when it shows. */
    private fun launch(agree: Boolean = true, extras: Bundle = Bundle()): ActivityController<MainActivity> {
        // Taken from the package manager so the activity sees the same action and category as a
        // launcher start, with the test's extras added.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(extras)
        // setup runs create, start, post-create, resume and makes the activity visible.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controllers += controller
        // The dialog shows only while consent is not stored yet; isShowing skips a dialog left
        // over from an earlier launch.
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
            ?.getButton(if (agree) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE)?.performClick()
        // Lets the work queued by the consent answer run before the test inspects anything.
        idle()
        return controller
    }

    private fun MainActivity.view(id: Int) = findViewById<View>(id)

    /**
     * Casts the fragment's root view, which holds for MainWebFragment; with AuditFragment in the
     * container this cast fails.
     */
    private fun MainActivity.webView() =
        supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view as WebView

    private fun tracked() = ShadowLog.getLogsForTag("EventTracker").map { it.msg }

    /** A server on this machine that answers every request with status and answer. */
    private fun serve(status: Int, answer: String) {
        // Port 0 lets the system pick a free port, which is read back below for serverUrl.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                synchronized(requests) { requests += exchange.requestURI.path + " " + exchange.requestBody.reader().readText() }
                // A length of 0 makes the server send the body chunked, so any answer length
                // works.
                exchange.sendResponseHeaders(status, 0)
                exchange.responseBody.use { it.write(answer.toByteArray()) }
            }
            start()
        }
        RequestNetData.serverUrl = "http://127.0.0.1:${server!!.address.port}"
    }

    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 5 s and lets the test's own asserts report the failure.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Runs the callbacks that RequestNetData's thread posts to the main looper, which
            // would otherwise never run while the test thread waits.
            idle()
        }
    }

    @Test
    fun sdkSetUpReadsChannelAndAgreementInTheMainProcessOnly() {
        // These are the values left by the application's onCreate at startup, with no channel
        // meta-data and no stored consent.
        assertEquals("其他", GameBusinessSdk.builder.values["userSource"])
        assertEquals(0, GameBusinessSdk.builder.values["agreementState"])

        // With channel meta-data and stored consent in place, running onCreate again rebuilds the
        // builder with userSource "" and agreementState 1.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("61", "1") }
        app.getSharedPreferences("game_business", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).apply()
        app.onCreate()
        assertEquals("", GameBusinessSdk.builder.values["userSource"])
        assertEquals(1, GameBusinessSdk.builder.values["agreementState"])
        assertEquals("SDK Demo", GameBusinessSdk.getAppName())

        val builder = GameBusinessSdk.builder
        // The current pid now carries a ":push" process name, so onCreate treats this as another
        // process and keeps the old builder instance.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo("${app.packageName}:push", Process.myPid(), null)))
        app.onCreate()
        assertSame(builder, GameBusinessSdk.builder)
    }

    @Test
    fun launchAfterConsentShowsOverlayThenSplashOnALaterLaunch() {
        val first = launch().get()
        assertEquals(View.VISIBLE, first.view(R.id.launcher_loading).visibility)
        assertEquals(View.GONE, first.view(R.id.splash_container).visibility)
        assertEquals(GameConfig.gameFirstPageUrl, shadowOf(first.webView()).lastLoadedUrl)
        assertTrue(tracked().containsAll(listOf("启动", "有开启通知权限")))
        assertFalse(LaunchFlags.isFirstStartApp())
        // Runs the first activity through its whole lifecycle so the second launch starts fresh.
        controllers[0].pause().stop().destroy()

        val later = launch().get()
        val splash = later.view(R.id.splash_container) as android.view.ViewGroup
        assertEquals(1, splash.childCount)
        assertTrue(AdStatus.isShowing() && GameBusinessSdk.splashAdReady)
        assertEquals(GameConfig.gameFirstPageUrl, shadowOf(later.webView()).lastLoadedUrl)
        val url = GameConfig.gameFirstPageUrl
        // Changing the URL only around the skip click lets the final assert show the skip loads
        // nothing new from gameFirstPageUrl.
        GameConfig.gameFirstPageUrl = "http://localhost:8080/again"
        (splash.getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick()
        GameConfig.gameFirstPageUrl = url
        assertEquals(0, splash.childCount)
        assertFalse(AdStatus.isShowing())
        assertEquals(url, shadowOf(later.webView()).lastLoadedUrl)
    }

    @Test
    fun refusedConsentShowsThePageAtOnce() {
        // Declining consent skips activation, so no "启动" event is tracked and the first-start flag
        // stays true.
        val activity = launch(agree = false).get()
        assertEquals(View.GONE, activity.view(R.id.splash_container).visibility)
        assertEquals(View.GONE, activity.view(R.id.launcher_loading).visibility)
        assertEquals(GameConfig.gameFirstPageUrl, shadowOf(activity.webView()).lastLoadedUrl)
        assertTrue(LaunchFlags.isFirstStartApp())
        assertFalse(tracked().contains("启动"))
    }

    @Test
    fun auditModeShowsTheAuditPageWhoseButtonsOpenTheirPages() {
        AuditConfig.setAuditMode(true)
        // With notifications off, the launch tracks "无开启通知权限" instead of "有开启通知权限".
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = launch().get()
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AuditFragment
        assertEquals(View.GONE, activity.view(R.id.launcher_loading).visibility)
        assertTrue(tracked().contains("无开启通知权限"))
        // Button extends TextView, so both labels and buttons cast; the list keeps the page's
        // order.
        val views = (page.view as android.view.ViewGroup).let { group -> (0 until group.childCount).map { group.getChildAt(it) as TextView } }
        assertEquals(listOf("SDK Demo", "版本 1.0.0", "用户协议", "隐私政策", "设置", "退出登录", "意见反馈"), views.map { it.text.toString() })
        // Indices 2, 3, 4 and 6 are the buttons that open pages; each click's started activity
        // carries the shown page in its "page" extra.
        val pages = listOf(2, 3, 4, 6).map {
            views[it].performClick()
            shadowOf(activity).nextStartedActivity.getStringExtra("page")
        }
        assertEquals(listOf("用户协议", "隐私政策", "设置\n隐私政策", "意见反馈"), pages)
        // Logout (index 5) starts no page; it is checked by emptying this stored user.
        app.getSharedPreferences("ad_core_user", Context.MODE_PRIVATE).edit().putString("user", "u").apply()
        views[5].performClick()
        assertTrue(app.getSharedPreferences("ad_core_user", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun offlineWithAuditStatusOneLeavesAuditModeForTheGamePage() {
        AuditConfig.setAuditMode(true)
        GameBusinessSdk.prefs().edit().putString("audit_status", "1").apply()
        // No active network plus a stored audit_status of "1" makes the launch leave audit mode
        // and load the game page.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = launch().get()
        assertFalse(AuditConfig.isAuditMode())
        assertEquals(GameConfig.gameFirstPageUrl, shadowOf(activity.webView()).lastLoadedUrl)

        // On a later launch the splash ad fails to load offline, and the page still shows.
        val later = launch().get()
        assertEquals(View.GONE, later.view(R.id.splash_container).visibility)
        assertEquals(GameConfig.gameFirstPageUrl, shadowOf(later.webView()).lastLoadedUrl)
    }

    @Test
    fun loadingOverlayAnimatesUntilThePageEnds() {
        val activity = launch().get()
        val bar = activity.findViewById<com.branevan.sdkdemo.widget.LoadingProgressBar>(R.id.launcher_loading_progress)
        val text = activity.findViewById<TextView>(R.id.launcher_loading_text)
        // Robolectric runs the frames of the 30 s animation while the launch idles.
        assertEquals(70, bar.process)
        // The loading text cycles one to four dots after its label.
        assertTrue(text.text.matches(Regex("正在加载中\\.{1,4}")))
        // Posting the main-frame error event directly stands in for a failed page load.
        EventBus.getDefault().post(BusEvent(10001))
        assertEquals(View.GONE, activity.view(R.id.launcher_loading).visibility)
        val shown = text.text
        // One more second of idling leaves the text as it was, which shows the dots stop along
        // with the overlay.
        idle(1)
        assertEquals(shown, text.text)
    }

    @Test
    fun pageEventsHideTheOverlayCountTheShortcutAndRunHeatLaunchAd() {
        val activity = launch(extras = Bundle().apply { putString("uninstall_shortcut", "desk") }).get()
        val web = activity.webView()
        // The fragment's own client is taken so its callbacks can be called without any network
        // load.
        val client = shadowOf(web).webViewClient
        // A dynamic proxy answers isForMainFrame with the given flag and null for every other
        // method.
        fun request(main: Boolean) = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(WebResourceRequest::class.java)) { _, method, _ -> if (method.name == "isForMainFrame") main else null } as WebResourceRequest
        val overlay = activity.view(R.id.launcher_loading)
        // Because the launch came from the shortcut, a finished page also tracks entry to the game
        // home page.
        client.onPageFinished(web, GameConfig.gameFirstPageUrl)
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(tracked().contains("点击卸载控件且进入游戏首页"))
        overlay.visibility = View.VISIBLE
        // A subresource error posts no event, so the overlay stays visible.
        client.onReceivedError(web, request(false), null)
        assertEquals(View.VISIBLE, overlay.visibility)
        client.onReceivedError(web, request(true), null)
        assertEquals(View.GONE, overlay.visibility)
        // An AdEvent 10002 makes the activity call heatLaunchAd in the page.
        EventBus.getDefault().post(AdEvent(10002))
        assertEquals("javascript:heatLaunchAd()", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun warmStartSplashOnlyAfterTheBackgroundDelay() {
        val controller = launch()
        controller.pause().stop()
        // 29 s in the background stays under SplashConfig's 30 s delay, so the resume starts no
        // splash activity.
        idle(29)
        controller.restart().resume()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag("RequestNetData").any { it.msg.contains("background") })

        controller.pause().stop()
        // At exactly 30 s the delay is met and OutSplashActivity starts with ad_position "21".
        idle(30)
        controller.restart().resume()
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(OutSplashActivity::class.java.name, splash.component!!.className)
        assertEquals("21", splash.getStringExtra("ad_position"))

        // With the switch off, the same 30 s resume runs heatLaunchAd in the page instead of
        // starting a splash activity.
        GameConfig.setShowHeatSplash(false)
        controller.pause().stop()
        idle(30)
        controller.restart().resume()
        assertEquals("javascript:heatLaunchAd()", shadowOf(controller.get().webView()).lastEvaluatedJavascript)
    }

    @Test
    fun productConfigTurnsTheHeatSplashOffForAListedNumber() {
        // The phone's number 222 is in the served list, so the config answer turns the heat splash
        // off.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager::class.java)).setLine1Number("222")
        serve(200, """{"show_heat_Interstitial":"[111,222]"}""")
        val activity = launch().get()
        // The answer arrives via a background thread, so the test polls until the switch flips.
        waitFor { !GameConfig.isShowHeatSplash() }
        assertFalse(SplashConfig.isOutSplashEnabled())

        val callback = ProductConfigCallback("show_heat_Interstitial", activity)
        // An empty value leaves the switch as it was, while a list without the number turns it
        // back on.
        callback.callback(JSONObject("""{"show_heat_Interstitial":""}"""))
        assertFalse(GameConfig.isShowHeatSplash())
        callback.callback(JSONObject("""{"show_heat_Interstitial":"[111,333]"}"""))
        assertTrue(GameConfig.isShowHeatSplash())
    }

    @Test
    fun firstRewardedAdEcpmIsUploadedUntilTheServerAnswers() {
        // HttpURLConnection throws on reading a 5xx answer, so RequestNetData only logs and the
        // first-ad flag is never cleared.
        serve(500, "")
        launch()
        waitFor { synchronized(requests) { requests.any { it.startsWith("/ad/pre_ecpm") } } }
        assertTrue(requests.contains("/ad/pre_ecpm {\"ecpm\":120}"))
        assertTrue(ShadowLog.getLogsForTag("StatUtil").any { it.msg == "pre_ad {\"pre_ad_ecpm\":120}" })
        // Gives a late callback time to reach the main looper before checking that the flag is
        // still set.
        Thread.sleep(200)
        idle()
        assertTrue(LaunchFlags.isFirstPreViewAd())
        server!!.stop(0)

        // Replaces the server and serverUrl; a second launch uploads again because the flag is
        // still set, and the "{}" answer clears it.
        serve(200, "{}")
        launch()
        waitFor { !LaunchFlags.isFirstPreViewAd() }
        assertFalse(LaunchFlags.isFirstPreViewAd())
    }

    @Test
    fun launchIntentsTrackShortcutAndPush() {
        val controller = launch(extras = Bundle().apply {
            putString("uninstall_shortcut", "desk")
            putString("title", "news")
            putBoolean("is_picture", true)
        })
        assertTrue(tracked().contains("点击卸载控件-desk"))
        assertTrue(tracked().any { it.startsWith("用户由推送唤起并进入应用 title=news is_picture=true is_music=false hour=") })
        // A shortcut launch preloads the insert-screen ad.
        assertTrue(AdManager.insertScreenReady)

        ShadowLog.clear()
        // A new intent without the shortcut extra tracks nothing, while one with it tracks both
        // the click and the home-page entry.
        controller.newIntent(Intent())
        assertTrue(tracked().isEmpty())
        controller.newIntent(Intent().putExtra("uninstall_shortcut", "icon"))
        assertEquals(listOf("点击卸载控件-icon", "点击卸载控件且进入游戏首页"), tracked())
    }
}
