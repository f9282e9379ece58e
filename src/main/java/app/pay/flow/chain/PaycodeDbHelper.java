/*
 * Opens one shared SQLite database named paycode.db and, when it is first created, builds its
 * PAYCODE and BATCH tables from column enums. buildCreateSql reads the FieldType, Index and
 * PrimaryKey annotations on each enum constant. It writes a CREATE TABLE statement followed by one
 * CREATE INDEX statement per indexed column, separated by newlines. onCreate splits that text and
 * runs each statement separately.
 */
package app.pay.flow.chain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenretix.sdk.wepay.base.extentions.AnnotationX;
import com.fenretix.sdk.wepay.core.database.BatchColumns;
import com.fenretix.sdk.wepay.core.database.FieldType;
import com.fenretix.sdk.wepay.core.database.Index;
import com.fenretix.sdk.wepay.core.database.PaycodeColumns;
import com.fenretix.sdk.wepay.core.database.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class PaycodeDbHelper extends SQLiteOpenHelper {

    public static volatile SQLiteOpenHelper instance;

    /**
     * Double-checked locking on the volatile field creates the helper once, at version 1; later
     * calls return it whatever context they pass.
     */
    public static SQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PaycodeDbHelper.class) {
                if (instance == null) {
                    instance = new PaycodeDbHelper(context, "paycode.db", null, 1);
                }
            }
        }
        return instance;
    }

    public PaycodeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not used; null is passed on instead.
        super(context, name, null, version);
    }

    /**
     * For example, constants A (INTEGER, primary key) and B (TEXT, indexed) for table T give a
     * table with A as an autoincrement non-null key and B defaulting to null, followed by CREATE
     * INDEX `T_B` ON `T`(`B`).
     */
    public static String buildCreateSql(Enum<?>[] enums, String table) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE `").append(table).append("`");
        sb.append("(").append("\n");

        assert enums != null;
        List<Enum<?>> indexEnums = new ArrayList<>();
        boolean hasPrimaryKey = false;
        for (int i = 0; i < enums.length; i++) {
            Enum<?> column = enums[i];
            FieldType fieldType = AnnotationX.getAnnotation(column, FieldType.class);
            // Every constant needs a FieldType, whose value is written as the column type.
            assert fieldType != null;

            Index index = AnnotationX.getAnnotation(column, Index.class);
            if (index != null) {
                indexEnums.add(column);
            }

            sb.append("    `").append(column).append("` ").append(fieldType.value());
            PrimaryKey primaryKey = AnnotationX.getAnnotation(column, PrimaryKey.class);
            if (primaryKey != null) {
                assert !hasPrimaryKey;
                sb.append(" PRIMARY KEY ");
                // AUTOINCREMENT is added only for INTEGER keys; key columns are NOT NULL and all
                // other columns default to null.
                if ("INTEGER".equalsIgnoreCase(fieldType.value())) {
                    sb.append(" ").append("AUTOINCREMENT").append(" ");
                }
                sb.append(" NOT NULL");
                hasPrimaryKey = true;
            } else {
                sb.append(" DEFAULT NULL");
            }

            // Commas go between columns only, with none after the last.
            if (i < enums.length - 1) {
                sb.append(",");
            }
            sb.append("\n");
        }
        sb.append(")").append(";");

        // The newline before the first index completes the ";\n" separator that onCreate splits
        // on.
        if (!indexEnums.isEmpty()) {
            sb.append("\n");
        }

        for (int i = 0; i < indexEnums.size(); i++) {
            sb.append(String.format("CREATE INDEX `%s_%s` ON `%s`(`%s`);", table, indexEnums.get(i).name(), table, indexEnums.get(i).name()));
            if (i < indexEnums.size() - 1) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs one statement: the table's, then each index's
        for (String sql : buildCreateSql(PaycodeColumns.class.getEnumConstants(), "PAYCODE").split(";\n")) db.execSQL(sql);
        for (String sql : buildCreateSql(BatchColumns.class.getEnumConstants(), "BATCH").split(";\n")) db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the call; no schema change is made.
        Log.e("TAG", "onUpgrade");
    }

}
