/*
 * Holds a member's bank card list reply as Gson maps it: a return code, a count and the cards,
 * each carrying only a card id; the accessors just read and write the fields.
 */
package com.melsadex.join.minibay.jsondata;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 会员银行卡列表
 */
public class BankListInfo {

	@Expose
	private int ret; // 返回码
	@Expose
	private int total; // 总数
	/**
	 * Stays null when the reply has no list field, and total is kept as sent without being checked
	 * against list.size().
	 */
	@Expose
	private List<Bankcard> list; // 银行卡列表

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Bankcard> getList() {
		return list;
	}

	public void setList(List<Bankcard> list) {
		this.list = list;
	}

	// 银行卡
	public class Bankcard {
		@Expose
		private String bank_card_id; // 银行卡号

		public String getBank_card_id() {
			return bank_card_id;
		}

		public void setBank_card_id(String bank_card_id) {
			this.bank_card_id = bank_card_id;
		}

	}
}
