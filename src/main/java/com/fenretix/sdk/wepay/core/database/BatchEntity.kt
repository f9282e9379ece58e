/*
 * Maps a batch row both ways: the Cursor constructor reads each column by the constant's name, and
 * toContentValuesForNewInsert builds an insert row. Missing text reads as an empty string and an
 * unknown usage code as INVALID.
 */
package com.fenretix.sdk.wepay.core.database

import android.content.ContentValues
import android.database.Cursor
import app.pay.flow.chain.PaycodeStore
import java.util.Date

/**
 * One batch of paycodes fetched for a wallet. [expireTime] is text in PaycodeStore.dateFormat.
 */
class BatchEntity @JvmOverloads constructor(
    val batchId: String,
    val expireTime: String,
    val usageStatus: BatchStatus = BatchStatus.NORMAL,
    val walletId: String? = null,
    val id: Long = 0,
    val createTime: String? = null,
    val updateTime: String? = null
) {

    /**
     * getColumnIndexOrThrow throws when the query left a column out, so every BATCH column must be
     * selected.
     */
    constructor(cursor: Cursor) : this(
        cursor.text(BatchColumns.BATCH_ID),
        cursor.text(BatchColumns.EXPIRE_TIME),
        BatchStatus.of(cursor.getInt(cursor.getColumnIndexOrThrow(BatchColumns.USAGE_STATUS.name))),
        cursor.text(BatchColumns.WALLET_ID),
        cursor.getLong(cursor.getColumnIndexOrThrow(BatchColumns.ID.name)),
        cursor.text(BatchColumns.CREATE_TIME),
        cursor.text(BatchColumns.UPDATE_TIME)
    )

    /**
     * Values for a new row of [walletId]: the id is left to the table and both times are now.
     */
    fun toContentValuesForNewInsert(walletId: String) = ContentValues().apply {
        // One timestamp serves both times, so a new row's create and update times are equal.
        val now = PaycodeStore.dateFormat.format(Date())
        put(BatchColumns.WALLET_ID.name, walletId)
        put(BatchColumns.BATCH_ID.name, batchId)
        put(BatchColumns.USAGE_STATUS.name, usageStatus.status)
        put(BatchColumns.CREATE_TIME.name, now)
        put(BatchColumns.UPDATE_TIME.name, now)
        put(BatchColumns.EXPIRE_TIME.name, expireTime)
    }
}
