/*
 * Gson data holder for the rebate summary reply. It carries a ret code and message, monthly and
 * total commission figures, a count, and two nested lists: one of per-trade commission rows and
 * one of roles. The @Expose marks matter when the Gson instance excludes unmarked fields.
 * Accessors pass values through without checks, so absent keys keep Java defaults of 0, 0.0 or
 * null.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 返佣汇总接口返回值
 */
public class PerRebateInfo {
	@Expose
	private int ret;
	@Expose
	private String ret_msg;
	/**
	 * Null, not empty, when the reply has no such key, so check before iterating.
	 */
	@Expose
	private List<CommissionInfo> commission_list; // 返佣列表结合
	@Expose
	private double monthly_commission;	//返佣金额
	@Expose
	private double total_commission;	//总返佣金额
	@Expose
	private List<RoleInfo> role_list;	//返佣身份列表
	/**
	 * Sent as its own key and not derived from the size of commission_list.
	 */
	@Expose
	private int total; //总数
	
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

	public List<CommissionInfo> getCommission_list() {
		return commission_list;
	}

	public void setCommission_list(List<CommissionInfo> list) {
		this.commission_list = list;
	}

	public double getMonthly_commission() {
		return monthly_commission;
	}

	public void setMonthly_commission(double monthly_commission) {
		this.monthly_commission = monthly_commission;
	}

	
	public double getTotal_commission() {
		return total_commission;
	}

	public void setTotal_commission(double total_commission) {
		this.total_commission = total_commission;
	}

	public List<RoleInfo> getRole_list() {
		return role_list;
	}

	public void setRole_list(List<RoleInfo> role_list) {
		this.role_list = role_list;
	}

	
	//返佣列表
	public class CommissionInfo implements Serializable {

		/**
		 * Fixed id for Java serialization of a row, independent of later field changes.
		 */
		private static final long serialVersionUID = 1L;

		@Expose
		private String merchant_name; //商家名称
		
		@Expose
		private String trade_time;   //交易时间
		
		@Expose
		private String trade_type; //返佣类型
		
		@Expose
		private int trade_sub_type; //返佣小类型
		
		@Expose
		private double trade_money; //交易金额
		
		@Expose
		private String commission_ratio; //返佣率
		
		@Expose
		private double role_commission; //该角色获得的佣金

		public String getMerchant_name() {
			return merchant_name;
		}

		public void setMerchant_name(String merchant_name) {
			this.merchant_name = merchant_name;
		}

		public String getTrade_time() {
			return trade_time;
		}

		public void setTrade_time(String trade_time) {
			this.trade_time = trade_time;
		}

		public String getTrade_type() {
			return trade_type;
		}

		public void setTrade_type(String trade_type) {
			this.trade_type = trade_type;
		}

		
		public int getTrade_sub_type() {
			return trade_sub_type;
		}

		public void setTrade_sub_type(int trade_sub_type) {
			this.trade_sub_type = trade_sub_type;
		}

		public double getTrade_money() {
			return trade_money;
		}

		public void setTrade_money(double trade_money) {
			this.trade_money = trade_money;
		}

		public String getCommission_ratio() {
			return commission_ratio;
		}

		public void setCommission_ratio(String commission_ratio) {
			this.commission_ratio = commission_ratio;
		}

		public double getRole_commission() {
			return role_commission;
		}

		public void setRole_commission(double role_commission) {
			this.role_commission = role_commission;
		}
		
		
	}

	//返佣身份列表
	public class RoleInfo {
		
		/**
		 * The only field of a role entry; role_list holds these.
		 */
		@Expose
		private int role_type;//用户角色

		public int getRole_type() {
			return role_type;
		}

		public void setRole_type(int role_type) {
			this.role_type = role_type;
		}
		
		
	}
}
