/*
 * Checks the first recharge form in a fixed order, showing a toast and stopping at the first
 * problem. If all checks pass, it writes the results into RechargeActivity's static fields and
 * asks the activity for step 2. Those statics carry data between steps: the card number is
 * prefilled from RechargeActivity.mCardId when set, and the JSON request built here is finished by
 * the next step. Checking the card channel shows the CVV field, and any other choice hides it.
 */
package com.melsadex.join.minibay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melsadex.join.minibay.BaseFragment;
import com.melsadex.join.minibay.MiniBayDataManager;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.RechargeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值第一步：填写预付卡号、充值金额和支付方式（银行卡支付需填 CVV，或网银支付），检查输入后
 * 设置 RechargeActivity 中本次充值的全部静态数据（含 mParams），再进入第二步。
 */
public class RechargeStep1Fragment extends BaseFragment {
	EditText mCardIdEditText;
	EditText mAmountEditText;
	RadioGroup mChannelGroup;
	EditText mCvvEditText;
	Button mNextStepButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_recharge_step1, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		mCardIdEditText = (EditText) v.findViewById(R.id.recharge_card_id);
		mAmountEditText = (EditText) v.findViewById(R.id.recharge_amount);
		mChannelGroup = (RadioGroup) v.findViewById(R.id.recharge_channel);
		mCvvEditText = (EditText) v.findViewById(R.id.recharge_cvv);
		mNextStepButton = (Button) v.findViewById(R.id.next_step);

		// 从首页进入时没有卡号，留空由用户填写
		if (RechargeActivity.mCardId != null) {
			mCardIdEditText.setText(RechargeActivity.mCardId);
		}
		mChannelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mCvvEditText.setVisibility(checkedId == R.id.recharge_channel_card ? View.VISIBLE : View.GONE);
			}
		});
		mNextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
	}

	private void nextStep() {
		String cardId = mCardIdEditText.getText().toString().trim();
		String amountText = mAmountEditText.getText().toString().trim();
		String cvv = mCvvEditText.getText().toString().trim();
		// With no button checked the id is -1, so the payment counts as net banking.
		boolean cardPay = mChannelGroup.getCheckedRadioButtonId() == R.id.recharge_channel_card;

		if (cardId.equals("")) {
			Toast.makeText(getActivity(), "请输入预付卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (amountText.equals("")) {
			Toast.makeText(getActivity(), "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		double amount;
		try {
			amount = Double.parseDouble(amountText);
		} catch (NumberFormatException e) {
			// Text that does not parse, such as "1.2.3", becomes 0, so the next check rejects it
			// with the same toast as a zero amount.
			amount = 0;
		}
		// For example, "0.005" or "-3" is rejected and "0.01" is accepted.
		if (amount < 0.01) {
			Toast.makeText(getActivity(), "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		if (cardPay && cvv.equals("")) {
			Toast.makeText(getActivity(), "请输入CVV码", Toast.LENGTH_SHORT).show();
			return;
		}

		RechargeActivity.mCardId = cardId;
		RechargeActivity.mAmount = amount;
		// For net banking the CVV is stored as empty, so a value typed before switching channel is
		// not kept.
		RechargeActivity.mCvv = cardPay ? cvv : "";
		RechargeActivity.type = cardPay ? RechargeActivity.RECHARGE_TYPE_EPAY : RechargeActivity.RECHARGE_TYPE_BANKPAY;
		RechargeActivity.mOnlineType = cardPay ? RechargeActivity.ONLINE_TYPE_CARD : RechargeActivity.ONLINE_TYPE_NET;
		// Reset on every successful pass, so a value left from an earlier recharge does not carry
		// over.
		RechargeActivity.recharge_state = 0;

		// 充值请求，第二步再补上 orderid 和 merchantid
		JSONObject params = new JSONObject();
		try {
			params.put(MiniBayDataManager.ACCESSTOKEN, MiniBayDataManager.access_token);
			params.put("cardid", cardId);
			// The double is sent as Java's text form, so an input of "10" goes out as "10.0" and
			// "12.5" as "12.5".
			params.put("amount", amount + "");
			params.put("channeltype", RechargeActivity.mOnlineType + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RechargeActivity.mParams = params;

		((RechargeActivity) getActivity()).switchFragment(2);
	}
}
