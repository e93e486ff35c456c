// Stand-in for the audit SDK's page shown in audit mode: app name, version and buttons that call
// back.
package com.branevan.audit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import unnamed.AuditContract

class AuditFragment(private val callback: AuditContract.Callback) : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(0xFFFFFFFF.toInt())
        fun add(view: TextView, label: String) = layout.addView(view.apply { text = label })
        fun button(label: String, action: () -> Unit) =
            add(Button(requireContext()).apply { setOnClickListener { action() } }, label)
        add(TextView(requireContext()), callback.getAppName())
        val debug = if (callback.isDebug()) " debug" else ""
        add(TextView(requireContext()), "版本 ${callback.getVersionName()}$debug")
        button("用户协议", callback::openAgreement)
        if (callback.shouldShowPrivacy()) {
            button("隐私政策", callback::openPrivacy)
        }
        button("设置", callback::openSetting)
        button("退出登录", callback::logout)
        button("意见反馈", callback::openFeedback)
        return layout
    }
}
