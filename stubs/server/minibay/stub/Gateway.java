// Stand-in for the valbedor payment gateway (the /cpeduinterface/ paths) and the backend's signing key.
package minibay.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the valbedor payment gateway (billing service) under /cpeduinterface/: OrderGet.do,
 * PayGetCPPg.do and QueryGet.do, plus the RSA key behind app/private_key_signature. Orders stay unpaid
 * (PayStat 1111) until a test calls BackendServer.markPaid, which then posts the order to its BgRetUrl.
 */
final class Gateway {

	static final String[] ORDER_FIELDS = { "MerId", "OrdId", "OrdAmt", "CuryId", "Version", "BgRetUrl", "GateId",
			"OrdDesc", "Param1", "Param2", "Param3", "Param4", "Param5", "ShareType", "ShareData" };
	static final DateTimeFormatter PAY_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/** An order as OrderGet.do received it, with its payment state and whether member/recharge credited it. */
	static final class Order {
		final Map<String, String> fields = new LinkedHashMap<>();
		String payStat = "1111";
		String payTime;
		boolean credited;
		int tradeFlow;
		String rechargeTime;
		double recharge;
	}

	/** Status, content type and body of a gateway reply. */
	record Reply(int status, String contentType, String body) {
	}

	private final KeyPair keys;
	final Map<String, Order> orders = new HashMap<>();
	String lastOrdId;

	Gateway() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			keys = g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	void clear() {
		orders.clear();
		lastOrdId = null;
	}

	/** SHA1withRSA over the UTF-8 text with the server's own key, as 256 lower-case hex chars. */
	String sign(String text) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(keys.getPrivate());
			s.update(text.getBytes(StandardCharsets.UTF_8));
			byte[] sig = s.sign();
			StringBuilder sb = new StringBuilder();
			for (byte b : sig) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	boolean verify(String text, String hex) {
		if (hex == null || hex.length() != 256) {
			return false;
		}
		try {
			byte[] sig = new byte[128];
			for (int i = 0; i < 128; i++) {
				sig[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(keys.getPublic());
			s.update(text.getBytes(StandardCharsets.UTF_8));
			return s.verify(sig);
		} catch (NumberFormatException | GeneralSecurityException e) {
			return false;
		}
	}

	Order markPaid(String ordId) {
		Order o = orders.get(ordId);
		if (o == null) {
			throw new IllegalArgumentException("no such order: " + ordId);
		}
		o.payStat = "1001";
		o.payTime = PAY_TIME.format(LocalDateTime.now());
		return o;
	}

	/** What a gateway does once an order is paid: posts the order's fields, as a form, to the order's BgRetUrl. */
	static void notifyPaid(Order o) {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> f : o.fields.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(f.getKey()).append('=')
					.append(URLEncoder.encode(f.getValue(), StandardCharsets.UTF_8));
		}
		String url = o.fields.get("BgRetUrl");
		try {
			HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
			System.out.println("MiniPay stub notified " + url + ": " + r.body());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/** Answers one gateway path (the part after /cpeduinterface/); host is the Host the client used. */
	Reply handle(String name, Map<String, String> p, String host) {
		switch (name) {
		case "OrderGet.do":
			return orderGet(p, host);
		case "PayGetCPPg.do":
			return payPage(p);
		case "QueryGet.do":
			return queryGet(p);
		default:
			return null;
		}
	}

	private Reply orderGet(Map<String, String> p, String host) {
		StringBuilder text = new StringBuilder();
		for (String f : ORDER_FIELDS) {
			text.append(p.getOrDefault(f, ""));
		}
		String ordId = p.getOrDefault("OrdId", "");
		if (!verify(text.toString(), p.get("ChkValue"))) {
			return page("订单提交失败", "<p>签名验证失败（ChkValue）。</p>");
		}
		if (ordId.isEmpty()) {
			return page("订单提交失败", "<p>订单号为空。</p>");
		}
		if (orders.containsKey(ordId)) {
			return page("订单提交失败", "<p>订单号重复：" + esc(ordId) + "</p>");
		}
		Order o = new Order();
		for (String f : ORDER_FIELDS) {
			o.fields.put(f, p.getOrDefault(f, ""));
		}
		o.payTime = PAY_TIME.format(LocalDateTime.now());
		orders.put(ordId, o);
		lastOrdId = ordId;
		String amount;
		try {
			amount = String.format("%.2f", Integer.parseInt(o.fields.get("OrdAmt")) / 100.0);
		} catch (NumberFormatException e) {
			amount = esc(o.fields.get("OrdAmt")) + " 分";
		}
		String body = "<p>商户号：" + esc(o.fields.get("MerId")) + "</p>\n"
				+ "<p>订单号：" + esc(ordId) + "</p>\n"
				+ "<p>金额：￥" + amount + "</p>\n"
				+ "<form id=\"payForm\" method=\"post\" action=\"https://" + esc(host) + "/cpeduinterface/PayGetCPPg.do\">\n"
				+ "<input type=\"hidden\" name=\"MerId\" value=\"" + esc(o.fields.get("MerId")) + "\">\n"
				+ "<input type=\"hidden\" name=\"OrdId\" value=\"" + esc(ordId) + "\">\n"
				+ "<input type=\"submit\" value=\"确认支付\">\n"
				+ "</form>";
		return page("在线支付", body);
	}

	private Reply payPage(Map<String, String> p) {
		String ordId = p.getOrDefault("OrdId", "");
		Order o = orders.get(ordId);
		if (o == null) {
			return page("支付结果", "<p>订单不存在：" + esc(ordId) + "</p>");
		}
		String stat = "1001".equals(o.payStat) ? "支付成功" : "未支付";
		return page("支付结果", "<p>订单号：" + esc(ordId) + "</p>\n<p>支付状态：" + stat + "</p>\n<p>请返回应用查看充值结果。</p>");
	}

	private Reply queryGet(Map<String, String> p) {
		String merId = p.getOrDefault("MerId", "");
		String ordId = p.getOrDefault("OrdId", "");
		if (!verify(merId + ordId, p.get("ChkValue"))) {
			return text("ResponseCode=2&Message=签名验证失败");
		}
		Order o = orders.get(ordId);
		if (o == null || !o.fields.get("MerId").equals(merId)) {
			return text("ResponseCode=1&Message=订单不存在");
		}
		StringBuilder sb = new StringBuilder("ResponseCode=0");
		for (String f : new String[] { "MerId", "OrdId", "OrdAmt", "Param1", "Param2", "Param3", "Param4", "Param5" }) {
			sb.append('&').append(f).append('=').append(o.fields.get(f));
		}
		sb.append("&PayTime=").append(o.payTime);
		sb.append("&PayStat=").append(o.payStat);
		return text(sb.toString());
	}

	private static Reply text(String body) {
		return new Reply(200, "text/plain; charset=UTF-8", body);
	}

	private static Reply page(String title, String body) {
		return new Reply(200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>\n<body>\n<h3>"
				+ title + "（MiniPay 模拟网关）</h3>\n" + body + "\n</body></html>\n");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
