/*
 * Carries one tracking point between the caller, the database and the upload request.
 * toContentValues maps the fields to the table's column names for an insert, and from rebuilds an
 * instance from a query cursor, reading the row id from position 0.
 */
package com.fenretix.tracker

import android.content.ContentValues
import android.database.Cursor

/**
 * One row of POINT_TRACK. [id] is 0 until the row has been read back from the table.
 */
data class PointInfo(
    val pid: Int,
    val tid: Int,
    val appName: String?,
    val packageName: String?,
    val deviceInfo: String?,
    val appInfo: String?,
    val userInfo: String?,
    val platform: String?,
    val createTime: String?,
    val source: String?,
    val event: String?,
    val method: String?,
    val paramsValue: String?,
    val returnValue: String?,
    val exception: String?,
    val uploadCate: Int = CATE_USER_BEHAVIOR,
    val id: Long = 0
) {

    /**
     * The id is left out, so the table assigns it on insert.
     */
    fun toContentValues() = ContentValues().apply {
        put("PID", pid)
        put("TID", tid)
        put("APP_NAME", appName)
        put("PACKAGE_NAME", packageName)
        put("DEVICE_INFO", deviceInfo)
        put("APP_INFO", appInfo)
        put("USER_INFO", userInfo)
        put("PLATFORM", platform)
        put("CREATE_TIME", createTime)
        put("SOURCE", source)
        put("EVENT", event)
        put("METHOD", method)
        put("PARAMS_VALUE", paramsValue)
        put("RETURN_VALUE", returnValue)
        put("EXCEPTION", exception)
        put("UPLOAD_CATE", uploadCate)
    }

    /**
     * from depends on the projection order: column 0 is the id, and 1 to 16 follow the order of
     * toContentValues. Changing the column list or this constructor call without the other shifts
     * every field.
     */
    companion object {

        /**
         * The only category the shown code creates, and the default of uploadCate.
         */
        const val CATE_USER_BEHAVIOR = 1

        /**
         * Reads a row queried with PointTrackDbHelper.columns, by position in that projection.
         */
        fun from(cursor: Cursor) = PointInfo(
            cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
            cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
            cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getInt(16), cursor.getLong(0)
        )
    }
}
