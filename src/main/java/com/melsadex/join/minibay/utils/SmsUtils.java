/*
 * Asks the server to send a verification code to a cellphone number and shows a short toast when
 * the JSON reply reports success.
 */
package com.melsadex.join.minibay.utils;

import android.content.Context;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.MiniBayDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsUtils {
	
	public static void requestVercode(final Context context, String cellphone, int verifyType) {
		RequestParams params = new RequestParams();
		// The type is sent as its decimal string, so a verifyType of 2 goes out as "2".
		params.put(MiniBayDataManager.VERIFYTYPE, verifyType+"");
		params.put(MiniBayDataManager.CELLPHONE, cellphone);
		// NoCache makes each call reach the server instead of reusing an earlier reply.
		JSONApiHelper.callJSONAPI(context,
				JSONApiHelper.CallbackType.NoCache,
				MiniBayDataManager.API_REQUEST_VERIFY_CODE,
				params, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String json) {
						Logger.d("SmsUtils", "vercode response:" + json);
						try {
                            JSONObject jobj = new JSONObject(json);
                            // A reply without an integer "ret" throws here and is only logged by
                            // the catch below, so the user sees nothing.
                            int ret = jobj.getInt("ret");
                            // Any nonzero ret is ignored silently; only 0 shows the toast.
                            if (ret == 0) {
                            	Toast.makeText(context, "验证码发送成功", 3000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
					}});
	}

}
