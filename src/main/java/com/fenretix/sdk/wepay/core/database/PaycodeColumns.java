/*
 * Each constant's name is its column name, as PaycodeEntity reads and writes it; FieldType gives
 * the SQLite type and PrimaryKey marks ID.
 */
package com.fenretix.sdk.wepay.core.database;

/**
 * Columns of the PAYCODE table, in table order. Times are text in PaycodeStore.dateFormat.
 */
public enum PaycodeColumns {
    @FieldType("INTEGER") @PrimaryKey ID,
    @FieldType("TEXT") WALLET_ID,
    @FieldType("TEXT") BATCH_ID,
    @FieldType("TEXT") PAYCODE,
    @FieldType("INTEGER") USAGE_STATUS,
    @FieldType("TEXT") CREATE_TIME,
    @FieldType("TEXT") UPDATE_TIME,
    @FieldType("TEXT") EXPIRE_TIME
}
