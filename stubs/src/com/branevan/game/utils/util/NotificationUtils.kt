// Stand-in for the game SDK's notification helper.
package com.branevan.game.utils.util

import android.content.Context

import androidx.core.app.NotificationManagerCompat

object NotificationUtils {
    fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
