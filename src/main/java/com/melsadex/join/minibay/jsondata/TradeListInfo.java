/*
 * Gson data holder for the trade flow reply. It holds a ret code and message, a total count,
 * accumulated platform and merchant points, a total amount, and a list of TradeInfo rows, one per
 * trade. Fields are spread through the class, but Gson matches them by name, not position. Keys
 * the reply lacks leave 0, 0.0 or null.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 交易流水详情
 */
public class TradeListInfo {

	@Expose
	private int ret; // 返回码
	@Expose
	private String ret_msg; // 返回信息
	@Expose
	private int total;
	/**
	 * These totals come from the reply; nothing here sums the rows' minipay_points or
	 * merchant_points into them.
	 */
	@Expose
	private int total_minipay_points;	//累计微贴
	@Expose
	private int total_merchant_points;	//累计商赠
	
	public int getTotal_minipay_points() {
		return total_minipay_points;
	}

	public void setTotal_minipay_points(int total_minipay_points) {
		this.total_minipay_points = total_minipay_points;
	}

	public int getTotal_merchant_points() {
		return total_merchant_points;
	}

	public void setTotal_merchant_points(int total_merchant_points) {
		this.total_merchant_points = total_merchant_points;
	}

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

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Declared after the accessors, which has no effect on parsing. Null when the key is absent.
	 */
	@Expose
	private List<TradeInfo> list;

	public List<TradeInfo> getList() {
		return list;
	}

	public void setList(List<TradeInfo> list) {
		this.list = list;
	}

	/**
	 * Server total, not computed from the rows' amount values.
	 */
	@Expose
	private double total_amount;	//交易总金额

	public double getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(double total_amount) {
		this.total_amount = total_amount;
	}

	/**
	 * One row of list. Unlike CommissionInfo in PerRebateInfo, its trade_type is an int, not text.
	 */
	public class TradeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		private String merchant_no; // 商家ID
		@Expose
		private String merchant_name; // 商家名称
		@Expose
		private String merchant_type; // 商家类型
		/**
		 * An int like trade_flow_of_bank in RechargeInfo, so a value outside the 32-bit range
		 * fails to parse.
		 */
		@Expose
		private int trade_flow_of_bank; // 交易内部流水号
		@Expose
		private String card_id; // 卡号
		@Expose
		private int trade_type; // 交易主类型
		@Expose
		private int trade_sub_type; // 交易子类型
		@Expose
		private String trade_place; // 交易渠道
		@Expose
		private String trade_time; // 发生时间
		/**
		 * A double, so adding rows' amounts together carries binary rounding, unlike the
		 * server-sent total_amount.
		 */
		@Expose
		private double amount; // 交易金额
		@Expose
		private int minipay_points; // 微贴赠点数量
		@Expose
		private int merchant_points; // 商家赠点数量

		public String getMerchant_no() {
			return merchant_no;
		}

		public void setMerchant_no(String merchant_no) {
			this.merchant_no = merchant_no;
		}

		public String getMerchant_name() {
			return merchant_name;
		}

		public void setMerchant_name(String merchant_name) {
			this.merchant_name = merchant_name;
		}

		public String getMerchant_type() {
			return merchant_type;
		}

		public void setMerchant_type(String merchant_type) {
			this.merchant_type = merchant_type;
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

		public int getTrade_type() {
			return trade_type;
		}

		public void setTrade_type(int trade_type) {
			this.trade_type = trade_type;
		}

		public int getTrade_sub_type() {
			return trade_sub_type;
		}

		public void setTrade_sub_type(int trade_sub_type) {
			this.trade_sub_type = trade_sub_type;
		}

		public String getTrade_place() {
			return trade_place;
		}

		public void setTrade_place(String trade_place) {
			this.trade_place = trade_place;
		}

		public String getTrade_time() {
			return trade_time;
		}

		public void setTrade_time(String trade_time) {
			this.trade_time = trade_time;
		}

		public double getAmount() {
			return amount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		public int getMinipay_points() {
			return minipay_points;
		}

		public void setMinipay_points(int minipay_points) {
			this.minipay_points = minipay_points;
		}

		public int getMerchant_points() {
			return merchant_points;
		}

		public void setMerchant_points(int merchant_points) {
			this.merchant_points = merchant_points;
		}

	}
}
