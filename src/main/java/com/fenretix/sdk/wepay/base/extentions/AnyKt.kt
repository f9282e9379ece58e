package com.fenretix.sdk.wepay.base.extentions

import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Holds the lock for the whole body and releases it even when the body throws.
 */
inline fun <T> ReentrantLock.use(body: () -> T): T {
    lock()
    try {
        return body()
    } finally {
        unlock()
    }
}

inline fun ReentrantLock.use(body: () -> Unit) {
    lock()
    try {
        body()
    } finally {
        unlock()
    }
}

inline fun <reified T> Any.convert(): T? {
    return this as? T
}

/**
 * Runs [ifBlock] on a non-null receiver; falls back to [defBlock] when the receiver is null,
 * the block throws, or the block yields null.
 */
inline fun <T, R> T.use(defBlock: () -> R, ifBlock: (T) -> R): R {
    val result = try {
        this?.let(ifBlock)
    } catch (ex: Throwable) {
        ex.printStackTrace()
        return defBlock()
    }
    return result ?: defBlock()
}

inline fun <T, R> T.elif(ifNonNullBlock: (T) -> R, elseNullBlock: () -> R): R {
    if (this != null) {
        // A null from the block also falls through to elseNullBlock.
        ifNonNullBlock(this)?.apply {
            return this
        }
    }
    return elseNullBlock()
}

/**
 * Call form of [elif] for a nullable value: [ifNonNullBlock] gets [value] when it is not null; a
 * null value, or a null result from the block, falls through to [elseNullBlock].
 */
@JvmName("elifValue")
inline fun <T : Any, R> elif(value: T?, ifNonNullBlock: (T) -> R, elseNullBlock: () -> R): R {
    if (value != null) {
        ifNonNullBlock(value)?.apply {
            return this
        }
    }
    return elseNullBlock()
}

inline fun Any?.elifUnit(ifNonNullBlock: () -> Unit, elseNullBlock: () -> Unit) {
    if (this != null) {
        ifNonNullBlock()
    } else {
        elseNullBlock()
    }
}

val kUiHandler: Handler = Handler(Looper.getMainLooper())

fun runOnUiThread(runBlock: () -> Unit) = runOnUiThread(kUiHandler, true, runBlock)

fun runOnUiThread(uiHandler: Handler, runBlock: () -> Unit) =
    runOnUiThread(uiHandler, true, runBlock)

fun runOnUiThread(
    uiHandler: Handler = kUiHandler,
    clearHistoryMessage: Boolean = true,
    runBlock: () -> Unit
) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        runBlock()
    } else {
        // Off the main thread, every pending callback and message on this handler is dropped,
        // including posts made by other callers.
        if (clearHistoryMessage) uiHandler.removeCallbacksAndMessages(null)
        uiHandler.post { runBlock() }
    }
}

fun Any?.isNull(): Boolean {
    return this == null
}

fun Any?.isNonNull(): Boolean {
    return !isNull()
}

/**
 * This fair lock is shared by every postByLock call that does not pass its own lock.
 */
private val readWriteLock by lazy {  ReentrantReadWriteLock(true) }

fun Handler.postByLock(r: Runnable):Boolean{
    return postByLock(readWriteLock, r)
}

/**
 * Posts [r] while holding the write lock; read holds of the current thread are released
 * first so the write lock can be acquired, and restored afterwards.
 */
public inline fun Handler.postByLock(lock: ReentrantReadWriteLock, r: Runnable):Boolean{
    val prev = lock.readLock()
    // If this thread already holds the write lock, it can re-enter it, so no read holds are
    // released.
    val holdCount = when(lock.writeHoldCount){
        0-> lock.readHoldCount
        else -> {
            0
        }
    }

    repeat(holdCount) {
        prev.unlock()
    }
    lock.writeLock().lock()
    try {
        return this.post(r)
    } finally {
        // Read holds are restored before the write lock is released, which a thread holding the
        // write lock may always do without blocking.
        repeat(holdCount) {
            prev.lock()
        }
        lock.writeLock().unlock()
    }
}

inline fun  ReentrantLock.useTry( crossinline body: () -> Unit  ){
    // The body runs only when the lock is free (or already this thread's)
    if (!this.tryLock()) return
    try {
        body()
    }catch (err: Error) {
        err.printStackTrace()
    }finally {
        this.unlock()
    }
}

fun ColorStateList.getStateEnabledColorByFalse(defColor: Int = 0xFFFFFF): Int {
    // A negative attribute id matches the disabled state; the default has zero alpha.
    return getColorForState(intArrayOf(-android.R.attr.state_enabled), defColor)
}
