/*
 * Builds the user-profile upload and sends it through the inherited postJson. The rank base URL is
 * read once from online config when the object is built. setUserProfile puts its arguments into a
 * JSON object and posts it to the profile path. It returns the response text, or null.
 */
package com.bravidor.speedtestmaster.rank;

import android.content.Context;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.utils.OnlineConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseRPC to be used to execute RPC to server to send\get data
 */
public class BaseRPC extends BaseRequest implements IRPC {

    private String rankUrl;

    public BaseRPC(Context context) {
        rankUrl = OnlineConfig.getString("rank");
    }

    @Override
    public String setUserProfile(int profileVer,
                                 String uid,
                                 short platform,
                                 String email,
                                 String nickName,
                                 String avatarUrl,
                                 short gender,
                                 String country) {
        JSONObject params = new JSONObject();
        try {
            // app_id is fixed at 1, and the keys differ from the parameter names: uid is sent as
            // app_uuid and email is sent as uid.
            params.put("app_id", 1);
            params.put("app_uuid", uid);
            params.put("platform_id", platform);
            params.put("uid", email);
            params.put("nickname", nickName);
            params.put("figure", avatarUrl);
            params.put("gender", gender);
            params.put("country", country);

            // When online config gave null or "", the host comes from a system property, or from
            // the built-in default if that property is unset.
            String baseUrl = TextUtils.isEmpty(rankUrl) ? System.getProperty("host.api.rank-service.example", "https://api.rank-service.example") : rankUrl;
            return postJson(baseUrl + "/set_user_snprofile/", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException.
        return null;
    }

}
