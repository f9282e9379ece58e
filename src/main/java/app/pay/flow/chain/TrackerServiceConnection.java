/*
 * Holds the tracker binder while its service is connected and reports connection changes to a
 * listener. Clearing records acts only while connected, whereas refreshing the configuration does
 * not check the binder.
 */
package app.pay.flow.chain;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenretix.tracker.kernel.db.TrackSQLit;
import com.fenretix.tracker.kernel.net.NetworkBehaviorTrackUploader;

public class TrackerServiceConnection implements ServiceConnection {

    public TrackerBinder binder;

    public final ConnectionListener<TrackerServiceConnection> callback;

    public TrackerServiceConnection(ConnectionListener<TrackerServiceConnection> callback) {
        this.callback = callback;
    }

    public void clearRecords() {
        if (binder == null) {
            return;
        }
        TrackSQLit.INSTANCE.clearRecord();
    }

    public void refreshConfig() {
        NetworkBehaviorTrackUploader.INSTANCE.refreshConfigOfTracker();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any other binder type is ignored, and the listener is not told of a connection.
        if (service instanceof TrackerBinder) {
            binder = (TrackerBinder) service;
            callback.onConnected(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared before notifying, so the listener sees the connection as unbound.
        binder = null;
        callback.onDisconnected(this);
    }

}
