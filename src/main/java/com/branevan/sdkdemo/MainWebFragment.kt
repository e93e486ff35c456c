/*
 * Hosts a JavaScript-enabled WebView as the fragment's whole view. loadUrl and evaluateJavascript
 * both go through runOnWebView, which applies the action to the current view or queues it in
 * pending. onCreateView builds the view, installs a client that reports load results on the
 * default EventBus, then drains the queue in call order. onDestroyView drops the reference, so
 * later calls queue again until the next onCreateView.
 */
package com.branevan.sdkdemo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.branevan.game.business.fragment.GameBaseFragment

import org.greenrobot.eventbus.EventBus

import unnamed.BusEvent

/**
 * The game page in a WebView. Calls made before the view exists are kept and run once it is
 * there. A finished load posts BusEvent 10000, a main-frame error 10001.
 */
class MainWebFragment : GameBaseFragment() {
    /**
     * Null before onCreateView and after onDestroyView; runOnWebView decides between running and
     * queuing from this.
     */
    private var webView: WebView? = null
    //  视图创建前的调用
    private val pending = ArrayList<(WebView) -> Unit>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                EventBus.getDefault().post(BusEvent(10000))
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // onReceivedError also fires for subresources such as images, so only a main-frame
                // failure reports the page as failed.
                if (request?.isForMainFrame == true) {
                    EventBus.getDefault().post(BusEvent(10001))
                }
            }
        }
        // Set before draining, so a queued action that itself calls loadUrl runs at once instead
        // of adding to pending while forEach iterates over it.
        webView = view
        pending.forEach { it(view) }
        pending.clear()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
    }

    fun loadUrl(url: String) {
        runOnWebView { it.loadUrl(url) }
    }

    fun evaluateJavascript(script: String) {
        runOnWebView { it.evaluateJavascript(script, null) }
    }

    private fun runOnWebView(action: (WebView) -> Unit) {
        // The action returns Unit, so let never yields null here and the add runs only when
        // webView is null.
        webView?.let(action) ?: pending.add(action)
    }
}
