/*
 * Declares two Retrofit POST calls, one that sends a log report and one that requests logging
 * configuration, each taking a map sent as the request body.
 */
package app.pay.flow.chain;

import com.fenretix.tracker.base.domain.entity.ConfigEntity;
import com.fenretix.tracker.base.domain.entity.ReportEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MobileLogApi {

    @POST("wallet/mobileLog/report")
    Call<ReportEntity> reportLog(@Body Map<String, Object> body);

    @POST("wallet/mobileLog/config")
    Call<ConfigEntity> fetchConfig(@Body Map<String, Object> body);

}
