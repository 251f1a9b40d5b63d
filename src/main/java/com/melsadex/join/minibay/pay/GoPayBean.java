/*
 * Carries the parameters of one payment gateway order as plain strings; a caller sets each one
 * before the bean is used and reads them back through the getters. No field has a default, so
 * every value is null until its setter runs, and no accessor converts, trims or checks anything.
 */
package com.melsadex.join.minibay.pay;

/**
 * 支付网关订单参数，属性名即网关的参数名（OrdAmt 以分为单位）
 */
public class GoPayBean {

	private String MerId;
	private String OrdId;
	/**
	 * Kept as text in cents, so 12.50 yuan must be passed as "1250"; the bean does no conversion
	 * from yuan.
	 */
	private String OrdAmt;
	private String CuryId;
	private String Version;
	private String BgRetUrl;
	private String GateId;
	private String OrdDesc;
	/**
	 * Param1 to Param5 are stored and returned unchanged; the bean gives them no meaning.
	 */
	private String Param1;
	private String Param2;
	private String Param3;
	private String Param4;
	private String Param5;
	/**
	 * ShareType and ShareData are kept as given, with nothing here tying one to the other.
	 */
	private String ShareType;
	private String ShareData;

	public String getMerId() {
		return MerId;
	}

	/**
	 * Setters take lower-camel parameter names and write the capitalised fields through this.
	 */
	public void setMerId(String merId) {
		this.MerId = merId;
	}

	public String getOrdId() {
		return OrdId;
	}

	public void setOrdId(String ordId) {
		this.OrdId = ordId;
	}

	public String getOrdAmt() {
		return OrdAmt;
	}

	public void setOrdAmt(String ordAmt) {
		this.OrdAmt = ordAmt;
	}

	public String getCuryId() {
		return CuryId;
	}

	public void setCuryId(String curyId) {
		this.CuryId = curyId;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		this.Version = version;
	}

	public String getBgRetUrl() {
		return BgRetUrl;
	}

	public void setBgRetUrl(String bgRetUrl) {
		this.BgRetUrl = bgRetUrl;
	}

	public String getGateId() {
		return GateId;
	}

	public void setGateId(String gateId) {
		this.GateId = gateId;
	}

	public String getOrdDesc() {
		return OrdDesc;
	}

	public void setOrdDesc(String ordDesc) {
		this.OrdDesc = ordDesc;
	}

	public String getParam1() {
		return Param1;
	}

	public void setParam1(String param1) {
		this.Param1 = param1;
	}

	public String getParam2() {
		return Param2;
	}

	public void setParam2(String param2) {
		this.Param2 = param2;
	}

	public String getParam3() {
		return Param3;
	}

	public void setParam3(String param3) {
		this.Param3 = param3;
	}

	public String getParam4() {
		return Param4;
	}

	public void setParam4(String param4) {
		this.Param4 = param4;
	}

	public String getParam5() {
		return Param5;
	}

	public void setParam5(String param5) {
		this.Param5 = param5;
	}

	public String getShareType() {
		return ShareType;
	}

	public void setShareType(String shareType) {
		this.ShareType = shareType;
	}

	public String getShareData() {
		return ShareData;
	}

	public void setShareData(String shareData) {
		this.ShareData = shareData;
	}
}
