/*
 * Holds the member info query reply as Gson fills it: the return code and message, identity and
 * contact details, member type, real-name status, sex and birthday. Each getter and setter only
 * copies its own field, so values such as codes and dates reach callers exactly as the reply sent
 * them.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

/**
 * 会员信息查询接口返回值
 */
public class PersonInfo {

	@Expose
	private int ret; // 返回码
	@Expose
	private String ret_msg; // 返回信息
	@Expose
	private int member_id; // 会员ID
	@Expose
	private String member_name; // 会员姓名
	@Expose
	private String cell_phone; // 手机号
	@Expose
	private String email; // 邮箱
	/**
	 * A numeric code passed through as-is; nothing in this class maps it to a document kind.
	 */
	@Expose
	private int id_type; // 证件类型
	@Expose
	private String id_no; // 证件号码
	@Expose
	private int member_type; // 会员类型
	/**
	 * An omitted field also reads 0, so a missing flag cannot be told apart from "not
	 * authenticated".
	 */
	@Expose
	private int authorized_flag; // 实名认证标志，0 表示未认证
	/**
	 * Values other than 1 or 2, including 0 when the field is missing, are kept unchanged.
	 */
	@Expose
	private int sex; // 性别 1 男 2 女
	/**
	 * Stored whole; a caller that wants only the date part takes substring(0, 10), which needs at
	 * least 10 characters.
	 */
	@Expose
	private String birthday; // 生日，前10位为yyyy-MM-dd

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

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getCell_phone() {
		return cell_phone;
	}

	public void setCell_phone(String cell_phone) {
		this.cell_phone = cell_phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getId_type() {
		return id_type;
	}

	public void setId_type(int id_type) {
		this.id_type = id_type;
	}

	public String getId_no() {
		return id_no;
	}

	public void setId_no(String id_no) {
		this.id_no = id_no;
	}

	public int getMember_type() {
		return member_type;
	}

	public void setMember_type(int member_type) {
		this.member_type = member_type;
	}

	public int getAuthorized_flag() {
		return authorized_flag;
	}

	public void setAuthorized_flag(int authorized_flag) {
		this.authorized_flag = authorized_flag;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
