/*
 * Contract for a tracker uploader: start and stop it, build parameters for a limited batch, send a
 * report, count and delete stored records, and refresh its configuration.
 */
package app.pay.flow.chain;

import com.fenretix.tracker.base.domain.entity.ReportEntity;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;

public interface TrackerControl {

    void start();

    void stop();

    HashMap<String, Object> buildParams(int limit);

    void upload(Call<ReportEntity> reportCall, ResponseCallback<Integer> callback) throws IOException;

    int pendingCount();

    void deleteRecord(long id);

    void refreshConfig();

}
