/*
 * Lists the wallet's bound cards in a ListView. Its adapter reads directly from the cards list,
 * which loadCards refills from getAllBankCards on every onResume, so the list is current each time
 * the page comes back to the front. Tapping a row asks for confirmation, then calls unbind with
 * that card's id and reloads the list on success. The add button publishes a new ADD_BANK_CARD
 * event through BizApi with a copy of this flow's evoke data, and this page stays open underneath.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.pay.flow.chain.ApiServices
import app.pay.flow.chain.BizApi
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.showTwoChoiceDialog
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.stream.BizEvent
import com.fenretix.sdk.wepay.domain.bean.CardBean
import com.fenretix.sdk.wepay.other.picasso.Picasso
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 绑卡记录页面: the wallet's bound cards (rows of wbx_sdk_item_bank_card) and the way to add one.
 * The person leaves it by back. The cards are read (getAllBankCards) each time the page comes to
 * the front, each with its bank's logo; tapping one offers to unbind it, and "add" starts the
 * add-card step as a flow of its own on the same token.
 */
class BankCardActivity : SupportBarUI() {

    companion object {
        /**
         * Opens the card list for the flow given by streamId and bizCode.
         */
        fun goBankCardPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, BankCardActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var cardListView: ListView

    private lateinit var emptyView: TextView

    private lateinit var addCardButton: Button

    /**
     * This is the backing list for the adapter. Only loadCards changes it, and always follows the
     * change with notifyDataSetChanged so the ListView learns of the new size.
     */
    private val cards = ArrayList<CardBean>()

    private val adapter = object : BaseAdapter() {
        override fun getCount() = cards.size

        override fun getItem(position: Int) = cards[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows are reused through convertView, so the name, number and logo are set on every
            // call; otherwise a recycled row would keep the previous card's data.
            val view = convertView ?: layoutInflater.inflate(R.layout.wbx_sdk_item_bank_card, parent, false)
            val card = cards[position]
            view.findViewById<TextView>(R.id.wbx_sdk_tv_bank_name)!!.text = card.bankName
            view.findViewById<TextView>(R.id.wbx_sdk_tv_card_no)!!.text = card.bankCardNumberDesc
            Picasso.with(this@BankCardActivity).load(card.bankLogoUrl, view.findViewById(R.id.wbx_sdk_iv_bank_logo), R.drawable.wbx_sdk_ic_bank_card)
            return view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_bank_card)
        setTitle(R.string.wbx_sdk_title_bank_card)
        cardListView = requireView(R.id.wbx_sdk_lv_bank_cards)
        emptyView = requireView(R.id.wbx_sdk_tv_empty)
        addCardButton = requireView(R.id.wbx_sdk_btn_add_card)
        // When the adapter is empty, the ListView hides itself and shows emptyView in its place.
        cardListView.emptyView = emptyView
        cardListView.adapter = adapter
        // The position indexes cards directly, since the list has no header rows that would shift
        // it.
        cardListView.setOnItemClickListener { _, _, position, _ -> onUnbind(cards[position]) }
        addCardButton.setOnClickListener { onAddCard() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in onCreate picks up cards that were added or unbound while
        // another page was in front.
        loadCards()
    }

    private fun loadCards() {
        launch {
            val result = withContext(Dispatchers.IO) { wePayAPI.getAllBankCards(hashMapOf("isEncryption" to true)) }
            result.either({ handleFailure(it) }, {
                // Clearing and then adding everything replaces the whole list, so a card that was
                // removed disappears and no card is listed twice.
                cards.clear()
                cards.addAll(it.bindCards)
                adapter.notifyDataSetChanged()
            })
        }
    }

    private fun onUnbind(card: CardBean) {
        // The confirmation names the bank and the last four characters of the card number text;
        // for example, a desc ending in 1234 shows 1234. If the text is shorter than four
        // characters, takeLast returns all of it.
        val message = getString(R.string.wbx_sdk_unbind_card_tips, card.bankName, card.bankCardNumberDesc.takeLast(4))
        showTwoChoiceDialog(this, message, getString(R.string.wbx_sdk_cancel), getString(R.string.wbx_sdk_confirm)) {
            launch {
                val request = hashMapOf("bindCardId" to card.id, "isEncryption" to true)
                val result = withContext(Dispatchers.IO) { wePayAPI.unbind(request) }
                // A successful unbind reloads from the server instead of removing the row locally,
                // so the list matches what the server holds.
                result.either({ handleFailure(it) }, { loadCards() })
            }
        }
    }

    private fun onAddCard() {
        // Without a current flow or its evoke data there is nothing to copy, so the tap does
        // nothing. Otherwise the new flow gets a copy of evoke with isOpenServiceAuthPage set, and
        // this page reloads through onResume when it returns to the front.
        val evoke = getBiz()?.evoke ?: return
        (ApiServices.services[BizApi::class.java] as BizApi)
            .publish(BizEvent(BizNode(FenretixBizCode.ADD_BANK_CARD, evoke.copy(isOpenServiceAuthPage = true))))
    }
}
