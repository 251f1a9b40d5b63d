package com.melsadex.join.minibay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.minibay.jsondata.TradeListInfo;
import com.melsadex.join.minibay.widget.ActionBar;

/**
 * Shows one points transaction, passed in as the serializable extra tradeinfo. It fills labels for
 * merchant name, both point totals, time, merchant kind and transaction type. If the extra is
 * missing, the action bar is set up but every label keeps its layout text.
 */
public class IntegralDetailActivity extends BaseActivity {

	ActionBar mActionBar;
	TradeListInfo.TradeInfo mTradeInfo;
	TextView mNameTextView,mMinipayIntegralTextView,mCommercialIntegralTextView,mGoodsNameTextView,mTypeTextView,mTimeTextView;
	ImageView mLogoImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_detail);
		mActionBar=(ActionBar) findViewById(R.id.integral_detail_actionbar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.detail));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTradeInfo = (TradeListInfo.TradeInfo) getIntent().getSerializableExtra("tradeinfo");
		if(mTradeInfo!=null){
			initViews();
		}
	}
	
	private void initViews(){
		mNameTextView=(TextView) findViewById(R.id.pre_card_name);
		mMinipayIntegralTextView=(TextView) findViewById(R.id.minipay_integral);
		mCommercialIntegralTextView=(TextView) findViewById(R.id.commercial_integral);
		mGoodsNameTextView=(TextView) findViewById(R.id.goods_name);
		mTimeTextView=(TextView) findViewById(R.id.consume_date);
		mTypeTextView=(TextView) findViewById(R.id.consume_type);
		mNameTextView.setText(mTradeInfo.getMerchant_name());
		// Appending an empty string turns the numbers into text, so setText does not take them as
		// resource ids.
		mMinipayIntegralTextView.setText(mTradeInfo.getMinipay_points()+"");
		mCommercialIntegralTextView.setText(mTradeInfo.getMerchant_points()+"");
		mTimeTextView.setText(mTradeInfo.getTrade_time());
		// parseInt throws NumberFormatException if the merchant type is not an integer. Types 1 to
		// 3 (online shop, physical shop, combined shop) go into the goods name view; any other
		// number leaves it unchanged.
		switch (Integer.parseInt(mTradeInfo.getMerchant_type())) {
		case 1://网店
			mGoodsNameTextView.setText("网店");
			break;
		case 2://实体店
			mGoodsNameTextView.setText("实体店");
			break;
		case 3://综合店
			mGoodsNameTextView.setText("综合店");
			break;
		}
		// Codes 1 to 7 map to prepaid payment with and without discount, discount check, top-up,
		// reversal, payment cancellation and payment refund. Other codes leave the view unchanged.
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
			mTypeTextView.setText("充值");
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
		}
	}
}
