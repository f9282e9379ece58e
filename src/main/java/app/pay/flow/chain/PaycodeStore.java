/*
 * Keeps per-wallet batches and payment codes in the SQLite tables BATCH and PAYCODE, and runs
 * every query or change on one shared background thread. Callers get a store from getInstance,
 * call an Async method and receive a Future whose get() yields the private method's result; the
 * insert methods also post a callback to the main thread. Tasks from every store are queued on
 * that one looper in post order, so a task sees the writes of tasks posted before it. Times are
 * written and compared as text in dateFormat's pattern, and getDatabase opens the writable
 * database lazily.
 */
package app.pay.flow.chain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.core.database.BatchColumns;
import com.fenretix.sdk.wepay.core.database.BatchEntity;
import com.fenretix.sdk.wepay.core.database.BatchStatus;
import com.fenretix.sdk.wepay.core.database.PaycodeColumns;
import com.fenretix.sdk.wepay.core.database.PaycodeEntity;
import com.fenretix.sdk.wepay.core.database.PaycodeStatus;
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PaycodeStore {
    /**
     * Holds one store per wallet id for the life of the process; close() leaves the entry in
     * place, so getInstance returns the same store after a close, and it still works because its
     * handlers accept new posts and getDatabase reopens the database.
     */
    public static final Map<String, PaycodeStore> instances = new ConcurrentHashMap<>();
    /**
     * The single background looper behind every store's workerHandler; tasks from all wallets run
     * one at a time, so a slow query delays the others, and calling get() on a returned Future
     * from inside a task on this thread would wait on a task queued behind itself and never
     * return.
     */
    public static final HandlerThread backgroundThread = new HandlerThread(":PAYCODE_BACKGROUND", Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Its fixed-width, zero-padded fields make formatted times sort as text in time order, which
     * the >?, >=? and <? conditions on EXPIRE_TIME depend on, given stored times in the same
     * pattern; this class touches it only from tasks posted to the background thread.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    static {
        // Started in the static initializer, before any store exists, because getLooper() on an
        // unstarted HandlerThread returns null and the workerHandler field initializer would then
        // fail.
        backgroundThread.start();
    }

    /** This store's own handlers on the shared threads, so that close() drops only its tasks. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler workerHandler = new Handler(backgroundThread.getLooper());

    public final Context context;
    public final String walletId;
    @SuppressWarnings("all")
    public final SQLiteOpenHelper dbHelper;
    /**
     * Volatile so that a database opened by getDatabase on one thread is seen by the others
     * without taking the lock; after close() it may hold a closed database, which getDatabase
     * detects with isOpen().
     */
    public volatile SQLiteDatabase database;

    public PaycodeStore(String walletId) {
        this.walletId = walletId;
        this.context = FenretixContextHelper.getContext();
        // The context is read once here and used only to obtain the helper whose
        // getWritableDatabase() feeds getDatabase.
        this.dbHelper = PaycodeDbHelper.getInstance(context);
    }

    /**
     * Returns one shared store per wallet id.
     */
    public static PaycodeStore getInstance(String walletId) {
        PaycodeStore paycodeStore = instances.get(walletId);
        if (paycodeStore == null) {
            synchronized (PaycodeStore.class) {
                // The second lookup under the class lock keeps two threads that both missed the
                // first lookup from creating two stores for one id; a null walletId throws
                // NullPointerException from the ConcurrentHashMap lookup before any locking.
                if ((paycodeStore = instances.get(walletId)) == null) {
                    instances.put(walletId, paycodeStore = new PaycodeStore(walletId));
                }
            }

        }
        return paycodeStore;
    }

    public void close() {
        // Drops this store's pending tasks and callbacks; other wallets' stores keep theirs. A
        // FutureTask removed here never runs, and get() on it blocks.
        workerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        // The closed database stays in the field; getDatabase opens it again on next use, here and
        // in the other wallets' stores, which share it.
        CursorUtils.closeQuietly(database);
    }

    /**
     * Opens the writable database on first use, and again once any store closed it. It locks on
     * the class, the same lock getInstance uses when creating a store.
     */
    public final SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            synchronized (PaycodeStore.class) {
                if (database == null || !database.isOpen()) {
                    // getWritableDatabase throws if the file cannot be opened; in the methods that
                    // do not catch errors, that reaches the caller as an ExecutionException from
                    // Future.get().
                    database = dbHelper.getWritableDatabase();
                }
            }
        }
        return database;
    }

    /** 批次操作 start **/
    public Future<List<BatchEntity>> queryBatchesAsync(final int limit, final boolean filterExpiry, final boolean ascOrder) {
        // Every async method follows this pattern: wrap the private method in a FutureTask, post
        // it to the shared worker looper and return it at once; an exception thrown by the private
        // method comes back from get() wrapped in ExecutionException, while the query methods
        // catch their own errors and return an empty or default value instead.
        FutureTask<List<BatchEntity>> future = new FutureTask<>(() -> queryBatches(filterExpiry, ascOrder, limit));
        workerHandler.post(future);
        return future;
    }

    public Future<Integer> updateBatchStatusAsync(final BatchStatus status, final String batchId) {
        FutureTask<Integer> future = new FutureTask<>(() -> updateBatchStatus(status, batchId));
        workerHandler.post(future);
        return future;
    }

    public Future<Integer> countPaycodesAsync(final String batchId, final PaycodeState paycodeState, final PaycodeState plusPaycodeState, final boolean checkExpire) {
        // The arguments reach countByStatus in a different order from this method's parameters;
        // the two states decide the shape of the query there.
        FutureTask<Integer> future = new FutureTask<>(() -> countByStatus(paycodeState, plusPaycodeState, checkExpire, batchId));
        workerHandler.post(future);
        return future;
    }

    public Future<Integer> deleteBatchesAsync(final String... batchIds) {
        FutureTask<Integer> future = new FutureTask<>(() -> deleteBatches(batchIds));
        workerHandler.post(future);
        return future;
    }

    public FutureTask<Integer> deleteBatchesByWalletAsync() {
        FutureTask<Integer> future = new FutureTask<>(this::deleteBatchesByWallet);
        workerHandler.post(future);
        return future;
    }

    public FutureTask<Long> insertBatchAsync(final BatchEntity batch, final ResultCallback<Long> callback) {
        // The callback runs on the main thread after the row is written, whether or not anyone
        // calls get() on the returned task.
        FutureTask<Long> future = new FutureTask<>(() -> insertBatch(batch, callback));
        workerHandler.post(future);
        return future;
    }

    public FutureTask<Integer> deletePaycodesAsync(final boolean onlyValid, final String... batchIds) {
        FutureTask<Integer> future = new FutureTask<>(() -> deletePaycodes(batchIds, onlyValid));
        workerHandler.post(future);
        return future;
    }

    public Future<Boolean> isBatchExpiringAsync() {
        FutureTask<Boolean> future = new FutureTask<>(this::isBatchExpiring);
        workerHandler.post(future);
        return future;
    }

    public Future<List<PaycodeEntity>> queryPaycodesAsync(int limit) {
        FutureTask<List<PaycodeEntity>> future = new FutureTask<>(() -> queryPaycodes(limit));
        workerHandler.post(future);
        return future;
    }

    public Future<List<BatchEntity>> queryBatchesByWalletAsync(final int limit, final boolean filterExpiry, final boolean ascOrder) {
        FutureTask<List<BatchEntity>> future = new FutureTask<>(() -> queryBatchesByWallet(filterExpiry, ascOrder, limit));
        workerHandler.post(future);
        return future;
    }

    private Integer updateBatchStatus(BatchStatus newBatchState, String batchId) throws Exception {
        ContentValues values = new ContentValues();
        values.put(BatchColumns.USAGE_STATUS.name(), newBatchState.getStatus());
        values.put(BatchColumns.UPDATE_TIME.name(), dateFormat.format(new Date()));
        // The row is matched on both wallet and batch id, so a batch id belonging to another
        // wallet updates nothing and the result is 0; UPDATE_TIME is stamped with the current
        // formatted time.
        return getDatabase().update("BATCH", values, String.format("%s=? AND `%s`=?", BatchColumns.WALLET_ID, BatchColumns.BATCH_ID), new String[]{walletId, batchId});
    }

    @SuppressWarnings("all")
    private Integer countByStatus(PaycodeState paycodeState, PaycodeState plusPaycodeState, boolean checkExpire, String batchId) throws Exception {
        // The WHERE clause is built in pieces: this prefix ends in AND, and each branch appends
        // the batch condition and one or two status conditions, so placeholders always run wallet,
        // batch, first status, second status if any, then time.
        String where = String.format(" WHERE `%s`=? AND ", PaycodeColumns.WALLET_ID);

        // For each state, enabled selects rows whose USAGE_STATUS differs from that state's status
        // and not enabled selects rows equal to it; the first four branches handle a non-null
        // plusPaycodeState and the last two a null one, which adds a single status condition.
        if (paycodeState.enabled && plusPaycodeState != null && plusPaycodeState.enabled) {
            where = String.format(" %s `%s`=? AND `%s`!=? AND `%s`!=?",
                    where,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (!paycodeState.enabled && plusPaycodeState != null && !plusPaycodeState.enabled) {
            where = String.format(" %s `%s`=? AND `%s`=? AND `%s`=?",
                    where,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (!paycodeState.enabled && plusPaycodeState != null && plusPaycodeState.enabled) {
            where = String.format(" %s `%s`=? AND `%s`=? AND `%s`!=?",
                    where,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (paycodeState.enabled && plusPaycodeState != null && !plusPaycodeState.enabled) {
            where = String.format(" %s `%s`=? AND `%s`!=? AND `%s`=?",
                    where,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (paycodeState.enabled) {
            where = String.format(" %s `%s`=? AND `%s`!=?",
                    where,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS);
        } else if (!paycodeState.enabled) {
            where = String.format(" %s `%s`=? AND `%s`=?",
                    where,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS);
        }

        // The expiry test is strict, so a code whose EXPIRE_TIME equals the current second is not
        // counted.
        if (checkExpire) {
            where = String.format("%s AND `%s`>?",
                    where,
                    PaycodeColumns.EXPIRE_TIME);
        }

        Cursor cursor = null;
        try {
            final String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`)" + " FROM " + "PAYCODE" + where;
            List<String> args = new ArrayList<>();
            args.add(walletId);
            args.add(batchId);
            // With paycodeState not enabled and status S1, plusPaycodeState enabled with S2, and
            // checkExpire true, the clause ends in BATCH_ID=? AND USAGE_STATUS=? AND
            // USAGE_STATUS!=? AND EXPIRE_TIME>? and binds [walletId, batchId, S1, S2, now].
            args.add(String.valueOf(paycodeState.status.getStatus()));
            if (plusPaycodeState != null) {
                args.add(String.valueOf(plusPaycodeState.status.getStatus()));
            }
            if (checkExpire) {
                args.add(dateFormat.format(new Date()));
            }
            cursor = getDatabase().rawQuery(sql, args.toArray(new String[]{}));
            if (cursor != null && cursor.moveToNext()) {
                // SQLite names an unaliased result column after its expression text, so the count
                // is looked up under the same COUNT text that built the SELECT.
                return cursor.getInt(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // Reached when the cursor has no row or the query threw, so 0 also stands for a failed
        // count.
        return 0;
    }

    private Integer deleteBatches(String[] batchIds) throws Exception {
        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < batchIds.length; i++) {
            // One placeholder per id, without skipping empty ones: ids {"a", "b"} give "?,?" and
            // args ["a", "b"].
            sb.append(i < batchIds.length - 1 ? "?," : "?");
            args.add(batchIds[i]);
        }
        // The wallet id goes to the front because its placeholder comes first in the WHERE clause,
        // so the example binds [walletId, "a", "b"].
        args.add(0, walletId);
        return getDatabase().delete(
                "BATCH",
                String.format("`%s`=? AND `%s` IN(%s)", BatchColumns.WALLET_ID, BatchColumns.BATCH_ID, sb.toString()),
                args.toArray(new String[]{})
        );
    }

    private Integer deleteBatchesByWallet() throws Exception {
        // Touches only BATCH; the wallet's PAYCODE rows are removed separately by
        // deletePaycodesByWallet.
        return getDatabase().delete(
                "BATCH",
                String.format("`%s`=?", BatchColumns.WALLET_ID),
                new String[]{walletId}
        );
    }

    private Long insertBatch(final BatchEntity batch, final ResultCallback<Long> callback) throws Exception {
        // insert returns the new row id, or -1 when SQLite rejects the row, and that value is both
        // handed to the callback and returned.
        final long id = getDatabase().insert("BATCH", null, batch.toContentValuesForNewInsert(walletId));
        // Posted rather than called, so the callback runs on the main thread after this task has
        // returned.
        mainHandler.post(() -> callback.accept(id));
        return id;
    }

    private Integer deletePaycodes(String[] batchIds, boolean onlyValid) throws Exception {
        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < batchIds.length; i++) {
            // Null and empty ids are skipped, so {"a", "", null} yields a single "?" and args
            // ["a"].
            if (!TextUtils.isEmpty(batchIds[i])) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("?");
                args.add(batchIds[i]);
            }
        }
        if (onlyValid) {
            // With onlyValid, rows of the wallet whose status is not DISPLAY are deleted, limited
            // to the given batches when any id survived; with no usable ids, such rows go from all
            // of the wallet's batches.
            String where = args.size() > 0
                    ? String.format("`%s`=? AND `%s`!=? AND `%s` IN(%s)", PaycodeColumns.WALLET_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.BATCH_ID, sb.toString())
                    : String.format("`%s`=? AND `%s`!=?", PaycodeColumns.WALLET_ID, PaycodeColumns.USAGE_STATUS);
            // The wallet id and the DISPLAY status are inserted at positions 0 and 1 to match the
            // first two placeholders, so the example above binds [walletId, DISPLAY status, "a"].
            args.add(0, walletId);
            args.add(1, String.valueOf(PaycodeStatus.DISPLAY.getStatus()));
            return getDatabase().delete(
                    "PAYCODE",
                    where,
                    args.toArray(new String[]{})
            );
        } else {
            // Without onlyValid, rows match on batch id alone, with no wallet or status condition.
            if (args.size() > 0) {
                String where = String.format("`%s` IN(%s)", PaycodeColumns.BATCH_ID, sb.toString());
                return getDatabase().delete(
                        "PAYCODE",
                        where,
                        args.toArray(new String[]{})
                );
            }
            // No usable ids means nothing is deleted on this path, unlike the onlyValid path.
            return 0;
        }
    }

    private Boolean isBatchExpiring() throws Exception {
        // Only the wallet's batch with the latest CREATE_TIME is checked.
        final String sql = String.format("SELECT * FROM `%s` WHERE `%s`=? ORDER BY `%s` DESC LIMIT 1", "BATCH", BatchColumns.WALLET_ID, BatchColumns.CREATE_TIME);
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, new String[]{walletId});
            if (cursor != null && cursor.moveToNext()) {
                BatchEntity bean = new BatchEntity(cursor);
                Date expireDate = dateFormat.parse(bean.getExpireTime());
                // An unparsable time throws ParseException into the catch below instead of
                // reaching here; a null parse result counts as time zero, which always comes out
                // as expiring.
                long expire = expireDate == null ? 0 : expireDate.getTime();
                // EXPIRE_TIME 12:10:00 and now 12:06:00 leave 240000 ms, below the 300000 ms
                // threshold, so the batch is expiring; at 12:04:59 the gap is 301000 ms and it is
                // not.
                long now = new Date().getTime();
                // expiring when less than five minutes remain
                return (expire - now) < 5 * 60 * 1000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // true when the wallet has no batch or reading it failed, so callers see both as expiring.
        return true;
    }

    private List<BatchEntity> queryBatches(boolean filterExpiry, boolean ascOrder, int limit) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // Selects every BatchColumns constant by name in declaration order, and
        // BatchEntity(cursor) builds each entity from those columns.
        BatchColumns[] columns = BatchColumns.class.getEnumConstants();
        assert columns != null;
        for (int i = 0; i < columns.length; i++) {
            BatchColumns column = columns[i];
            sql.append("`").append(column).append("`");
            if (i < columns.length - 1) {
                sql.append(",");
            }
        }
        sql.append(" FROM ").append("`").append("BATCH").append("`");
        // INVALID batches are always excluded; filterExpiry also drops batches whose EXPIRE_TIME
        // is not after now.
        sql.append(filterExpiry
                ? String.format(" WHERE `%s`=? AND `%s`>? AND `%s`!=?", BatchColumns.WALLET_ID, BatchColumns.EXPIRE_TIME, BatchColumns.USAGE_STATUS)
                : String.format(" WHERE `%s`=? AND `%s`!=?", BatchColumns.WALLET_ID, BatchColumns.USAGE_STATUS));
        sql.append(" ORDER BY `").append(BatchColumns.CREATE_TIME).append(ascOrder ? "` ASC " : "` DESC ");
        // A limit of zero or less adds no LIMIT clause, so every matching batch is returned.
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        List<BatchEntity> batches = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Bound values follow the placeholder order of the chosen clause: wallet, then now
            // when filtering, then the INVALID status.
            cursor = filterExpiry
                    ? getDatabase().rawQuery(sql.toString(), new String[]{walletId, dateFormat.format(new Date()), String.valueOf(BatchStatus.INVALID.getStatus())})
                    : getDatabase().rawQuery(sql.toString(), new String[]{walletId, String.valueOf(BatchStatus.INVALID.getStatus())});

            while (cursor != null && cursor.moveToNext()) {
                batches.add(new BatchEntity(cursor));
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the list may be empty or hold only the rows read
            // before the failure.
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return batches;
    }

    private List<BatchEntity> queryBatchesByWallet(boolean filterExpiry, boolean ascOrder, int limit) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        BatchColumns[] columns = BatchColumns.class.getEnumConstants();
        assert columns != null;
        for (int i = 0; i < columns.length; i++) {
            BatchColumns column = columns[i];
            sql.append("`").append(column).append("`");
            if (i < columns.length - 1) {
                sql.append(",");
            }
        }
        sql.append(" FROM ").append("`").append("BATCH").append("`");
        // Same as queryBatches except that no status is excluded, so INVALID batches are returned
        // too.
        sql.append(filterExpiry
                ? String.format(" WHERE `%s`=? AND `%s`>?", BatchColumns.WALLET_ID, BatchColumns.EXPIRE_TIME)
                : String.format(" WHERE `%s`=?", BatchColumns.WALLET_ID));
        sql.append(" ORDER BY `").append(BatchColumns.CREATE_TIME).append(ascOrder ? "` ASC " : "` DESC ");
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        List<BatchEntity> batches = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = filterExpiry
                    ? getDatabase().rawQuery(sql.toString(), new String[]{walletId, dateFormat.format(new Date())})
                    : getDatabase().rawQuery(sql.toString(), new String[]{walletId});

            while (cursor != null && cursor.moveToNext()) {
                batches.add(new BatchEntity(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return batches;
    }

    /** 批次操作 end **/

    /**
     * Paycode操作 start
     **/
    public FutureTask<Void> insertPaycodesAsync(List<PaycodeEntity> paycodeEntities, ResultCallback<List<Long>> callback) {
        FutureTask<Void> future = new FutureTask<>(() -> insertPaycodes(paycodeEntities, callback));
        workerHandler.post(future);
        return future;
    }

    public Future<Integer> updatePaycodeStatusAsync(final PaycodeStatus newStatus, final long paycodeId) {
        FutureTask<Integer> future = new FutureTask<>(() -> updatePaycodeStatus(newStatus, paycodeId));
        workerHandler.post(future);
        return future;
    }

    public Future<Integer> countBatchAsync(final String batchId) {
        FutureTask<Integer> future = new FutureTask<>(() -> countBatch(batchId));
        workerHandler.post(future);
        return future;
    }

    public Future<PaycodeEntity> findAvailablePaycodeAsync(final String batchId) {
        FutureTask<PaycodeEntity> future = new FutureTask<>(() -> findAvailablePaycode(batchId));
        workerHandler.post(future);
        return future;
    }

    public Future<Integer> invalidateExpiredPaycodesAsync() {
        FutureTask<Integer> future = new FutureTask<>(this::invalidateExpiredPaycodes);
        workerHandler.post(future);
        return future;
    }

    public FutureTask<Integer> deletePaycodesByWalletAsync() {
        FutureTask<Integer> future = new FutureTask<>(this::deletePaycodesByWallet);
        workerHandler.post(future);
        return future;
    }

    public Future<Long> countDisplayPaycodesAsync() {
        FutureTask<Long> future = new FutureTask<>(this::countDisplayPaycodes);
        workerHandler.post(future);
        return future;
    }

    public Future<Long> countUsablePaycodesAsync() {
        FutureTask<Long> future = new FutureTask<>(this::countUsablePaycodes);
        workerHandler.post(future);
        return future;
    }

    public Future<Integer> invalidateDisplayPaycodesAsync() {
        FutureTask<Integer> future = new FutureTask<>(this::invalidateDisplayPaycodes);
        workerHandler.post(future);
        return future;
    }

    private List<PaycodeEntity> queryPaycodes(int limit) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        PaycodeColumns[] columns = PaycodeColumns.class.getEnumConstants();
        assert columns != null;
        for (int i = 0; i < columns.length; i++) {
            PaycodeColumns column = columns[i];
            sql.append("`").append(column).append("`");
            if (i < columns.length - 1) {
                sql.append(",");
            }
        }
        sql.append(" FROM ").append("PAYCODE");
        // Keeps codes of the wallet that are neither USAGE nor INVALID and expire at or after now;
        // these are the same conditions countUsablePaycodes counts, so with no limit the list size
        // matches that count.
        sql.append(String.format(" WHERE `%s`=? AND `%s`!=? AND `%s`!=? AND `%s`>=?",
                PaycodeColumns.WALLET_ID,
                PaycodeColumns.USAGE_STATUS,
                PaycodeColumns.USAGE_STATUS,
                PaycodeColumns.EXPIRE_TIME));
        // Oldest row id first; the >= test keeps codes expiring in the current second, unlike
        // findAvailablePaycode's strict test.
        sql.append(" ORDER BY `").append(PaycodeColumns.ID).append("` ASC ");
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        List<PaycodeEntity> paycodes = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Bound in placeholder order: wallet, USAGE status, INVALID status, current time.
            cursor = getDatabase().rawQuery(sql.toString(), new String[]{walletId, String.valueOf(PaycodeStatus.USAGE.getStatus()), String.valueOf(PaycodeStatus.INVALID.getStatus()), dateFormat.format(new Date())});
            while (cursor != null && cursor.moveToNext()) {
                paycodes.add(new PaycodeEntity(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return paycodes;
    }

    private Void insertPaycodes(List<PaycodeEntity> paycodes, ResultCallback<List<Long>> callback) throws Exception {
        SQLiteDatabase database = getDatabase();
        List<Long> ids = new ArrayList<>();
        for (PaycodeEntity paycode : paycodes) {
            // Each row is inserted by its own call, not within one transaction; ids keeps the
            // input order and holds -1 for any row SQLite rejected.
            ids.add(database.insert("PAYCODE", null, paycode.toContentValuesForNewInsert()));
        }
        // The callback gets the whole id list only after every insert ran; if an insert throws, it
        // is never called and get() on the task throws instead.
        mainHandler.post(() -> callback.accept(ids));
        return null;
    }

    private Integer updatePaycodeStatus(PaycodeStatus newStatus, long paycodeId) throws Exception {
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.USAGE_STATUS.name(), newStatus.getStatus());
        values.put(PaycodeColumns.UPDATE_TIME.name(), dateFormat.format(new Date()));
        // Matches on row id alone, with no wallet condition, and returns the number of rows
        // changed.
        return getDatabase().update("PAYCODE", values, String.format("`%s`=?", PaycodeColumns.ID), new String[]{String.valueOf(paycodeId)});
    }

    private Integer deletePaycodesByWallet() throws Exception {
        // Removes every PAYCODE row of this wallet across all of its batches.
        return getDatabase().delete("PAYCODE", String.format("`%s`=?", PaycodeColumns.WALLET_ID), new String[]{walletId});
    }

    private Integer countBatch(String batchId) throws Exception {
        Cursor cursor = null;
        try {
            String where = String.format(" WHERE `%s`=? AND `%s`=?",
                    PaycodeColumns.WALLET_ID,
                    PaycodeColumns.BATCH_ID);
            final String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`)" + " FROM " + "PAYCODE" + where;
            // Counts every code in the batch whatever its status or expiry, unlike countByStatus.
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, batchId});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return 0;
    }

    private PaycodeEntity findAvailablePaycode(String batchId) throws Exception {
        // A null or empty batch id returns null without touching the database.
        if (TextUtils.isEmpty(batchId)) {
            return null;
        }
        // Among unexpired DISPLAY codes of the batch, the one with the latest CREATE_TIME is
        // chosen.
        final String sql = String.format("SELECT * FROM `%s` WHERE `%s`=? AND `%s`=? AND `%s`=? AND `%s`>? ORDER BY `%s` DESC LIMIT 1",
                "PAYCODE",
                PaycodeColumns.WALLET_ID,
                PaycodeColumns.BATCH_ID,
                PaycodeColumns.USAGE_STATUS,
                PaycodeColumns.EXPIRE_TIME,
                PaycodeColumns.CREATE_TIME);

        Cursor cursor = null;
        try {
            // 先查展示码
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, batchId, String.valueOf(PaycodeStatus.DISPLAY.getStatus()), dateFormat.format(new Date())});
            if (cursor != null && cursor.moveToNext()) {
                return new PaycodeEntity(cursor);
            }
            // 没有展示码去查可用码
            CursorUtils.closeQuietly(cursor);
            // For UNUSED codes the order is reversed, so the oldest unexpired one is handed out
            // first.
            final String sql2 = String.format("SELECT * FROM `%s` WHERE `%s`=? AND `%s`=? AND `%s`=? AND `%s`>? ORDER BY `%s` ASC LIMIT 1",
                    "PAYCODE",
                    PaycodeColumns.WALLET_ID,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.EXPIRE_TIME,
                    PaycodeColumns.CREATE_TIME);
            cursor = getDatabase().rawQuery(sql2, new String[]{walletId, batchId, String.valueOf(PaycodeStatus.UNUSED.getStatus()), dateFormat.format(new Date())});
            if (cursor != null && cursor.moveToNext()) {
                return new PaycodeEntity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // null when neither query found a row or a query failed.
        return null;
    }

    private Long countDisplayPaycodes() throws Exception {
        Cursor cursor = null;
        try {
            String where = String.format(" WHERE `%s`=? AND `%s`=? AND `%s`>=?",
                    PaycodeColumns.WALLET_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.EXPIRE_TIME);
            final String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`)" + " FROM " + "PAYCODE" + where;
            // Counts DISPLAY codes of the wallet whose EXPIRE_TIME is at or after now; any error
            // gives 0.
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, String.valueOf(PaycodeStatus.DISPLAY.getStatus()), dateFormat.format(new Date())});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return 0L;
    }

    private Long countUsablePaycodes() throws Exception {
        Cursor cursor = null;
        try {
            String where = String.format(" WHERE `%s`=? AND `%s`!=? AND `%s`!=? AND `%s`>=?",
                    PaycodeColumns.WALLET_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.EXPIRE_TIME);
            final String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`)" + " FROM " + "PAYCODE" + where;
            // INVALID is bound before USAGE to follow placeholder order; both are != conditions,
            // so swapping them would not change the count.
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, String.valueOf(PaycodeStatus.INVALID.getStatus()), String.valueOf(PaycodeStatus.USAGE.getStatus()), dateFormat.format(new Date())});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return 0L;
    }

    private Integer invalidateDisplayPaycodes() throws Exception {
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.USAGE_STATUS.name(), PaycodeStatus.INVALID.getStatus());
        values.put(PaycodeColumns.UPDATE_TIME.name(), dateFormat.format(new Date()));
        // Turns every DISPLAY code of the wallet into INVALID whatever its expiry time and returns
        // how many changed.
        return getDatabase().update("PAYCODE", values, String.format(
                "`%s`=? AND `%s`=?",
                PaycodeColumns.WALLET_ID,
                PaycodeColumns.USAGE_STATUS
        ), new String[]{walletId, String.valueOf(PaycodeStatus.DISPLAY.getStatus())});
    }

    private Integer invalidateExpiredPaycodes() throws Exception {
        // Collects ids of the wallet's codes not in USAGE whose EXPIRE_TIME is before now; codes
        // already INVALID match too, so the update below refreshes their UPDATE_TIME.
        final String sql = String.format("SELECT `%s` FROM `%s` WHERE `%s`=? AND `%s`!=? AND `%s`<?",
                PaycodeColumns.ID,
                "PAYCODE",
                PaycodeColumns.WALLET_ID,
                PaycodeColumns.USAGE_STATUS,
                PaycodeColumns.EXPIRE_TIME);
        final String now = dateFormat.format(new Date());
        // Bound in placeholder order: wallet, USAGE status, then the same now used for the
        // comparison.
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{walletId, String.valueOf(PaycodeStatus.USAGE.getStatus()), now});
        List<String> ids = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.ID.name())));
        }
        CursorUtils.closeQuietly(cursor);
        // With nothing expired, no update runs and the result is 0.
        if (ids.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.UPDATE_TIME.name(), dateFormat.format(new Date()));
        values.put(PaycodeColumns.USAGE_STATUS.name(), PaycodeStatus.INVALID.getStatus());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            // One placeholder per collected id: three ids give "?,?,?", bound to the ids read as
            // strings.
            sb.append(i < ids.size() - 1 ? "?," : "?");
        }
        // Rows are matched by id alone, the wallet filter having been applied in the select; the
        // result is the number of rows changed.
        return getDatabase().update(
                "PAYCODE",
                values,
                String.format("`%s` IN(%s)", PaycodeColumns.ID, sb.toString()),
                ids.toArray(new String[]{})
        );
    }


}
