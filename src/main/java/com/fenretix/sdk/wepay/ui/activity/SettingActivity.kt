package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Switch
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 安全设置页面: change or find the pay password, switch face pay, see the owner's information. The
 * person leaves it by back.
 */
class SettingActivity : SupportBarUI() {

    companion object {
        fun goSettingsPage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, SettingActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var modifyPasswordItem: View

    private lateinit var findPasswordItem: View

    private lateinit var facePaySwitch: Switch

    private lateinit var userInfoItem: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_setting)
        setTitle(R.string.wbx_sdk_title_setting)
        modifyPasswordItem = requireView(R.id.wbx_sdk_item_modify_password)
        findPasswordItem = requireView(R.id.wbx_sdk_item_find_password)
        facePaySwitch = requireView(R.id.wbx_sdk_switch_face_pay)
        userInfoItem = requireView(R.id.wbx_sdk_item_user_info)
    }
}
