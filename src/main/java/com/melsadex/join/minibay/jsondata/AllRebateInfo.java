/*
 * Holds the commission summary reply and its list of linked merchants for Gson. The fields carry
 * @Expose, which matters when the Gson instance is built to exclude unannotated fields. There is
 * no @SerializedName, so each field name must match its JSON key exactly. The getters and setters
 * only read and write the fields.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 返佣汇总接口返回值（关联商家列表）
 */
public class AllRebateInfo {

	@Expose
	private int ret;
	@Expose
	private String ret_msg;
	/**
	 * A key missing from the reply leaves this and the other numeric fields at 0.
	 */
	@Expose
	private double monthly_commission; // 本月返佣金额
	@Expose
	private double total_commission; // 总返佣金额
	/**
	 * Read from its own key, not counted from list, so it can differ from list.size().
	 */
	@Expose
	private int total; // 总数
	/**
	 * Stays null when the key is absent or null, so callers must check before iterating.
	 */
	@Expose
	private List<RebateInfo> list; // 关联商家返佣列表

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

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<RebateInfo> getList() {
		return list;
	}

	public void setList(List<RebateInfo> list) {
		this.list = list;
	}

	// 关联商家返佣
	public class RebateInfo {
		@Expose
		private String merchant_name; // 商家名称
		@Expose
		private String merchant_no; // 商家编号
		/**
		 * Kept as a double like the totals above, with no rounding here.
		 */
		@Expose
		private double role_user_commission; // 该用户获得的佣金
		/**
		 * Kept as the raw string from the reply, with no date parsing in this class.
		 */
		@Expose
		private String bind_time; // 绑定时间

		public String getMerchant_name() {
			return merchant_name;
		}

		public void setMerchant_name(String merchant_name) {
			this.merchant_name = merchant_name;
		}

		public String getMerchant_no() {
			return merchant_no;
		}

		public void setMerchant_no(String merchant_no) {
			this.merchant_no = merchant_no;
		}

		public double getRole_user_commission() {
			return role_user_commission;
		}

		public void setRole_user_commission(double role_user_commission) {
			this.role_user_commission = role_user_commission;
		}

		public String getBind_time() {
			return bind_time;
		}

		public void setBind_time(String bind_time) {
			this.bind_time = bind_time;
		}

	}
}
