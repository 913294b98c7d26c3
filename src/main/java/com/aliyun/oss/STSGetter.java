/*
 * Gets temporary OSS credentials. Each call makes a blocking OkHttp GET to the configured STS
 * server, adding the stored user token as a query parameter, and builds an OSSFederationToken from
 * the "result_data" object in the JSON reply. A network failure, a non-successful status or a JSON
 * parsing error is logged, and the method returns null.
 */
package com.aliyun.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.elmera.ewater.utils.SpUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class STSGetter extends OSSFederationCredentialProvider {
	private String stsServer;
	private Context mContext;

	/**
	 * The context is kept so that each token fetch can read the current user token through SpUtil.
	 */
	public STSGetter(String stsServer,Context mContext) {
		this.stsServer = stsServer;
		this.mContext = mContext;
	}

	@Override
	public OSSFederationToken getFederationToken() {

		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url(stsServer+"?token="+SpUtil.getInstance(mContext).getToken()).build();
		String stsJson = null;
		try {
			// execute() is synchronous, so the thread that asks for credentials waits until the
			// server responds or the call fails.
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				// Throwing here sends a non-successful HTTP status to the same catch as a network
				// error, so both cases return null.
				throw new IOException("Unexpected code " + response);
			}
			stsJson = response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("GetSTSTokenFail", e.toString());
			return null;
		}

		OSSFederationToken token = null;
		try {

			// The reply must contain a "result_data" object. If it or any of the four keys is
			// missing, JSONException is thrown, and token stays null.
			JSONObject jsonObject = (new JSONObject(stsJson)).getJSONObject("result_data");
			String accessKeyId = jsonObject.getString("accessKeyId");
			String accessKeySecret = jsonObject.getString("accessKeySecret");
			String expiration = jsonObject.getString("expiration");
			String securityToken = jsonObject.getString("securityToken");
			// The constructor takes the security token before the expiration, which is not the
			// order in which they are read.
			token = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
		} catch (JSONException e) {
			Log.e("GetSTSTokenFail", e.toString());
			e.printStackTrace();
		}

		return token;
	}
}
