/*
 * Each constant's name is its column name; FieldType gives its SQLite type and PrimaryKey marks
 * ID.
 */
package com.fenretix.sdk.wepay.core.database;

/**
 * Columns of the BATCH table, in table order.
 */
public enum BatchColumns {
    @FieldType("INTEGER") @PrimaryKey ID,
    @FieldType("TEXT") WALLET_ID,
    @FieldType("TEXT") BATCH_ID,
    @FieldType("INTEGER") USAGE_STATUS,
    @FieldType("TEXT") CREATE_TIME,
    @FieldType("TEXT") UPDATE_TIME,
    @FieldType("TEXT") EXPIRE_TIME
}
