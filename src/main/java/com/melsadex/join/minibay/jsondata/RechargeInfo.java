/*
 * Gson data holder for a recharge reply: the ret code and message plus one recharge record with
 * time, amount, card, merchant, channel and bank flow number. Fields are keyed by name and read
 * and written through plain accessors.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

/**
 * 充值接口返回值
 */
public class RechargeInfo{
	@Expose
	private int ret;
	@Expose
	private String ret_msg;
	@Expose
	private String recharge_time;	//充值时间
	/**
	 * A double amount, while recharge_time and channel_type stay as text.
	 */
	@Expose
	private double recharge;		//充值金额
	@Expose
	private String card_id;			//卡号
	@Expose
	private String merchant_name;	//商家名称
	@Expose
	private String channel_type;	//充值渠道类型
	/**
	 * Read as a JSON number into an int, so a value outside the 32-bit range fails to parse.
	 */
	@Expose
	private int trade_flow_of_bank;	//交易流水号
	
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public String getRet_msg() {
		return ret_msg;
	}
	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}
	public int getTrade_flow_of_bank() {
		return trade_flow_of_bank;
	}
	public void setTrade_flow_of_bank(int trade_flow_of_bank) {
		this.trade_flow_of_bank = trade_flow_of_bank;
	}
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getChannel_type() {
		return channel_type;
	}
	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}
	public double getRecharge() {
		return recharge;
	}
	public void setRecharge(double recharge) {
		this.recharge = recharge;
	}
	public String getRecharge_time() {
		return recharge_time;
	}
	public void setRecharge_time(String recharge_time) {
		this.recharge_time = recharge_time;
	}


	
}
