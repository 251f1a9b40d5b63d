package com.melsadex.join.minibay.pay;

/**
 * 标准 Base64 编码，供 Sign 使用（交给 java.util.Base64 完成）
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
