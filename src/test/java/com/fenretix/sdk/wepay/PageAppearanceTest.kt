/*
 * Checks how host styling reaches the SDK's pages, reading colours from the certificate page that
 * a new wallet opens first. setColor takes, in order, the button background, the title bar, the
 * button text and the title text colours. setWidgetDecoration and setToolBarBackImg override parts
 * of that styling, and restoreDefaults resets both after every test. The last test checks that
 * showTwoChoiceDialog runs its action only on the positive button.
 */
package com.fenretix.sdk.wepay

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.pay.flow.chain.showTwoChoiceDialog
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.ToolBarBackColorStyle
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The host's colours and back arrow on the SDK's pages, and the two-choice dialog. */
@RunWith(RobolectricTestRunner::class)
class PageAppearanceTest {

    /**
     * Decoration and back-arrow settings outlast a test, so they are reset to button and title bar
     * decoration and AUTO.
     */
    @After
    fun restoreDefaults() {
        // The default decoration covers both the button and the title bar.
        WalletPay.setWidgetDecoration(listOf(WidgetDecorationImpl(WidgetCate.BUTTON), WidgetDecorationImpl(WidgetCate.TITLE_BAR)))
        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.AUTO)
    }

    /** The certificate page a new wallet is shown first. */
    private fun openPage(walletId: String): SupportBarUI =
        ExampleHost("M100", walletId, "T-$walletId", "FIRSTSET_PASSWORD")
            .runUntil { it.topPage is CertificateActivity }.topPage as SupportBarUI

    /**
     * Each helper fails with a cast error if the view's background is not the drawable type the
     * SDK sets.
     */
    private fun SupportBarUI.barColor() = (titleBar!!.background as ColorDrawable).color
    private fun SupportBarUI.button() = requireView<Button>(R.id.wbx_sdk_btn_confirm)
    private fun SupportBarUI.buttonColor() = (button().background as GradientDrawable).color!!.defaultColor
    private fun SupportBarUI.backColor() = requireView<TextView>(R.id.wbx_sdk_tv_back).currentTextColor

    @Test
    fun setColorColoursButtonsAndTitleBar() {
        // Red, blue, green and yellow are distinct, so each assertion shows which argument went
        // where.
        WalletPay.setColor("#FF0000", "#0000FF", "#00FF00", "#FFFF00")
        val page = openPage("W-colour-1")
        assertEquals(Color.RED, page.buttonColor())
        assertEquals(Color.GREEN, page.button().currentTextColor)
        assertEquals(Color.BLUE, page.barColor())
        assertEquals(Color.YELLOW, page.requireView<TextView>(R.id.wbx_sdk_tv_title).currentTextColor)
    }

    /** An empty colour (here the button's text) is left out, not a crash of the page. */
    @Test
    fun buttonDecorationAloneLeavesTheTitleBar() {
        WalletPay.setColor("#FF0000", "#0000FF", "#FFFFFF", "#FFFFFF")
        // Only the button is decorated: green background and an empty text colour. The bar keeps
        // the blue from setColor.
        WalletPay.setWidgetDecoration(listOf(WidgetDecorationImpl(WidgetCate.BUTTON, "#00FF00", "")))
        val page = openPage("W-colour-2")
        assertEquals(Color.GREEN, page.buttonColor())
        assertEquals(Color.BLUE, page.barColor())
    }

    @Test
    fun backArrowFollowsToolBarBackImg() {
        // AUTO picks the arrow colour from the bar, black on the default light bar.
        assertEquals("AUTO on the light bar", Color.BLACK, openPage("W-back-1").backColor())
        WalletPay.setColor("#FF0000", "#000080", "#FFFFFF", "#FFFFFF")
        // A navy bar makes AUTO choose white.
        assertEquals("AUTO on a dark bar", Color.WHITE, openPage("W-back-2").backColor())
        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.BLACK)
        // BLACK forces black even on the navy bar.
        assertEquals(Color.BLACK, openPage("W-back-3").backColor())
        WalletPay.setColor("#FF0000", "#FFFFFF", "#FFFFFF", "#FFFFFF")
        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.WHITE)
        // WHITE forces white even on a white bar.
        assertEquals(Color.WHITE, openPage("W-back-4").backColor())
    }

    @Test
    fun twoChoiceDialogRunsNextOnlyOnConfirm() {
        val page = openPage("W-choice-1")
        var confirmed = 0
        showTwoChoiceDialog(page, "放弃设置?", "取消", "确定") { confirmed++ }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, confirmed)
        showTwoChoiceDialog(page, "放弃设置?", "取消", "确定") { confirmed++ }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button runs the action once and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, confirmed)
        assertEquals(false, dialog.isShowing)
    }
}
