package com.branevan.sdkdemo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A plain progress bar: a track with a filled part of process/100 of its width.
 */
class LoadingProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val trackPaint = Paint().apply { color = 0xFFD7CCC8.toInt() }
    private val fillPaint = Paint().apply { color = 0xFFFF6F00.toInt() }

    //  进度 0..100, MainActivity 以属性 "process" 做动画
    var process = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, width.toFloat(), h, trackPaint)
        canvas.drawRect(0f, 0f, width * process / 100f, h, fillPaint)
    }
}
