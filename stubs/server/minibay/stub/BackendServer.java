// Stand-in for the MiniBay backend, the valbedor payment gateway and the SMS gateway: the HTTP server, its test API and main.
package minibay.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the MiniBay backend (https://203.0.113.10:12690/app/...), the valbedor payment gateway
 * (/cpeduinterface/...) and the SMS gateway, in one plain JDK HTTPS server on 127.0.0.1. Its certificate is
 * self-signed for 127.0.0.1, made once per JVM by the JDK's keytool, and the JVM that starts the stand-in
 * trusts it as its default (SSLContext and HttpsURLConnection), as a device trusts the backend's certificate.
 * State is held in memory, seeded from stubs/server/minibay-data.json; see AppApi and Gateway.
 *
 * <p>Run: {@code java -cp <classes>:<gson jar> minibay.stub.BackendServer [--port 12690] [--version-code N] [--data PATH]}.
 * In tests: {@code BackendServer.start(0)}, then point minibay.server and minibay.pay_server at getBaseUrl().
 *
 * <p>Test accounts (the data file keeps only the hashes: login passwords getMD5(pw, 0), card and bank passwords getMD5(pw, 1)):
 * <pre>
 * member  cellphone    password  type  name  flags
 * 10001   13800138001  zw123456  1     张伟   authorized 1, id 110105198803151232, email zhangwei@example.com; cards, bank cards, trades
 * 10002   13800138002  ln123456  1     ""    authorized 0, no id, no card at all (query_consumption: 14044), no bank card
 * 10003   13700137001  cj123456  1     陈静   authorized 1, id 310104199207224525; cards for the partner's card manager
 * 20001   13900139001  wq123456  2     王强   partner, first_login_flag 1, project_manager 1, market_executive 1;
 *                                           25 related merchants M20001..M20025 (roles 5 and 8), commissions
 * 20002   13900139002  zm123456  2     赵敏   partner, first_login_flag 0, project_executive 1;
 *                                           2 related merchants M10001, M10002 (role 6)
 *
 * prepaid card      status  cvv  pay password          query pw  pwd_set  owner        merchant
 * 6225880000000011  1       123  135790                246810    1        10001 张伟    M10001 味多美蛋糕（朝阳店）
 * 6225880000000029  1       456  888888 (initial)      -         0        10001 张伟    M10002 真功夫餐厅
 * 6225880000000037  2       789  112233                -         1        10001 张伟    M10003 屈臣氏个人护理
 * 6225880000000045  6       321  445566                -         1        10001 张伟    M10004 万达影城
 * 6225880000000052  7       234  700007 (initial)      -         0        free         M10001
 * 6225880000000060  0       345  600060 (initial)      -         0        free         M10002 (not issued: active gives 11258)
 * 6225880000000078  7       567  707070 (initial)      -         0        free         M10005 良品铺子网店
 * 6225880000000086  7       612  868686 (initial)      -         0        10003 陈静    M10003 (bound, not active: 11254 for others)
 * 6225880000000094  1       678  909090                -         1        10003 陈静    M10001
 * 6225880000000102  2       890  102102                -         1        10003 陈静    M10004
 * 6225880000000110  6       901  110110                -         1        10003 陈静    M10005
 * Status: 0 not issued, 7 issued and not active (0 and 7 are bindable; binding or activating sets 1),
 * 1 normal, 2 frozen, 6 reported lost. Holder of bound cards: the owner's name, id type 1 and id number above.
 *
 * bank card            owner  bank          password
 * 6222020200112233445  10001  中国工商银行  147258
 * 6217000010012345678  10001  中国建设银行  369258
 * 6228480010987654321  10003  中国农业银行  258369
 * </pre>
 * Trades of 10001's cards fall in this month and the 5 before, 10003's only in the 5 before (times relative to now). Verification
 * codes: 4 digits, valid 10 minutes, one per (cellphone or email, verifytype) per 60 s; read them with getCode or
 * getLastSms. Ret codes: 10022 bad token, 10030 bad parameter, 10212 too frequent, 10233 no code requested,
 * 10235 wrong or expired code, 11200 no card, 11202 cvv mismatch, 11234 already active, 11253 old password wrong,
 * 11254 bound to another member, 11255 not the member's card, 11256 not bindable, 11257 holder details differ,
 * 11258 not issued, 11260 wrong status for the operation, 11270 not a related merchant, 14001 wrong password,
 * 14002 no such member, 14003 cellphone or email taken, 14021 password change failed, 14029 recharge failed,
 * 14030 old cellphone wrong, 14032 code missing, 14044 no card bound, 14050 bank card taken, 10023 not a partner.
 */
public final class BackendServer {

	static final String DEFAULT_DATA = "stubs/server/minibay-data.json";

	/** A verification code and when it was issued. */
	static final class Code {
		final String code;
		final long issuedAt;

		Code(String code, long issuedAt) {
			this.code = code;
			this.issuedAt = issuedAt;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static final String STORE_PASS = "minibay-stub";

	private final HttpsServer http;
	private final ExecutorService executor;
	private final Path dataPath;
	private final Integer startVersionCode;
	final Gateway gateway = new Gateway();
	private final AppApi api = new AppApi(this);

	StubData data;
	Integer versionCode;
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, Code> codes = new HashMap<>();
	private final List<String> sms = new ArrayList<>();
	private final Map<String, Integer> failing = new HashMap<>();
	private CountDownLatch hold = new CountDownLatch(0);
	private String heldPath;

	private BackendServer(int port, Path dataPath, Integer versionCode) throws IOException {
		this.dataPath = dataPath;
		this.startVersionCode = versionCode;
		this.versionCode = versionCode;
		this.data = StubData.load(dataPath);
		http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "minibay-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** The stand-in's TLS context, made default for this JVM; its keystore is made once and kept in minibay.stub.keystore. */
	private static SSLContext tls() throws IOException {
		try {
			String path = System.getProperty("minibay.stub.keystore");
			if (path == null) {
				File store = File.createTempFile("minibay-stub", ".p12");
				store.delete();
				store.deleteOnExit();
				Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
						"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
						"-keystore", store.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS).inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed: " + keytool.exitValue());
				}
				path = store.getPath();
				System.setProperty("minibay.stub.keystore", path);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(path)) {
				ks.load(in, STORE_PASS.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASS.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			SSLContext.setDefault(ctx);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	/** Starts a stand-in on 127.0.0.1 (port 0 = a free port) with the default data file. */
	public static BackendServer start(int port) {
		return start(port, DEFAULT_DATA);
	}

	/** Starts a stand-in on 127.0.0.1 (port 0 = a free port) seeded from the given data file. */
	public static BackendServer start(int port, String dataPath) {
		return start(port, dataPath, null);
	}

	private static BackendServer start(int port, String dataPath, Integer versionCode) {
		try {
			return new BackendServer(port, Paths.get(dataPath), versionCode);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "https://127.0.0.1:PORT/", the value for minibay.server and minibay.pay_server. */
	public String getBaseUrl() {
		return "https://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Reloads the data file and forgets tokens, codes, SMS, orders and the 60 s throttle. */
	public synchronized void reset() {
		data = StubData.load(dataPath);
		tokens.clear();
		codes.clear();
		sms.clear();
		gateway.clear();
		versionCode = startVersionCode;
		failing.clear();
		release();
	}

	/** Answers every request to path (e.g. "/app/member/report") with this HTTP error status, until reset. */
	public synchronized void failPath(String path, int status) {
		failing.put(path, status);
	}

	/** Holds the replies to path (a slow backend) until release() or reset. */
	public synchronized void holdPath(String path) {
		heldPath = path;
		hold = new CountDownLatch(1);
	}

	/** Lets held replies go. */
	public synchronized void release() {
		heldPath = null;
		hold.countDown();
	}

	/** The text of the last SMS (or e-mail) the stand-in would have sent, or null. */
	public synchronized String getLastSms() {
		return sms.isEmpty() ? null : sms.get(sms.size() - 1);
	}

	/** The current code for (cellphone or email, verifytype), or null. */
	public synchronized String getCode(String target, int verifytype) {
		Code c = codes.get(AppApi.codeKey(target, verifytype));
		return c == null ? null : c.code;
	}

	/** Marks a gateway order paid (PayStat 1001) and posts it to its BgRetUrl, as a gateway does; only tests do this. */
	public void markPaid(String ordId) {
		Gateway.Order o;
		synchronized (this) {
			o = gateway.markPaid(ordId);
		}
		Gateway.notifyPaid(o);
	}

	/** The OrdId of the last order OrderGet.do accepted, or null. */
	public synchronized String getLastOrdId() {
		return gateway.lastOrdId;
	}

	/** The version_code app/check_version answers from now on. */
	public synchronized void setVersionCode(int code) {
		versionCode = code;
	}

	/** A copy of the member with this cellphone (the data file's keys, e.g. pwd, first_login_flag), or null. */
	public synchronized JsonObject getMember(String cellphone) {
		StubData.Member m = data.memberByPhone(cellphone);
		return m == null ? null : GSON.toJsonTree(m).getAsJsonObject();
	}

	/** A copy of the prepaid card (status, owner, pay_pwd, pwd_set_flag, balance, ...), or null. */
	public synchronized JsonObject getCard(String cardId) {
		StubData.Card c = data.card(cardId);
		return c == null ? null : GSON.toJsonTree(c).getAsJsonObject();
	}

	/** The SMS gateway's stand-in: prints the message and keeps it for getLastSms. */
	void sendSms(String target, boolean email, String text) {
		sms.add(text);
		System.out.println("MiniBay stub " + (email ? "e-mail" : "SMS") + " to " + target + ": " + text);
	}

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		CountDownLatch held;
		Integer failure;
		synchronized (this) {
			held = path.equals(heldPath) ? hold : null;
			failure = failing.get(path);
		}
		if (held != null) {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (failure != null) {
			System.out.println("MiniBay stub " + path + " -> HTTP " + failure);
			ex.sendResponseHeaders(failure, -1);
			ex.close();
			return;
		}
		int status = 200;
		String type = "application/json; charset=UTF-8";
		String body;
		Map<String, String> params = null;
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			params = params(ex.getRequestURI().getRawQuery(), text);
		} catch (IllegalArgumentException e) {
			status = 400;
		}
		try {
			if (params == null) {
				body = GSON.toJson(AppApi.err(10030, "请求格式错误"));
			} else if (path.startsWith("/cpeduinterface/")) {
				Gateway.Reply reply;
				String host = ex.getRequestHeaders().getFirst("Host");
				synchronized (this) {
					reply = gateway.handle(path.substring("/cpeduinterface/".length()), params,
							host == null ? "127.0.0.1:" + getPort() : host);
				}
				if (reply == null) {
					status = 404;
					type = "text/html; charset=UTF-8";
					body = "<html><body>404 Not Found</body></html>";
				} else {
					status = reply.status();
					type = reply.contentType();
					body = reply.body();
				}
			} else {
				JsonObject reply = null;
				if (path.startsWith("/app/")) {
					synchronized (this) {
						reply = api.handle(path.substring("/app/".length()), params);
					}
				}
				if (reply == null) {
					status = 404;
					reply = AppApi.err(10404, "接口不存在");
				}
				body = GSON.toJson(reply);
				System.out.println("MiniBay stub " + path + " -> ret " + reply.get("ret"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = GSON.toJson(AppApi.err(10500, "服务器内部错误"));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Query string plus body: a body starting with '{' is JSON (every value as a string), anything else a UTF-8 form. */
	static Map<String, String> params(String rawQuery, String body) {
		Map<String, String> p = new LinkedHashMap<>();
		form(rawQuery, p);
		String trimmed = body.trim();
		if (trimmed.startsWith("{")) {
			JsonObject o;
			try {
				o = JsonParser.parseString(trimmed).getAsJsonObject();
			} catch (JsonParseException | IllegalStateException e) {
				throw new IllegalArgumentException("bad JSON body", e);
			}
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				JsonElement v = e.getValue();
				if (v.isJsonPrimitive()) {
					p.put(e.getKey(), v.getAsString());
				} else if (!v.isJsonNull()) {
					p.put(e.getKey(), v.toString());
				}
			}
		} else {
			form(trimmed, p);
		}
		return p;
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Flags: --port N (default 12690), --version-code N, --data PATH (default stubs/server/minibay-data.json). */
	public static void main(String[] args) throws InterruptedException {
		int port = 12690;
		Integer version = null;
		String dataPath = DEFAULT_DATA;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--port":
				port = Integer.parseInt(args[++i]);
				break;
			case "--version-code":
				version = Integer.parseInt(args[++i]);
				break;
			case "--data":
				dataPath = args[++i];
				break;
			default:
				System.err.println("usage: BackendServer [--port N] [--version-code N] [--data PATH]");
				System.exit(2);
			}
		}
		BackendServer server = start(port, dataPath, version);
		System.out.println("MiniBay backend stand-in listening on " + server.getBaseUrl());
		new CountDownLatch(1).await();
	}
}
