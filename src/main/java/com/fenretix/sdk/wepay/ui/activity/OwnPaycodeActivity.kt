/*
 * Shows one pay code at a time from a local batch in PaycodeStore and polls the server to see
 * whether a merchant has placed an order on it. showCode picks a stored code, first marking the
 * current one INVALID on refresh. If none is left or the batch is expiring and the network is up,
 * it fetches a new batch of BATCH_SIZE codes on Dispatchers.IO, and it falls back to the password
 * dialog when the paycode is not open. A shown code is marked DISPLAY and polled until onPause, a
 * refresh or a found token; a token marks the code USAGE, publishes an APP_PAY flow and shows the
 * next code. Closing from the function sheet calls paycodeClose and then wipes the stored codes
 * and batches.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.pay.flow.chain.ApiServices
import app.pay.flow.chain.BizApi
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.PaycodeStore
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.map
import com.fenretix.sdk.wepay.core.database.BatchEntity
import com.fenretix.sdk.wepay.core.database.PaycodeEntity
import com.fenretix.sdk.wepay.core.database.PaycodeStatus
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.stream.BizEvent
import com.fenretix.sdk.wepay.domain.GeneratePaycodeRequestBo
import com.fenretix.sdk.wepay.domain.OpenPaycodeRequestBo
import com.fenretix.sdk.wepay.domain.PaycodeQueryOrderTokenBo
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.utlis.NetUtils
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 我的付款码页面: the wallet's pay code as bar code and QR code, with refresh and more functions.
 * The codes come from the batch PaycodeStore keeps (a new batch is fetched when none is left or it
 * is expiring, the paycode opened with the pay password first); while a code is shown the page asks
 * the server whether a merchant has taken it and then pays that order (APP_PAY). The person leaves
 * it by back.
 */
class OwnPaycodeActivity : SupportBarUI() {

    companion object {
        /**
         * Matched in onActivityResult to the answer from the function sheet.
         */
        private const val REQUEST_FUNCTIONS = 0x5301

        /**
         * Number of codes requested from paycodeGenerate for each batch.
         */
        private const val BATCH_SIZE = 10

        /** How often the shown code is checked for a merchant's order. */
        const val POLL_MS = 2000L

        fun goOwnPaycodePage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, OwnPaycodeActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var barcodeView: ImageView

    private lateinit var qrcodeView: ImageView

    private lateinit var codeNumberView: TextView

    private lateinit var refreshView: View

    /**
     * Lazy so that the flow is read only once the page is running; there is one store per wallet
     * id.
     */
    private val store by lazy { PaycodeStore.getInstance(getBiz()?.evoke?.walletId.orEmpty()) }

    /**
     * The code on screen, kept so that refresh can invalidate it and a tap on the QR code can open
     * its detail. It is null before the first show and after a merchant has taken the code.
     */
    private var shown: PaycodeEntity? = null

    /**
     * The running poll. It is cancelled on pause, on close and at the start of every showCode
     * call.
     */
    private var polling: Job? = null

    /**
     * Set while paycodeClose runs so that onResume, for example after the function sheet closes,
     * does not show a code again. It is reset only when the close fails.
     */
    private var closing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_own_paycode)
        setTitle(R.string.wbx_sdk_title_own_paycode)
        barcodeView = requireView(R.id.wbx_sdk_iv_barcode)
        qrcodeView = requireView(R.id.wbx_sdk_iv_qrcode)
        codeNumberView = requireView(R.id.wbx_sdk_tv_paycode_number)
        refreshView = requireView(R.id.wbx_sdk_tv_refresh)
        requireView<View>(R.id.wbx_sdk_tv_more).setOnClickListener {
            OwnPaycodeBottomFunctionDialogActivity.goPaycodeFunctionPage(this, REQUEST_FUNCTIONS)
        }
        qrcodeView.setOnClickListener {
            shown?.let { QrcodeDetailActivity.goQrcodeDetailPage(this, it.paycode) }
        }
        refreshView.setOnClickListener { showCode(true) }
    }

    override fun onResume() {
        super.onResume()
        // onActivityResult runs before onResume, so a close chosen in the function sheet sets
        // closing in time for this check to skip showing a code.
        if (!closing) showCode(false)
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while the page is hidden, and onResume restarts it through showCode.
        polling?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The action is read for any request code, but only REQUEST_FUNCTIONS together with
        // ACTION_CLOSE_PAYCODE acts on it.
        val action = data?.getStringExtra(OwnPaycodeBottomFunctionDialogActivity.KEY_ACTION)
        if (requestCode == REQUEST_FUNCTIONS && action == OwnPaycodeBottomFunctionDialogActivity.ACTION_CLOSE_PAYCODE) close()
    }

    /** Shows the stored code ([discard]: the shown one is dropped first), fetching a batch if needed. */
    private fun showCode(discard: Boolean) {
        // The old poll stops at once, so the code being replaced is no longer queried while the
        // new one loads.
        polling?.cancel()
        val old = shown
        handlerLoading(true)
        launch {
            var code = withContext(Dispatchers.IO) {
                // On refresh, the shown code is marked INVALID and get() waits for that write
                // before stored() picks a code.
                if (discard && old != null) store.updatePaycodeStatusAsync(PaycodeStatus.INVALID, old.id).get()
                stored()
            }
            var fetched: Either<Failure, Boolean>? = null
            // A batch is fetched when no code is left or the batch is close to expiry, but only
            // with a network connection; offline, any stored code still shows.
            if ((code == null || withContext(Dispatchers.IO) { store.isBatchExpiringAsync().get() })
                && NetUtils.isNetworkAvailable(this@OwnPaycodeActivity)) {
                fetched = withContext(Dispatchers.IO) { fetchBatch() }
                // If the new batch yields nothing, the code found earlier is kept, so an expiring
                // code that is still valid can be shown.
                code = withContext(Dispatchers.IO) { stored() } ?: code
            }
            handlerLoading(false)
            // The order of these cases matters. A code shows even if the fetch failed;
            // Right(false) means the paycode is not open and leads to the password dialog.
            // Otherwise the fetch's failure is reported, or NetworkConnection when no fetch was
            // attempted.
            when {
                code != null -> show(code)
                fetched == Either.Right(false) -> askPassword()
                else -> handleFailure((fetched as? Either.Left)?.a ?: Failure.NetworkConnection())
            }
        }
    }

    /** The shown code, else the oldest unused one of the newest unexpired batch. */
    private fun stored(): PaycodeEntity? {
        // Expired codes are invalidated first so they cannot be picked.
        store.invalidateExpiredPaycodesAsync().get()
        val batch = store.queryBatchesAsync(1, true, false).get().firstOrNull() ?: return null
        return store.findAvailablePaycodeAsync(batch.batchId).get()
    }

    /** A new batch stored: true; false while the paycode is not open. */
    private fun fetchBatch(): Either<Failure, Boolean> {
        // The paycode's open state is read first. A failure there is returned as it is, and
        // nothing is generated.
        val auth = wePayAPI.paycodeAuthSource()
        if (auth !is Either.Right) return auth as Either.Left
        if (!auth.b.opened) return Either.Right(false)
        // The batch and its codes are stored with the batch's expireTime, and each get() waits for
        // its insert so that the caller's next stored() call sees them.
        return wePayAPI.paycodeGenerate(GeneratePaycodeRequestBo(BATCH_SIZE)).map { batch ->
            store.insertBatchAsync(BatchEntity(batch.batchId, batch.expireTime)) {}.get()
            store.insertPaycodesAsync(batch.paycodes.map { PaycodeEntity(store.walletId, batch.batchId, it, batch.expireTime) }) {}.get()
            true
        }
    }

    private fun show(code: PaycodeEntity) {
        shown = code
        store.updatePaycodeStatusAsync(PaycodeStatus.DISPLAY, code.id)
        codeNumberView.text = code.paycode
        barcodeView.setImageBitmap(barcodeImage(code.paycode))
        qrcodeView.setImageBitmap(qrcodeImage(code.paycode))
        // The poll runs in the page's scope and switches to IO only for the query.
        polling = launch {
            while (true) {
                delay(POLL_MS)
                // When offline, a round is skipped without querying, but the loop keeps waiting.
                if (!NetUtils.isNetworkAvailable(this@OwnPaycodeActivity)) continue
                val query = PaycodeQueryOrderTokenBo(code.paycode, code.batchId)
                // A failed query counts as no order yet, and the loop tries again after POLL_MS.
                val token = (withContext(Dispatchers.IO) { wePayAPI.paycodeQueryOrderToken(query) } as? Either.Right)?.b?.token
                // return@launch ends the loop after onTaken, so this job pays a given code at most
                // once.
                if (!token.isNullOrEmpty()) return@launch onTaken(code, token)
            }
        }
    }

    /** A merchant took [code]: it is used, its order is paid, and the next code shows. */
    private suspend fun onTaken(code: PaycodeEntity, token: String) {
        // The code is marked USAGE and shown is cleared before the pay flow starts.
        withContext(Dispatchers.IO) { store.updatePaycodeStatusAsync(PaycodeStatus.USAGE, code.id).get() }
        shown = null
        // Without flow data, no APP_PAY event is published and no next code is shown.
        val evoke = getBiz()?.evoke ?: return
        (ApiServices.services[BizApi::class.java] as BizApi)
            .publish(BizEvent(BizNode(FenretixBizCode.APP_PAY, evoke.copy(authType = FenretixBizCode.APP_PAY, token = token))))
        showCode(false)
    }

    /** The paycode is opened with the pay password, then codes are fetched. */
    private fun askPassword() {
        // The field reuses the wbx_sdk_et_password id and accepts digits shown as a password.
        val input = EditText(this).apply {
            id = R.id.wbx_sdk_et_password
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            setHint(R.string.wbx_sdk_hint_pay_password)
        }
        // The dialog cannot be cancelled, so it closes only through one of its two buttons; cancel
        // leaves the step through onBackStep.
        AlertDialog.Builder(this)
                .setTitle(R.string.wbx_sdk_check_password_tips)
                .setView(input)
                .setCancelable(false)
                .setNegativeButton(R.string.wbx_sdk_cancel) { _, _ -> onBackStep() }
                .setPositiveButton(R.string.wbx_sdk_confirm) { _, _ -> open(input.text.toString()) }
                .show()
    }

    /** paycodeOpen with [password]: opened, the code shows; refused, the server's cause shows and it asks again. */
    private fun open(password: String) {
        launch {
            val result = withContext(Dispatchers.IO) { wePayAPI.paycodeOpen(OpenPaycodeRequestBo(password)) }
            // Both a failed call and a refusal bring the dialog back, so it keeps returning until
            // the paycode opens or the person cancels.
            result.either({
                handleFailure(it)
                askPassword()
            }, {
                if (it.opened) showCode(false) else {
                    showToast(it.cause)
                    askPassword()
                }
            })
        }
    }

    /** paycodeClose, then the stored codes are removed and the step ends. */
    private fun close() {
        // Set before anything else so that a resume during the close does not show a code.
        closing = true
        polling?.cancel()
        launch {
            val result = withContext(Dispatchers.IO) {
                // The stored codes and batches are deleted only after the server has closed the
                // paycode; if paycodeClose fails, they stay and the page can show codes again.
                wePayAPI.paycodeClose().map {
                    store.deletePaycodesByWalletAsync().get()
                    store.deleteBatchesByWalletAsync().get()
                }
            }
            result.either({
                closing = false
                handleFailure(it)
            }, { completeStep() })
        }
    }
}
