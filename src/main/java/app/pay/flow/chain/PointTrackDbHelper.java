/*
 * Creates the POINT_TRACK table for tracked events and adds its UPLOAD_CATE column through the
 * version 1 to 2 step. onCreate runs that step as well, so a new database gets the same columns as
 * an upgraded one. The columns array lists backtick-quoted names for queries.
 */
package app.pay.flow.chain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PointTrackDbHelper extends SQLiteOpenHelper {

    public static volatile SQLiteOpenHelper instance;

    public PointTrackDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `POINT_TRACK`(\n" +
                "   `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "   `PID` int(11) DEFAULT NULL,\n" +
                "   `TID` int(11) DEFAULT NULL,\n" +
                "   `APP_NAME` varchar(255) DEFAULT NULL,\n" +
                "   `PACKAGE_NAME` varchar(255) DEFAULT NULL,\n" +
                "   `DEVICE_INFO` varchar(255) DEFAULT NULL,\n" +
                "   `APP_INFO` varchar(255) DEFAULT NULL,\n" +
                "   `USER_INFO` varchar(255) DEFAULT NULL,\n" +
                "   `CREATE_TIME` datetime DEFAULT NULL,\n" +
                "   `PLATFORM` varchar(255) DEFAULT NULL,\n" +
                "   `UPLOAD_TIME` datetime DEFAULT NULL,\n" +
                "   `UPLOAD_TYPE` tinyint(1) DEFAULT NULL,\n" +
                "   `SOURCE` varchar(255) DEFAULT NULL,\n" +
                "   `EVENT` varchar(255) DEFAULT NULL,\n" +
                "   `METHOD` TEXT DEFAULT NULL,\n" +
                "   `PARAMS_VALUE` TEXT DEFAULT NULL,\n" +
                "   `RETURN_VALUE` TEXT DEFAULT NULL,\n" +
                "   `EXCEPTION` TEXT DEFAULT NULL\n" +
                ");");
        // Applies the 1-to-2 step directly, adding UPLOAD_CATE to the newly created table.
        onUpgrade(db, 1, 2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact 1-to-2 step changes the schema; any other version pair does nothing.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE `POINT_TRACK` ADD COLUMN `UPLOAD_CATE` tinyint(1) DEFAULT NULL;");
        }
    }

    /**
     * Includes UPLOAD_CATE, so this list matches the table only after the upgrade step has run.
     */
    public static final String[] columns = new String[]{
            "`ID`",
            "`PID`",
            "`TID`",
            "`APP_NAME`",
            "`PACKAGE_NAME`",
            "`DEVICE_INFO`",
            "`APP_INFO`",
            "`USER_INFO`",
            "`PLATFORM`",
            "`CREATE_TIME`",
            "`SOURCE`",
            "`EVENT`",
            "`METHOD`",
            "`PARAMS_VALUE`",
            "`RETURN_VALUE`",
            "`EXCEPTION`",
            "`UPLOAD_CATE`"
    };

}
