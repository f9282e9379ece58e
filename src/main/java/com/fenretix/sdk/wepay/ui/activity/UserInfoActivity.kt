/*
 * Shows the wallet owner's phone at once from the evoke, then fills the name and ID number from
 * realNameInfo. The server call runs on Dispatchers.IO behind the loading. Only a successful reply
 * changes the two texts; a failure goes to handleFailure.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 个人信息页面: the wallet owner's name and ID number as the server keeps them (realNameInfo, masked)
 * and the phone. The person leaves it by back.
 */
class UserInfoActivity : SupportBarUI() {

    companion object {
        fun goUserInfoPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, UserInfoActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var nameView: TextView

    private lateinit var idCardNoView: TextView

    private lateinit var phoneView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_user_info)
        setTitle(R.string.wbx_sdk_title_user_info)
        nameView = requireView(R.id.wbx_sdk_tv_user_name)
        idCardNoView = requireView(R.id.wbx_sdk_tv_user_id_card_no)
        phoneView = requireView(R.id.wbx_sdk_tv_user_phone)
        // The phone comes from the stream's evoke, not the server; a null anywhere in the chain
        // shows nothing.
        phoneView.text = getBiz()?.evoke?.bizPlus?.userInfo?.mobile.orEmpty()
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) { wePayAPI.realNameInfo(IsEncryption()) }
            handlerLoading(false)
            result.either({ handleFailure(it) }, {
                // The server's own display texts are shown unchanged; no masking is done here.
                nameView.text = it.nameDesc
                idCardNoView.text = it.idCardNoDesc
            })
        }
    }

}
