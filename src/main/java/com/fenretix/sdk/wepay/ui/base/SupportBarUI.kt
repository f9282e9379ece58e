/*
 * Gives every SDK page a title bar and the host's colours, and ties leaving a page to the stream's
 * result listener. setContentView wraps the page layout under the bar, wires the back arrow and
 * calls decorate, so pages must call it before requireView. onBackPressed reports through
 * onBackStep before finishing, and completeStep reports success. Both go to
 * handleBizResultListener and do nothing when it is null.
 */
package com.fenretix.sdk.wepay.ui.base

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import app.pay.flow.chain.DialogConfig
import com.fenretix.sdk.wepay.base.exception.BizFailure
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.net.bean.ToolBarBackColorStyle
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate
import com.fenretix.sdkex.wepay.R

/**
 * A page with a title bar (back arrow and title) above its layout. The bar and the page's buttons
 * take the host's colours from DialogConfig.defaults. Leaving the page by back tells its service
 * that the person cancelled the step.
 */
abstract class SupportBarUI : UI() {

    /**
     * The Parcelable cast picks putExtra's Parcelable overload, matching the getParcelableExtra
     * that pages use to read UI.KEY_BIZ back.
     */
    companion object {

        /**
         * The intent that opens a page of stream [streamId] for [bizCode]; pages are opened from
         * the application context, so in a new task.
         */
        fun pageIntent(context: Context, page: Class<out UI>, streamId: Int, bizCode: FenretixBizCode): Intent =
                Intent(context, page)
                        .putExtra(UI.KEY_STREAM_ID, streamId)
                        .putExtra(UI.KEY_BIZ, bizCode as Parcelable)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    var titleBar: View? = null
        private set

    private var titleView: TextView? = null

    private var backView: TextView? = null

    override fun setContentView(layoutResID: Int) {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The bar is inflated against root without being attached, so its layout params come from
        // its XML. The content then gets weight 1 with zero height, so it fills all the space
        // under the bar.
        val bar = layoutInflater.inflate(R.layout.wbx_sdk_layout_title_bar, root, false)
        root.addView(bar)
        val content = layoutInflater.inflate(layoutResID, root, false)
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        super.setContentView(root)
        titleBar = bar
        titleView = bar.findViewById(R.id.wbx_sdk_tv_title)
        // The arrow goes through onBackPressed, so it reports the cancel exactly as the back key
        // does.
        backView = bar.findViewById<TextView>(R.id.wbx_sdk_tv_back)?.also { back ->
            back.setOnClickListener { onBackPressed() }
        }
        // Copies a title set before the bar existed; later setTitle calls reach the bar through
        // onTitleChanged.
        titleView?.text = title
        // Only the page's own layout is searched for buttons, because the bar gets its colours
        // separately.
        decorate(content)
    }

    /**
     * The view [id] of this page's layout; a missing view is a fault of the page.
     */
    fun <T : View> requireView(id: Int): T = findViewById<T>(id)
            ?: throw IllegalStateException("${javaClass.simpleName} has no view ${resources.getResourceEntryName(id)}")

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        titleView?.text = title
    }

    override fun onBackPressed() {
        onBackStep()
        super.onBackPressed()
    }

    /**
     * Called when the person leaves the page by back (the key or the bar's arrow). It ends the step
     * (a plain FAILED would start it again): the host hears the cancel when this is the flow it
     * asked for, else the flow goes on to its next step.
     */
    open fun onBackStep() {
        handleBizResultListener?.onBizResult(HandlerType.FAILED, BizFailure.BackPrevBizFailure(BizFailure.UserHandlerCancel()))
    }

    /**
     * This page's step is done and its service hears of it. The page stays open: the flow closes
     * it, or comes back to it when a later step fails.
     */
    fun completeStep() {
        handleBizResultListener?.onBizResult(HandlerType.SUCCESSFUL, Failure.NullFailure)
    }

    /**
     * Gives the title bar and every plain button of [content] the host's colours, and the back
     * arrow the colour DialogConfig.defaults.toolBarBackColorStyle asks for.
     */
    private fun decorate(content: View) {
        // Each decoration is optional: a missing category or an unparseable colour leaves the
        // layout's own colour.
        val defaults = DialogConfig.defaults
        defaults.widgetDecorations[WidgetCate.TITLE_BAR]?.let { decoration ->
            parseColor(decoration.getBackgroundColor())?.let { titleBar?.setBackgroundColor(it) }
            parseColor(decoration.getTextColor())?.let { titleView?.setTextColor(it) }
        }
        defaults.widgetDecorations[WidgetCate.BUTTON]?.let { decoration ->
            val background = parseColor(decoration.getBackgroundColor())
            val text = parseColor(decoration.getTextColor())
            forEachButton(content) { button ->
                background?.let { button.background = buttonBackground(it) }
                text?.let { button.setTextColor(it) }
            }
        }
        // Only a plain colour background can be read; any other background is taken as white when
        // the arrow's colour is chosen.
        val barColor = (titleBar?.background as? ColorDrawable)?.color ?: Color.WHITE
        backView?.setTextColor(when (defaults.toolBarBackColorStyle) {
            ToolBarBackColorStyle.BLACK -> Color.BLACK
            ToolBarBackColorStyle.WHITE -> Color.WHITE
            // Example: a bar of #2196F3 gives (0.299·33 + 0.587·150 + 0.114·243) / 255 ≈ 0.49,
            // which is under one half, so the arrow turns white.
            ToolBarBackColorStyle.AUTO -> if (isDark(barColor)) Color.WHITE else Color.BLACK
        })
    }

    /**
     * Color.parseColor throws on text it cannot read, and that becomes null so the caller skips
     * the colour.
     */
    private fun parseColor(color: String): Int? = try {
        Color.parseColor(color)
    } catch (e: RuntimeException) {
        null
    }

    /**
     * Dark when its luminance is under one half.
     */
    private fun isDark(color: Int): Boolean =
            (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5

    private fun forEachButton(view: View, action: (Button) -> Unit) {
        // Switch and CheckBox are Buttons too, but as CompoundButtons they are left alone. The
        // walk is depth first and includes the starting view.
        if (view is Button && view !is CompoundButton) action(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) forEachButton(view.getChildAt(i), action)
        }
    }

    private fun buttonBackground(color: Int) = GradientDrawable().apply {
        // The corners are four density-independent pixels, so a screen of density 3 gets a 12 px
        // radius.
        cornerRadius = 4 * resources.displayMetrics.density
        // Disabled buttons keep the colour at alpha 0x66, about 40 % opaque.
        val disabled = Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color))
        // A ColorStateList takes the first matching row: the not-enabled row first, then the empty
        // row, which matches every other state.
        setColor(ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(disabled, color)))
    }
}
