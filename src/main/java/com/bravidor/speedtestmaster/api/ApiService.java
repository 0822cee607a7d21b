/*
 * Declares the backend's HTTP endpoints, which Retrofit implements in ApiClient. Relative paths
 * resolve against the client's base URL, while the @Url methods take a full URL per call instead.
 * Bean @Body objects are serialized to JSON by the Gson converter, and RequestBody parameters are
 * sent exactly as built.
 */
package com.bravidor.speedtestmaster.api;

import com.google.gson.JsonObject;
import com.bravidor.speedtestmaster.bean.ActivateRequestBody;
import com.bravidor.speedtestmaster.bean.ActivateResponse;
import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.bean.ConfigRequestBody;
import com.bravidor.speedtestmaster.bean.GetRecordsRequestBody;
import com.bravidor.speedtestmaster.bean.GetRecordsResponse;
import com.bravidor.speedtestmaster.bean.Rank;
import com.bravidor.speedtestmaster.bean.RankRequestBody;
import com.bravidor.speedtestmaster.bean.UnlockPremiumRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordResponse;
import com.bravidor.speedtestmaster.report.ErrorInfo;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @POST("st/v1/activate/")
    Call<BaseResponse<ActivateResponse>> activate(@Body ActivateRequestBody body);

    @POST("st/v1/config/")
    Call<BaseResponse<JsonObject>> fetchConfig(@Body ConfigRequestBody body);

    @POST("st/v1/rank/")
    Call<Rank> rank(@Body RankRequestBody body);

    /**
     * All three values go out as query parameters; Retrofit drops a parameter from the URL when
     * its value is null.
     */
    @GET("st/v2/resources/list")
    Call<JsonObject> listResources(@Query("app_type") String appType,
                                   @Query("isp") String isp,@Query("network") String network);


    /**
     * Takes a raw RequestBody, so the caller decides the content type and serialization.
     */
    @POST("st/v2/reports/")
    Call<Void> submitReport(@Body RequestBody body);

    /** 测试结果 **/
    @POST("st/v1/sync/results/")
    Call<Void> syncResultsRemote(@Body RequestBody body);

    /** 查询所有测试结果 **/
    @POST("st/v1/fetch/results/")
    Call<BaseResponse<GetRecordsResponse>> fetchResults(@Body GetRecordsRequestBody body);

    /** 查询 mac 厂商 **/
    @GET
    Call<ResponseBody> getVendorName(@Url String url);

    /**
     * A generic GET to any absolute URL; the body is returned unparsed.
     */
    @GET
    Call<ResponseBody> get(@Url String url);

    /** 问题反馈 **/
    @POST("st/v1/reports/error/")
    Call<Void> reportErrorRemote(@Body ErrorInfo errorInfo);

    /** 测试结果 **/
    @POST("st/v1/reports/result/")
    Call<BaseResponse<UploadRecordResponse>> uploadResult(@Body UploadRecordRequestBody body);

    /**
     * Posts any RequestBody, such as a form body, to an absolute URL; Void means the response body
     * is discarded.
     */
    @POST
    Call<Void> postToUrl(@Url String url, @Body RequestBody body);

    @POST("st/v1/activity/")
    Call<Void> recordActivity(@Body UnlockPremiumRequestBody body);
}
