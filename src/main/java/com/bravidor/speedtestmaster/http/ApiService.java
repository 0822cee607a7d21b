/*
 * Declares the backend's POST endpoints for Retrofit, each returning an RxJava Observable that
 * ApiMethods subscribes to. The paths are relative, so they resolve against the base URL of the
 * Retrofit instance that creates this service.
 */
package com.bravidor.speedtestmaster.http;

import com.bravidor.speedtestmaster.bean.ActivateRequestBody;
import com.bravidor.speedtestmaster.bean.ActivateResponse;
import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.bean.GetRecordsRequestBody;
import com.bravidor.speedtestmaster.bean.GetRecordsResponse;
import com.bravidor.speedtestmaster.bean.UploadRecordRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordResponse;
import com.bravidor.speedtestmaster.localization.bean.Report;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("st/v1/activate/")
    Observable<BaseResponse<ActivateResponse>> activate(@Body ActivateRequestBody bodyRequest);

    @POST("st/v1/reports/result/")
    Observable<BaseResponse<UploadRecordResponse>> uploadRecord(@Body UploadRecordRequestBody resultRequest);

    @POST("st/v1/fetch/results/")
    Observable<BaseResponse<GetRecordsResponse>> fetchRemoteRecords(@Body GetRecordsRequestBody body);

    @POST("st/v1/sync/results/")
    Observable<BaseResponse> syncRemoteRecords(@Body RequestBody body);

    /**
     * Shares its path with reportResource. Here a Report object is converted by the Retrofit
     * instance's converter, while reportResource sends a ready-made RequestBody unchanged.
     */
    @POST("st/v2/reports/")
    Observable<Void> reports(@Body Report body);

    @POST("st/v2/reports/")
    Observable<BaseResponse> reportResource(@Body RequestBody body);
}
