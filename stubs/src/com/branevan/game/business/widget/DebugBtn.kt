// Stand-in for the game-business SDK's debug button: a TextView reading "Debug".
package com.branevan.game.business.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class DebugBtn(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        text = "Debug"
    }
}
