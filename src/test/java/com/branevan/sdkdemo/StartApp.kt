/*
 * Launches MainActivity from the package's launch intent, lets five seconds of main-looper time
 * pass, then prints the window's visible view tree and any consent dialog still showing. print
 * walks the tree depth-first, two spaces of indent per level, writing each view's class, resource
 * name and non-empty text.
 */
package com.branevan.sdkdemo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

import java.time.Duration

/**
 * Starts the app as the launcher does and prints what is on the screen:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Sends the app's log lines to standard output, interleaved with the printed tree.
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Lets delayed posts and animation frames due within 5 s run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        println("== ${activity.title}")
        print(activity.window.decorView, "")
        // The dialog has its own window, so it is printed separately after the activity.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            print(it.window!!.decorView, "")
        }
    }

    private fun print(view: View, indent: String) {
        // A view that is GONE or INVISIBLE is skipped along with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
    }
}
