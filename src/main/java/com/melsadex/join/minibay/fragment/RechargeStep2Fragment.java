/*
 * Drives the second recharge step: it signs a payment order through the app's signature API, posts
 * the order to the payment server, and shows the returned HTML in a WebView. The order is built
 * from static fields on RechargeActivity, and the generated order id is kept in mOrdId. When the
 * WebView first starts loading the pay-result page, the fragment records the order and merchant
 * ids in RechargeActivity.mParams. It then signs MerId plus OrdId, posts the query to QueryGet.do,
 * and passes the reply through mHandler to the activity's switchRechargeDetailFragment. recharge()
 * posts mParams to the member recharge API and sets RechargeActivity.recharge_state to 2 on
 * success or 1 on failure.
 */
package com.melsadex.join.minibay.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RechargeActivity;
import com.melsadex.join.minibay.pay.GoPayBean;
import com.melsadex.join.minibay.pay.Sign;
import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.utils.HttpUtils;
import com.melsadex.join.minibay.utils.Logger;
import com.melsadex.join.minibay.utils.SignManagerUtils;
import com.melsadex.join.minibay.utils.StringResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeStep2Fragment extends BaseFragment {
	/**
	 * Values of msg.what handled by mHandler.
	 */
	public static final int SWITCH_RECHARGE_DETIAL = 1;
	public static final int PAY_ERROR = 2;
	WebView webview;
	/**
	 * Set in getGoPayBean while the view is created; getQueryBean reads it later, so the order
	 * must be built before any pay-result query.
	 */
	String mOrdId;

	RechargeActivity mActivity;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a RechargeActivity or this cast throws; mActivity is read only inside
		// response callbacks.
		mActivity=(RechargeActivity)getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_recharge_step2, container, false);
		initViews(v);
		// initViews must run first because the order response loads its HTML into webview.
		goValbeDor();
		return v;
	}

	

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initViews(View v) {
		webview=(WebView)v.findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		webSettings.setUseWideViewPort(true);//调整到适合webview大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// the pay result page appearing means the payment step is done
				if (isFirst&& url.equals(MiniBayDataManager.PAY_SERVER + "cpeduinterface/PayGetCPPg.do")) {
					// Cleared before the query starts, so reloading or revisiting the result URL
					// does not start a second query or overwrite mParams again.
					isFirst = false;
					GoPayBean goPay = getQueryBean();
					try {
						// recharge() later posts these values as its request body.
						RechargeActivity.mParams.put("orderid", mOrdId);
						RechargeActivity.mParams.put("merchantid", goPay.getMerId());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					queryPayResult(goPay);
				}
			}
		});
		webview.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled= false;
				// Back is consumed only on key-down while the WebView has history; otherwise it
				// returns false so the activity handles it.
				if((event.getAction()==KeyEvent.ACTION_DOWN)&&keyCode==KeyEvent.KEYCODE_BACK
						&&webview.canGoBack()){
					webview.goBack();
					handled=true;
				}
				return handled;
			}
			});
	}
	
	private void queryPayResult(GoPayBean goPay) {
		// The query signature covers only MerId followed directly by OrdId, with no separator.
		StringBuffer sb = new StringBuffer();
		sb.append(goPay.getMerId());
		sb.append(goPay.getOrdId());
		queryRemoteSign(goPay, sb);
	}
	private void requestPayResultData(GoPayBean goPay, String chkValue) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("MerId", goPay.getMerId());
		params.put("OrdId", goPay.getOrdId());
		params.put("ChkValue", chkValue);
		// The loading dialog is hidden only inside onSuccess.
		DialogUtils.showLoadingDailog(getActivity(),getResources().getString(R.string.tip_loading));
		new Thread() {

			@Override
			public void run() {
				HttpUtils.sendPost(MiniBayDataManager.PAY_SERVER + "cpeduinterface/QueryGet.do",
						params, new StringResponse() {
							@Override
							public void onSuccess(String result) {
								DialogUtils.hideLoadingDialog();
								Message msg = new Message();
								msg.obj = result;
								msg.what = SWITCH_RECHARGE_DETIAL;
								// Hands the reply to mHandler so the activity switch happens on
								// the handler's thread rather than on this worker thread.
								mHandler.sendMessage(msg);
							}
						});
			}
		}.start();
	}
	
	private void goValbeDor() {
		// Fills mOrdId as a side effect.
		GoPayBean goPay = getGoPayBean();
		// The append order fixes the signed string; it matches the fields requestValbeDorPage
		// posts, and reordering them changes the signature sent as ChkValue.
		StringBuffer sb = new StringBuffer();
		sb.append(goPay.getMerId());
		sb.append(goPay.getOrdId());
		sb.append(goPay.getOrdAmt());
		sb.append(goPay.getCuryId());
		sb.append(goPay.getVersion());
		sb.append(goPay.getBgRetUrl());
		sb.append(goPay.getGateId());
		sb.append(goPay.getOrdDesc());
		sb.append(goPay.getParam1());
		sb.append(goPay.getParam2());
		sb.append(goPay.getParam3());
		sb.append(goPay.getParam4());
		sb.append(goPay.getParam5());
		sb.append(goPay.getShareType());
		sb.append(goPay.getShareData());
		
		remoteSign(goPay,sb);
	}
	private void queryRemoteSign(final GoPayBean goPay, StringBuffer sb) {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,MiniBayDataManager.access_token);
		params.put("signature", sb.toString());
		// Same signing API as remoteSign; the recharge type is sent along with the data to sign.
		params.put("rechargetype", RechargeActivity.type+"");
		JSONApiHelper.callJSONAPI(getActivity(),JSONApiHelper.CallbackType.NoCache,MiniBayDataManager.API_PRIVATE_KEY_SIGNATURE, params,new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				Logger.d("RechargeStep2Fragment", "remote sign:"+content);
				try {
					JSONObject root=new JSONObject(content);
					int ret=root.getInt("ret");
					// With ret 0 the returned private_key_signature becomes ChkValue for the
					// query; any other ret shows the server's ret_msg.
					if(ret==0){
						Log.i("RechargeStep2Fragment", "query sign success");
						String sign_str=root.getString("private_key_signature");
						requestPayResultData(goPay, sign_str);

					}else{
						Toast.makeText(getActivity(), root.getString("ret_msg"), 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void remoteSign(final GoPayBean goPay, StringBuffer sb) {
		RequestParams params = new RequestParams();
		params.put(MiniBayDataManager.ACCESSTOKEN,MiniBayDataManager.access_token);
		params.put("signature", sb.toString());
		params.put("rechargetype", RechargeActivity.type+"");
		Logger.d("RechargeStep2Fragment", "sign data:"+goPay.getOrdId());
		JSONApiHelper.callJSONAPI(getActivity(),JSONApiHelper.CallbackType.NoCache,MiniBayDataManager.API_PRIVATE_KEY_SIGNATURE, params,new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				Logger.d("RechargeStep2Fragment", "remote sign:"+content);
				// A null response and ret 10022 show the same generic server-error toast; a
				// JSONException is only printed, and no request follows.
				if (content == null) {
					Toast.makeText(getActivity(), "服务器异常，请稍后重试", 3000).show();
	
				} else {
					try {
						JSONObject root=new JSONObject(content);
						int ret=root.getInt("ret");
						if(ret==0){
							Log.i("RechargeStep2Fragment", "sign success");
							String sign_str=root.getString("private_key_signature");
							// Only this path continues to the order request.
							requestValbeDorPage(goPay, sign_str);

						}else if(ret==10022){
							Toast.makeText(getActivity(), "服务器异常，请稍后重试", 3000).show();
						}else{
							Toast.makeText(getActivity(), root.getString("ret_msg"), 3000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		
				}
			};
		});
	}
	
	private void requestValbeDorPage(GoPayBean goPay, String chkValue) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("MerId", goPay.getMerId());
		params.put("OrdId", goPay.getOrdId());
		params.put("OrdAmt", goPay.getOrdAmt());
		params.put("CuryId", goPay.getCuryId());
		params.put("Version", goPay.getVersion());
		params.put("BgRetUrl", goPay.getBgRetUrl());
		params.put("GateId", goPay.getGateId());
		params.put("OrdDesc", goPay.getOrdDesc());
		params.put("Param1", goPay.getParam1());
		params.put("Param2", goPay.getParam2());
		params.put("Param3", goPay.getParam3());
		params.put("Param4", goPay.getParam4());
		params.put("Param5", goPay.getParam5());
		params.put("ShareType", goPay.getShareType());
		params.put("ShareData", goPay.getShareData());
		params.put("ChkValue", chkValue);
		
		// Only the key names are logged, not the values.
		Logger.d("RechargeStepFragment", "params:"+params.keySet().toString());

		DialogUtils.showLoadingDailog(getActivity(),getResources().getString(R.string.tip_loading));
		new Thread() {

			@Override
			public void run() {
				HttpUtils.sendPost(MiniBayDataManager.PAY_SERVER + "cpeduinterface/OrderGet.do",
						params, new StringResponse() {
							@Override
							public void onSuccess(final String result) {
								Logger.d("RechargeStepFragment", result);
								DialogUtils.hideLoadingDialog();
								// A null result hides the dialog but leaves the WebView unchanged.
								if (result != null) {
									System.out.println(mOrdId);
									// WebView calls must run on the UI thread, and this callback
									// runs from the worker thread.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The OrderGet.do URL is the base URL, so relative
											// links in the returned HTML resolve against the
											// payment server.
											webview.loadDataWithBaseURL(MiniBayDataManager.PAY_SERVER + "cpeduinterface/OrderGet.do", result, "text/html", "UTF-8", "");
										}
									});
								}
							}
						});
			}
		}.start();
	}

	/**
	 * Signs the string locally with Sign; the incoming ChkValue argument is always overwritten.
	 */
	private String localSign(String merId, StringBuffer sb, String ChkValue) {
		Sign s = new Sign();
		try {
			ChkValue = s.sign(merId, sb.toString(), RechargeActivity.type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null, empty, or non-256-character result is treated as a failure: PAY_ERROR is posted
		// and an empty string is returned.
		if (ChkValue == null || ("").equals(ChkValue) || ChkValue.length() != 256) {
			Log.i("RechargeStep2Fragment", "pay   sign error!!!!");
			mHandler.sendEmptyMessage(PAY_ERROR);
			ChkValue = "";
		}
		return ChkValue;
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_RECHARGE_DETIAL:

				// msg.obj carries the raw QueryGet.do response string.
				mActivity.switchRechargeDetailFragment((String)msg.obj);

				break;
			case PAY_ERROR:
				Toast.makeText(getActivity(), "对不起，支付时，签名失败！", 3000).show();
			}
		}
	};
	
	/**
	 * 获取传递的参数
	 */
	public GoPayBean getGoPayBean() {
		// Generates a new order id on every call and stores it in mOrdId, so calling this again
		// makes getQueryBean query the new id.
		Log.i("RechargeStep2Fragment", "type:"+RechargeActivity.type);
		double amount = RechargeActivity.mAmount;
		String ordId = SignManagerUtils.getOrdId();
		mOrdId = ordId;
		String MerId = "808080301000901";
		String Version = "20100401";
		String BgRetUrl = MiniBayDataManager.API_MEMBER_RECHARGE; // 支付回调地址
		String GateId = "";
		String Param1 = "";
		String Param2 = "";
		String Param3 = "";
		String Param4 = "";
		String Param5 = "";
		String ShareType="0001";
		String OrdDesc="";
		String merchant_id="00187120";
		// Bank payment switches the merchant id, gate id, and the merchant_id used in ShareData;
		// other types keep the defaults set above.
		if(RechargeActivity.type==RechargeActivity.RECHARGE_TYPE_BANKPAY){
			MerId = "808080301001052";       
			GateId = "8607";
			ShareType="0001";
			merchant_id="00188478";
		}
		// The card id, online type, CVV, recharge type, and access token travel in the five free
		// parameter fields.
		Param1=RechargeActivity.mCardId;
		Param2=RechargeActivity.mOnlineType+"";
		Param3=RechargeActivity.mCvv;
		Param4=RechargeActivity.type+"";
		Param5=MiniBayDataManager.access_token;
		GoPayBean p = new GoPayBean();
		p.setMerId(MerId);
		p.setOrdId(ordId);
		// Converts the amount to whole hundredths; for example, 12.345 becomes 1234.5, which
		// Math.round turns into 1235, sent as "1235".
		p.setOrdAmt(Math.round(amount * 100) + "");
		p.setCuryId("156");
		p.setVersion(Version);
		p.setBgRetUrl(BgRetUrl);
		p.setGateId(GateId);
		p.setParam1(Param1);
		p.setParam2(Param2);
		p.setParam3(Param3);
		p.setParam4(Param4);
		p.setParam5(Param5);
		p.setOrdDesc(OrdDesc);
		p.setShareType(ShareType);   //分账方式
		// Joins the merchant_id literal and the amount with a caret, for example merchant_id
		// followed by "^1235".
		p.setShareData(merchant_id + "^"+ p.getOrdAmt());	//分账信息
		return p;
	}
	
	/**
	 * Uses the same merchant choice as getGoPayBean and the stored mOrdId, so the query targets
	 * the order that was placed.
	 */
	public GoPayBean getQueryBean() {
		String MerId = "808080301000901";
		if(RechargeActivity.type==RechargeActivity.RECHARGE_TYPE_BANKPAY){
			MerId = "808080301001052";
		}
		GoPayBean p = new GoPayBean();
		p.setMerId(MerId);
		p.setOrdId(mOrdId);
		return p;
	}

	/**
	 * Lets onPageStarted react only to the first load of the pay-result page for each fragment
	 * instance.
	 */
	boolean isFirst = true;

	public void recharge() {
		AsyncHttpClient mClient = new AsyncHttpClient();

		HttpEntity entity = null;
		try {
			// The body is the string form of RechargeActivity.mParams, sent as text/html.
			entity = new StringEntity(RechargeActivity.mParams.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}   
		
		mClient.post(getActivity(), MiniBayDataManager.API_MEMBER_RECHARGE, entity, "text/html",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject root = new JSONObject(content);
							int ret = root.getInt("ret");
							// A missing key in these reads throws JSONException, which skips
							// setting recharge_state to 2; the success toast has already been
							// shown.
							if (ret == 0) {
								Toast.makeText(mActivity, "充值成功",
										3000).show();
								int card_id=root.getInt("trade_flow_of_bank");
								card_id=root.getInt("card_id");
								String merchant_name=root.getString("merchant_name");
								merchant_name=root.getString("channel_type");
								root.getDouble("recharge");
								merchant_name=root.getString("recharge_time");
								RechargeActivity.recharge_state=2;
							} else if(ret==14029){
								Toast.makeText(getActivity(), "充值失败",
										3000).show();
								RechargeActivity.recharge_state=1;
							}else{
								Toast.makeText(getActivity(), root.getString("ret_msg"), 3000).show();
								RechargeActivity.recharge_state=1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(content);
					
					}
				});
	}

}
