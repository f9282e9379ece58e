/*
 * Maps a paycode row both ways and defines Cursor.text, which both entity classes use. Reads go by
 * each constant's name: null text becomes empty and an unknown status becomes INVALID.
 * toContentValuesForNewInsert writes every column except ID.
 */
package com.fenretix.sdk.wepay.core.database

import android.content.ContentValues
import android.database.Cursor
import app.pay.flow.chain.PaycodeStore
import java.util.Date

/**
 * One paycode of a batch. [expireTime] is text in PaycodeStore.dateFormat; [id] is 0 before insert.
 */
class PaycodeEntity @JvmOverloads constructor(
    val walletId: String,
    val batchId: String,
    val paycode: String,
    val expireTime: String,
    val usageStatus: PaycodeStatus = PaycodeStatus.UNUSED,
    val id: Long = 0,
    val createTime: String? = null,
    val updateTime: String? = null
) {

    /**
     * The parameter order differs from the table: status and ID come after the expiry, so match
     * each read to its parameter, not to the column list.
     */
    constructor(cursor: Cursor) : this(
        cursor.text(PaycodeColumns.WALLET_ID),
        cursor.text(PaycodeColumns.BATCH_ID),
        cursor.text(PaycodeColumns.PAYCODE),
        cursor.text(PaycodeColumns.EXPIRE_TIME),
        PaycodeStatus.of(cursor.getInt(cursor.getColumnIndexOrThrow(PaycodeColumns.USAGE_STATUS.name))),
        cursor.getLong(cursor.getColumnIndexOrThrow(PaycodeColumns.ID.name)),
        cursor.text(PaycodeColumns.CREATE_TIME),
        cursor.text(PaycodeColumns.UPDATE_TIME)
    )

    /**
     * Values for a new row: the id is left to the table and both times are now. Runs on the store's
     * worker thread, which owns PaycodeStore.dateFormat.
     */
    fun toContentValuesForNewInsert() = ContentValues().apply {
        // One timestamp serves both times, so a new row's create and update times are equal.
        val now = PaycodeStore.dateFormat.format(Date())
        put(PaycodeColumns.WALLET_ID.name, walletId)
        put(PaycodeColumns.BATCH_ID.name, batchId)
        put(PaycodeColumns.PAYCODE.name, paycode)
        put(PaycodeColumns.USAGE_STATUS.name, usageStatus.status)
        put(PaycodeColumns.CREATE_TIME.name, now)
        put(PaycodeColumns.UPDATE_TIME.name, now)
        put(PaycodeColumns.EXPIRE_TIME.name, expireTime)
    }
}

/**
 * Any enum works as a column key because only its name is used. For example,
 * PaycodeColumns.PAYCODE reads column PAYCODE, and a null value reads as empty.
 */
internal fun Cursor.text(column: Enum<*>): String = getString(getColumnIndexOrThrow(column.name)) ?: ""
