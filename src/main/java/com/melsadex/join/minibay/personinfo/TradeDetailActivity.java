/*
 * Shows the details of one trade, passed in as a serialized TradeListInfo.TradeInfo under the
 * "tradeinfo" extra. onCreate sets the title and makes the back image finish the screen. It reads
 * the extra and fills the views only when the extra is present, so a missing trade leaves the
 * layout's default text. initViews formats the amount and maps the merchant and trade type codes
 * to fixed labels.
 */
package com.melsadex.join.minibay.personinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.TradeListInfo;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.widget.ActionBar;

public class TradeDetailActivity extends BaseActivity {
	ActionBar mActionBar;

	ImageView mLogoImg;
	TextView mNameTextView, mTradeAmountTextView, mGoodsNameTextView,
			mTimeTextView, mTypeTextView;
	TradeListInfo.TradeInfo mTradeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_detail);
		mActionBar = (ActionBar) findViewById(R.id.trade_detail_actionbar);
		mActionBar.getTitleView().setText(
				getResources().getString(R.string.detail));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// TradeRecordActivity puts the clicked TradeInfo under this same key.
		mTradeInfo = (TradeListInfo.TradeInfo) getIntent().getSerializableExtra("tradeinfo");
		if (mTradeInfo != null) {
			initViews();
		}
	}

	/**
	 * Precondition: mTradeInfo is non-null, which onCreate checks before calling.
	 */
	private void initViews() {
		mNameTextView = (TextView) findViewById(R.id.pre_card_name);
		mTradeAmountTextView = (TextView) findViewById(R.id.trade_integral);
		mGoodsNameTextView = (TextView) findViewById(R.id.goods_name);
		mTimeTextView = (TextView) findViewById(R.id.consume_date);
		mTypeTextView = (TextView) findViewById(R.id.consume_type);

		mNameTextView.setText(mTradeInfo.getMerchant_name());
		// The amount goes through CardUtils.toTwo and gets a ￥ prefix.
		mTradeAmountTextView.setText("￥"+CardUtils.toTwo(mTradeInfo.getAmount()));
		mTimeTextView.setText(mTradeInfo.getTrade_time());
		// The merchant type arrives as a String, and parseInt throws NumberFormatException on null
		// or non-numeric text. Codes 1–3 choose a store kind for the goods-name view; any other
		// number leaves that view unchanged.
		switch (Integer.parseInt(mTradeInfo.getMerchant_type())) {
		case 1:
			mGoodsNameTextView.setText("网店");
			break;
		case 2:
			mGoodsNameTextView.setText("实体店");
			break;
		case 3:
			mGoodsNameTextView.setText("综合店");
			break;

		default:
			break;
		}


		// Type 4 (recharge) is refined by trade_sub_type into POS, counter or online. An unknown
		// code in either switch leaves the type text as laid out.
		switch (mTradeInfo.getTrade_type()) {
		case 1:
			mTypeTextView.setText("预付卡支付（打折）");
			break;
		case 2:
			mTypeTextView.setText("预付卡支付（不打折）");
			break;
		case 3:
			mTypeTextView.setText("折扣验证");
			break;
		case 4:
			switch (mTradeInfo.getTrade_sub_type()) {
			case 1:
				mTypeTextView.setText("POS机充值");
				break;
			case 2:
				mTypeTextView.setText("柜台充值");
				break;
			case 3:
				mTypeTextView.setText("在线充值");
				break;

			default:
				break;
			}
			break;
		case 5:
			mTypeTextView.setText("冲正");
			break;
		case 6:
			mTypeTextView.setText("支付撤销");
			break;
		case 7:
			mTypeTextView.setText("支付退货");
			break;

		default:
			break;
		}
	}
}
