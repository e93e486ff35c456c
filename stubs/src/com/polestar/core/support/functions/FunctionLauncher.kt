// Stand-in for the ad core SDK's function pages: agreement, policy, settings and feedback are one
// plain page that names itself.
package com.polestar.core.support.functions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.polestar.core.support.functions.setting.SettingBean

object FunctionLauncher {
    fun launchAgreementPage(activity: Activity) = launch(activity, "用户协议")

    fun launchPolicyPage(activity: Activity) = launch(activity, "隐私政策")

    fun launchSettingPage(activity: Activity, bean: SettingBean) =
        launch(activity, if (bean.showPrivacy) "设置\n隐私政策" else "设置")

    fun launchFeedbackPage(activity: Activity) = launch(activity, "意见反馈")

    private fun launch(activity: Activity, page: String) {
        activity.startActivity(Intent(activity, FunctionPageActivity::class.java).putExtra("page", page))
    }
}

class FunctionPageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("page") })
    }
}
