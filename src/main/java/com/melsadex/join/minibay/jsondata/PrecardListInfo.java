/*
 * Holds a member's prepaid card list reply as Gson fills it: a return code and the cards, each
 * carrying only its card id.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 会员预付卡列表
 */
public class PrecardListInfo {

	@Expose
	private int ret; // 返回码
	/**
	 * Stays null when the reply has no list field, so callers check before iterating.
	 */
	@Expose
	private List<Precard> list; // 预付卡列表

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public List<Precard> getList() {
		return list;
	}

	public void setList(List<Precard> list) {
		this.list = list;
	}

	// 预付卡
	public class Precard {
		@Expose
		private String prepaid_card_id; // 预付卡号

		public String getPrepaid_card_id() {
			return prepaid_card_id;
		}

		public void setPrepaid_card_id(String prepaid_card_id) {
			this.prepaid_card_id = prepaid_card_id;
		}

	}
}
