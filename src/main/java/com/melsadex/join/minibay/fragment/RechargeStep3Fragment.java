/*
 * Shows the result of a recharge query passed in as '&'-joined key=value pairs and runs a short
 * countdown on the shared static RechargeActivity.recharge_state. createFragment puts the string
 * in the arguments, and onCreateView binds the views, then parses and fills them in getData. When
 * ResponseCode is "0", the result panel is filled and a Handler ticks once a second, rewriting the
 * state label, until recharge_state becomes 1 or 2 or the countdown runs out and forces it to 1.
 * Any other outcome shows the failure panel instead.
 */
package com.melsadex.join.minibay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RechargeActivity;
import com.melsadex.join.minibay.utils.CardUtils;

import java.util.HashMap;

public class RechargeStep3Fragment  extends BaseFragment{
	
	/**
	 * Assigned in onActivityCreated, which the framework calls after onCreateView.
	 */
	RechargeActivity mActivity;
	
	String response;
	
	//from response:
	HashMap<String, String> map;
	
	TextView mAmount;
	TextView mPrecardId;
	TextView mRechargeTime;
	TextView mRechargeType;
	TextView mOrderStat;
	TextView mSerialNum;
	TextView mRechargeState;
	
	LinearLayout mSuccessLL;
	LinearLayout mFailedLL;
		
	/**
	 * Ticks left before a still-pending state 0 is treated as failed. Starting at 6, six ticks
	 * decrement it to 0, and the seventh tick, about six seconds after the first, finds 0.
	 */
	int secondsLeft = 6;
	/**
	 * Created without a Looper, so it posts to the thread that builds the fragment. Each tick
	 * re-reads the static recharge_state, so a change made to it during the countdown is picked up
	 * on the next tick.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(RechargeActivity.recharge_state == 1||RechargeActivity.recharge_state == 2){
				//成功 或 失败
				updateRechargeState();
			}else{

				if (RechargeActivity.recharge_state == 0 && secondsLeft == 0) {
					RechargeActivity.recharge_state = 1;//后台执行充值流程已超时。
				      updateRechargeState();
					
				}else{
					secondsLeft--;//每秒倒计时一次，继续等待结果
					updateRechargeState();
					// Only this branch schedules another tick, so the chain stops as soon as the
					// state is 1 or 2 or the timeout branch runs.
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
				
			}
		};
	}; 
	
	/**
	 * The response travels in the arguments Bundle, so onCreateView can read it back, including
	 * when the framework recreates the fragment.
	 */
	public static RechargeStep3Fragment createFragment(String response){
		RechargeStep3Fragment fragment = new RechargeStep3Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("response", response);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity=(RechargeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		response = getArguments().getString("response");
		map = new HashMap<String,String>();
		// initViews must run before getData, because getData writes into the bound views.
		View view = inflater.inflate(R.layout.frag_recharge_step3, container,false);
		initViews(view);
		getData();
		return view;
	}


	/**
	 * 解析a&b&c形式返回的数据
	 */
	private void getData() {
		if(response != null){
			// A pair is kept only if it splits into exactly two parts. "k=v" is kept; "k", "k="
			// (split drops the trailing empty piece) and "k=v=w" are skipped. A repeated key keeps
			// its last value.
			String[] pairs = response.split("&");
			for (int i = 0; i < pairs.length; i++) {
				System.out.println(pairs[i]);
				String[] key_value = pairs[i].split("=");
				if(key_value.length==2){
					map.put(key_value[0], key_value[1]);
				}
			}
			//查询结果正确
			if(map.get("ResponseCode").equals("0")){
				
				// OrdAmt is in hundredths, so "12345" becomes 123.45 before CardUtils.toTwo
				// formats it.
				String amount = map.get("OrdAmt");
				mAmount.setText(CardUtils.toTwo(Double.parseDouble(amount)/100));
				mPrecardId.setText(map.get("Param1"));
				// PayTime is cut by position: 4 characters, then 2, 2, 2 and 2, then the rest. A
				// 14-character yyyyMMddHHmmss value becomes yyyy-MM-dd HH:mm:ss. A value shorter
				// than 12 characters throws StringIndexOutOfBoundsException.
				String paytime = map.get("PayTime");
				mRechargeTime.setText(new StringBuilder(paytime.substring(0, 4)).append("-").append(paytime.substring(4,6))
						.append("-").append(paytime.substring(6,8)).append(" ").append(paytime.substring(8,10)).append(":")
						.append(paytime.substring(10,12)).append(":").append(paytime.substring(12)).toString());
				
				String rechargeType;
				if(map.get("Param2").equals("1"))
					rechargeType = "网银充值";
				else rechargeType = "银行卡充值";
				mRechargeType.setText(rechargeType);
				String stat;
				// PayStat 1001 and 1111 each get their own label, and any other value gets the
				// third label.
				if(map.get("PayStat").equals("1001"))
					stat = "支付成功";
				else if(map.get("PayStat").equals("1111"))
					stat = "未支付";
				else stat = "支付失败";
				// Only a successful payment sets the shared state to 2 here; otherwise it is left
				// as it was, and the tick loop decides.
				if(stat.equals("支付成功"))
					RechargeActivity.recharge_state = 2;
				mOrderStat.setText(stat);
				mSerialNum.setText(map.get("OrdId"));
				// The first tick runs at once.
				mHandler.sendEmptyMessage(0);
			}else{
				mSuccessLL.setVisibility(View.GONE);
				mFailedLL.setVisibility(View.VISIBLE);
				Log.i("RechargeStep3Fragment","query pay failed");
				Toast.makeText(mActivity, map.get("Message"), 3000).show();
			}
		}else{
			Log.i("RechargeStep3Fragment","response is null");
			mSuccessLL.setVisibility(View.GONE);
			mFailedLL.setVisibility(View.VISIBLE);
		}
	}

	private void updateRechargeState(){
		// Values other than 0, 1 and 2 leave the label unchanged.
		switch (RechargeActivity.recharge_state) {
		case 0:
			mRechargeState.setText("正在充值...");
			break;
		case 1:
			mRechargeState.setText("充值失败");
			break;
		case 2:
			mRechargeState.setText("充值成功");
			break;

		default:
			break;
		}
	}


	private void initViews(View view) {
		mAmount = (TextView) view.findViewById(R.id.value1);
		mPrecardId = (TextView) view.findViewById(R.id.value2);
		mRechargeTime = (TextView) view.findViewById(R.id.value3);
		mRechargeType = (TextView) view.findViewById(R.id.value4);
		mOrderStat = (TextView) view.findViewById(R.id.value5);
		mSerialNum = (TextView) view.findViewById(R.id.value6);
		mRechargeState = (TextView) view.findViewById(R.id.value7);
		mSuccessLL = (LinearLayout)view.findViewById(R.id.show_result);
		mFailedLL = (LinearLayout) view.findViewById(R.id.query_failed);
	}
}
