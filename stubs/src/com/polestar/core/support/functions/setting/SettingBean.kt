// Stand-in for the ad core SDK's settings page options.
package com.polestar.core.support.functions.setting

class SettingBean {
    var showPrivacy = false
}
