package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 绑卡记录页面: the wallet's bound cards (rows of wbx_sdk_item_bank_card) and the way to add one.
 * The person leaves it by back.
 */
class BankCardActivity : SupportBarUI() {

    companion object {
        fun goBankCardPage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, BankCardActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var cardListView: ListView

    private lateinit var emptyView: TextView

    private lateinit var addCardButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_bank_card)
        setTitle(R.string.wbx_sdk_title_bank_card)
        cardListView = requireView(R.id.wbx_sdk_lv_bank_cards)
        emptyView = requireView(R.id.wbx_sdk_tv_empty)
        addCardButton = requireView(R.id.wbx_sdk_btn_add_card)
        cardListView.emptyView = emptyView
    }
}
