/*
 * Follows the behaviour points of a flow through NetworkBehaviorTrackService, the local TrackSQLit
 * table and the server's logs. Before each test the service is created and its binder registered
 * for bindService, so the SDK can bind to it. flow runs AUTO_CHECK_CER and waits for its result;
 * the points it makes are stored in TrackSQLit. afterUploadDelay moves the clock 5 s so the
 * delayed upload goes out. After each test the service is ended, the PointTrackDbHelper singleton
 * is closed and nulled, and server logging is switched back on.
 */
package com.fenretix.sdk.wepay

import android.content.ComponentName
import android.content.Intent
import app.pay.flow.chain.PointTrackDbHelper
import com.fenretix.example.ExampleHost
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.tracker.NetworkBehaviorTrackService
import com.fenretix.tracker.kernel.db.TrackSQLit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Behaviour points of a flow, stored, uploaded to the stand-in and cleared, from the example host. */
@RunWith(RobolectricTestRunner::class)
class TrackPointTest {

    private val server = ExampleHost.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A controller for the service; it is created before each test and destroyed after it.
     */
    private val service = Robolectric.buildService(NetworkBehaviorTrackService::class.java)

    @Before
    fun wireTrackerService() {
        // Android creates the service that bindService names; Robolectric hands out the binder it is given.
        service.create()
        // The binder comes from the created service's onBind, so the SDK talks to a live service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, NetworkBehaviorTrackService::class.java), service.get().onBind(Intent())
        )
    }

    /** The tracker service goes away, as when the app ends. */
    private fun endTrackerService() {
        // Each bound connection is told the service is gone before the service is destroyed.
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(null) }
        service.destroy()
    }

    @After
    fun stopTrackerService() {
        // The SDK's objects outlive this test's app.
        endTrackerService()
        PointTrackDbHelper.instance?.close()
        // Nulling the instance makes the next test open a new helper on its own app.
        PointTrackDbHelper.instance = null
        // Only trackingOffInTheConfigStoresNothing turns logging off; this resets it for later
        // tests.
        server.logEnabled = true
    }

    private fun flow(walletId: String) =
        ExampleHost("M800", walletId, "T-$walletId", "AUTO_CHECK_CER").runUntil { it.host.results.isNotEmpty() }

    /** Lets the upload that waits 5 s go, and waits up to [timeoutMs] for [done]. */
    private fun ExampleHost.afterUploadDelay(timeoutMs: Long = 5000, done: () -> Boolean) = apply {
        // Moves the system clock on 5 s so the upload's delay has passed when the looper runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        runUntil(timeoutMs) { done() }
    }

    @Test
    fun aFlowsPointsAreStoredThenUploadedAndTheTableEmpties() {
        val host = flow("W-track-1").runUntil { TrackSQLit.count() > 0 }
        assertTrue(TrackSQLit.count() > 0)
        // Waits until the server has the points and the local table is empty again.
        host.afterUploadDelay { server.logs("W-track-1").isNotEmpty() && TrackSQLit.count() == 0 }
        // The first point is made before the tracker is bound and its config has answered.
        val events = server.logs("W-track-1").map { it["event"].asString }
        assertTrue(events.containsAll(listOf("执行自动安装证书流程", "Processor:唤起自动下载证书")))
        assertEquals(0, TrackSQLit.count())
    }

    @Test
    fun trackingOffInTheConfigStoresNothing() {
        // The config served to the tracker turns tracking off.
        server.logEnabled = false
        // Both waits are meant to run out: they give any point time to be stored and uploaded
        // before the checks below.
        flow("W-track-2").runUntil(1000) { TrackSQLit.count() > 0 }.afterUploadDelay(1000) { server.logs("W-track-2").isNotEmpty() }
        assertEquals(0, TrackSQLit.count())
        assertTrue(server.logs("W-track-2").isEmpty())
    }

    @Test
    fun clearTrackPointRecordEmptiesWhatIsPending() {
        val host = flow("W-track-3").runUntil { TrackSQLit.count() > 0 }
        // Clears the stored points while the tracker service is still bound.
        WalletPay.clearTrackPointRecord()
        // The table empties and, after the upload delay, nothing reaches the server.
        host.runUntil { TrackSQLit.count() == 0 }.afterUploadDelay(1000) { server.logs("W-track-3").isNotEmpty() }
        assertEquals(0, TrackSQLit.count())
        assertTrue(server.logs("W-track-3").isEmpty())
    }

    @Test
    fun clearTrackPointRecordEmptiesPointsOfAnEarlierRun() {
        val host = flow("W-track-4").runUntil { TrackSQLit.count() > 0 }
        // Ending the service first leaves the stored points behind, as after an earlier run;
        // clearing must still empty them.
        endTrackerService()
        WalletPay.clearTrackPointRecord()
        host.runUntil { TrackSQLit.count() == 0 }
        assertEquals(0, TrackSQLit.count())
    }
}
