/*
 * Binder handed to a connection, through which a tracking point is saved to the local store when
 * tracking is enabled. A successful insert wakes the uploader.
 */
package app.pay.flow.chain;

import android.os.Binder;

import com.fenretix.tracker.PointInfo;
import com.fenretix.tracker.kernel.db.TrackSQLit;
import com.fenretix.tracker.kernel.net.NetworkBehaviorTrackUploader;

public class TrackerBinder extends Binder {

    public void savePoint(PointInfo info) {
        NetworkBehaviorTrackUploader tracker = NetworkBehaviorTrackUploader.INSTANCE;
        if (tracker.isEnableTracker()) {
            TrackSQLit.INSTANCE.insert(info, rowId -> {
                // A row id of -1 means the insert failed, so the uploader is not woken.
                if (rowId != -1) {
                    tracker.notifyLooper();
                }
            });
        }
    }

}
