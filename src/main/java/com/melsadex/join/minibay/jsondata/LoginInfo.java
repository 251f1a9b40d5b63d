/*
 * Holds the login reply as Gson fills it: the return code and message, the access token, the
 * member's id, name and type, whether the initial password has been changed, and four role flags.
 * Every accessor only reads or writes its own field, so nothing here interprets or checks a value.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

/**
 * 登录接口返回值
 */
public class LoginInfo {

	/**
	 * Int fields the reply leaves out keep Java's default of 0, and String fields stay null.
	 */
	@Expose
	private int ret; // 返回码
	@Expose
	private String ret_msg; // 返回信息
	@Expose
	private String access_token; // 访问令牌
	@Expose
	private String member_name; // 会员姓名
	@Expose
	private int member_id; // 会员ID
	@Expose
	private int member_type; // 会员类型 1 普通用户 2 商户
	/**
	 * Because an omitted field also reads 0, a reply without first_login_flag looks the same as
	 * one reporting the password unchanged.
	 */
	@Expose
	private int first_login_flag; // 是否已修改初始登录密码，0 表示未修改
	/**
	 * The four role flags are separate ints, stored as sent and not derived from member_type or
	 * from each other.
	 */
	@Expose
	private int project_manager_flag; // 项目经理
	@Expose
	private int project_executive_flag; // 项目专员
	@Expose
	private int market_manager_flag; // 市场经理
	@Expose
	private int market_executive_flag; // 市场专员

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

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public int getMember_type() {
		return member_type;
	}

	public void setMember_type(int member_type) {
		this.member_type = member_type;
	}

	public int getFirst_login_flag() {
		return first_login_flag;
	}

	public void setFirst_login_flag(int first_login_flag) {
		this.first_login_flag = first_login_flag;
	}

	public int getProject_manager_flag() {
		return project_manager_flag;
	}

	public void setProject_manager_flag(int project_manager_flag) {
		this.project_manager_flag = project_manager_flag;
	}

	public int getProject_executive_flag() {
		return project_executive_flag;
	}

	public void setProject_executive_flag(int project_executive_flag) {
		this.project_executive_flag = project_executive_flag;
	}

	public int getMarket_manager_flag() {
		return market_manager_flag;
	}

	public void setMarket_manager_flag(int market_manager_flag) {
		this.market_manager_flag = market_manager_flag;
	}

	public int getMarket_executive_flag() {
		return market_executive_flag;
	}

	public void setMarket_executive_flag(int market_executive_flag) {
		this.market_executive_flag = market_executive_flag;
	}
}
