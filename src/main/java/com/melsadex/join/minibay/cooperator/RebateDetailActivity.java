/*
 * Shows one commission record passed in the "commissioninfo" serializable extra. onCreate reads
 * the record and binds and fills the views only when it is present. initData shows two money
 * amounts with a yuan sign after CardUtils.toTwo and shows the ratio and time strings as stored.
 * getTradeType maps the numeric trade type, and for recharges the sub type, to a Chinese label.
 */
package com.melsadex.join.minibay.cooperator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.jsondata.PerRebateInfo;
import com.melsadex.join.minibay.utils.CardUtils;
import com.melsadex.join.minibay.widget.ActionBar;

public class RebateDetailActivity extends BaseActivity{
    
    ActionBar mActionBar;
    
    TextView mNameTextView;
    
    TextView mTradeAmountTextView;
    
    TextView mRebateMoneyTextView;
    
    TextView mCommissionRatioTextView;
    
    TextView mTimeTextView;
    
    TextView mTypeTextView;
    
    PerRebateInfo.CommissionInfo mCommissionInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relative_rebate_detail);
        
        // The cast yields null when the extra is missing.
        mCommissionInfo = (PerRebateInfo.CommissionInfo) getIntent().getSerializableExtra("commissioninfo");
        // When there is no record, neither method runs, so the layout appears with no title text
        // and the back image has no click listener.
        if(mCommissionInfo != null){
            initViews();
            initData();
        }

    }

    private void initViews(){
        mActionBar = (ActionBar) findViewById(R.id.rebate_detail_actionbar);                
        mActionBar.getTitleView().setText(getResources().getString(R.string.detail));

        mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mNameTextView = (TextView) findViewById(R.id.merchant_name);
        mTradeAmountTextView = (TextView) findViewById(R.id.trade_money);
        mRebateMoneyTextView = (TextView) findViewById(R.id.rebate_money);
        mCommissionRatioTextView = (TextView) findViewById(R.id.commission_ratio);
        mTimeTextView = (TextView) findViewById(R.id.consume_date);
        mTypeTextView = (TextView) findViewById(R.id.consume_type);
    }
    
    private void initData(){
        mNameTextView.setText(mCommissionInfo.getMerchant_name());
        mTradeAmountTextView.setText("￥"+CardUtils.toTwo(mCommissionInfo.getTrade_money()));
        mRebateMoneyTextView.setText("￥"+CardUtils.toTwo(mCommissionInfo.getRole_commission()));
        // Ratio and time are shown unformatted, exactly as stored in the record.
        mCommissionRatioTextView.setText(mCommissionInfo.getCommission_ratio());
        mTimeTextView.setText(mCommissionInfo.getTrade_time());
        mTypeTextView.setText(getTradeType(mCommissionInfo));
    }
    
    /**
     * The trade type is stored as a string and parsed with Integer.parseInt, which throws
     * NumberFormatException on a null or non-numeric value. The sub type is already an int. For
     * example, type "4" with sub type 2 gives the counter-recharge label, and "8" gives an empty
     * string.
     */
    private String getTradeType(PerRebateInfo.CommissionInfo item){
        String TradeType="";
        
        switch(Integer.parseInt(item.getTrade_type())){
        // Codes 1 and 2 are prepaid-card payments, with and without a discount.
        case 1:
            TradeType = "预付卡支付（打折）";
            break;
        case 2:
            TradeType = "预付卡支付（不打折）";
            break;
        case 3:
            TradeType = "折扣验证";
            break;
        // Code 4 is a recharge, refined by sub type into POS, counter or online recharge; any
        // other sub type falls back to the plain recharge label.
        case 4:
            switch(item.getTrade_sub_type()){
            case 1:
                TradeType = "POS机充值";
                break;
            case 2:
                TradeType = "柜台充值";
                break;
            case 3:
                TradeType = "在线充值";
                break;
            default:
                TradeType = "充值";
            }
            break;
        // Codes 5, 6 and 7 are a reversal, a payment cancellation and a payment return.
        case 5:
            TradeType = "冲正";
            break;
        case 6:
            TradeType = "支付撤销";
            break;
        case 7:
            TradeType = "支付退货";
            break;
        // Unknown codes leave TradeType as "", so the type view shows an empty string.
        default:
                break;  
         }
         return  TradeType;     
    }
}
