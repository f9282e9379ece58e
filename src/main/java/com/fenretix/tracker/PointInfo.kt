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

    companion object {

        const val CATE_USER_BEHAVIOR = 1

        /**
         * Reads a row queried with PointTrackDbHelper.columns, by position in that projection.
         */
        fun from(c: Cursor) = PointInfo(
            c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6),
            c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11),
            c.getString(12), c.getString(13), c.getString(14), c.getString(15), c.getInt(16), c.getLong(0)
        )
    }
}
