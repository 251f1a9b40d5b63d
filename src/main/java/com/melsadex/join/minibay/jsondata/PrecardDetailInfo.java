/*
 * Gson data holder for the electronic card detail reply: a ret code and message, a total and a
 * list of Precard entries. Each entry describes one card with its merchant, status, freeze data,
 * money amounts and point counters. Every field is @Expose-marked and keyed by its own name.
 * Getters and setters pass values through unchanged, and keys the reply lacks leave 0, 0.0 or
 * null.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 电子卡详情
 */
public class PrecardDetailInfo {

	/**
	 * The same ret and ret_msg pair as the other reply holders in this package.
	 */
	@Expose
	private int ret; // 返回码
	@Expose
	private String ret_msg; // 返回信息
	@Expose
	private int total; // 总数
	/**
	 * Null when the reply has no list key; total is a separate key and is not checked against the
	 * list's size.
	 */
	@Expose
	private List<Precard> list; // 返回列表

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

	public List<Precard> getList() {
		return list;
	}

	public void setList(List<Precard> list) {
		this.list = list;
	}

	/**
	 * One entry of list: flags, bin and point counters are ints, money fields are doubles, and
	 * identifiers, status and times are strings.
	 */
	public class Precard {
		/**
		 * Kept as the int the server sends, not converted to a boolean.
		 */
		@Expose
		private int pwd_set_flag; // 是否设置密码
		@Expose
		private String freeze_time; // 冻结时间
		/**
		 * Text like freeze_time, so any date or duration arithmetic needs parsing by the caller
		 * first.
		 */
		@Expose
		private String freeze_duration; // 冻结时长
		@Expose
		private String status; // 电子卡状态
		@Expose
		private String merchant_no; // 商家ID
		@Expose
		private String merchant_name; // 商家名称
		@Expose
		private String merchant_online_id; // 商家在线ID
		@Expose
		private String merchant_no_card_pay_id; // 商家无卡支付ID
		/**
		 * A String, while card_bin just below is parsed as an int.
		 */
		@Expose
		private String card_id; // 电子卡号
		@Expose
		private int card_bin; // 电子卡bin
		@Expose
		private String card_type; // 电子卡类型
		/**
		 * The money fields are doubles, so sums of them carry binary rounding; for example, 0.1 +
		 * 0.2 yields 0.30000000000000004.
		 */
		@Expose
		private double total_recharge; // 充值总额
		@Expose
		private double total_consump_amount; // 消费总额
		/**
		 * Remaining and accumulated counts come as separate keys; nothing here derives one from
		 * the other.
		 */
		@Expose
		private int rest_minipay_points; // 微贴赠点余额
		@Expose
		private int total_minipay_points; // 累计微贴赠点
		@Expose
		private int rest_merchant_points; // 商家赠点余额
		@Expose
		private int total_merchant_points; // 累计商家赠点
		/**
		 * balance, cash_account and virtual_account are three independent keys; balance is not
		 * computed from the two accounts here.
		 */
		@Expose
		private double balance; // 电子卡余额
		@Expose
		private double cash_account; // 现金账户
		@Expose
		private double virtual_account; // 虚拟账户

		public int getPwd_set_flag() {
			return pwd_set_flag;
		}

		public void setPwd_set_flag(int pwd_set_flag) {
			this.pwd_set_flag = pwd_set_flag;
		}

		public String getFreeze_time() {
			return freeze_time;
		}

		public void setFreeze_time(String freeze_time) {
			this.freeze_time = freeze_time;
		}

		public String getFreeze_duration() {
			return freeze_duration;
		}

		public void setFreeze_duration(String freeze_duration) {
			this.freeze_duration = freeze_duration;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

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

		public String getMerchant_online_id() {
			return merchant_online_id;
		}

		public void setMerchant_online_id(String merchant_online_id) {
			this.merchant_online_id = merchant_online_id;
		}

		public String getMerchant_no_card_pay_id() {
			return merchant_no_card_pay_id;
		}

		public void setMerchant_no_card_pay_id(String merchant_no_card_pay_id) {
			this.merchant_no_card_pay_id = merchant_no_card_pay_id;
		}

		public String getCard_id() {
			return card_id;
		}

		public void setCard_id(String card_id) {
			this.card_id = card_id;
		}

		public int getCard_bin() {
			return card_bin;
		}

		public void setCard_bin(int card_bin) {
			this.card_bin = card_bin;
		}

		public String getCard_type() {
			return card_type;
		}

		public void setCard_type(String card_type) {
			this.card_type = card_type;
		}

		public double getTotal_recharge() {
			return total_recharge;
		}

		public void setTotal_recharge(double total_recharge) {
			this.total_recharge = total_recharge;
		}

		public double getTotal_consump_amount() {
			return total_consump_amount;
		}

		public void setTotal_consump_amount(double total_consump_amount) {
			this.total_consump_amount = total_consump_amount;
		}

		public int getRest_minipay_points() {
			return rest_minipay_points;
		}

		public void setRest_minipay_points(int rest_minipay_points) {
			this.rest_minipay_points = rest_minipay_points;
		}

		public int getTotal_minipay_points() {
			return total_minipay_points;
		}

		public void setTotal_minipay_points(int total_minipay_points) {
			this.total_minipay_points = total_minipay_points;
		}

		public int getRest_merchant_points() {
			return rest_merchant_points;
		}

		public void setRest_merchant_points(int rest_merchant_points) {
			this.rest_merchant_points = rest_merchant_points;
		}

		public int getTotal_merchant_points() {
			return total_merchant_points;
		}

		public void setTotal_merchant_points(int total_merchant_points) {
			this.total_merchant_points = total_merchant_points;
		}

		public double getBalance() {
			return balance;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}

		public double getCash_account() {
			return cash_account;
		}

		public void setCash_account(double cash_account) {
			this.cash_account = cash_account;
		}

		public double getVirtual_account() {
			return virtual_account;
		}

		public void setVirtual_account(double virtual_account) {
			this.virtual_account = virtual_account;
		}

	}
}
