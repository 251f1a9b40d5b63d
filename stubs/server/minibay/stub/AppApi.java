// Stand-in for the MiniBay backend's app API (the /app/ paths).
package minibay.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import minibay.stub.StubData.BankCard;
import minibay.stub.StubData.Card;
import minibay.stub.StubData.Commission;
import minibay.stub.StubData.Member;
import minibay.stub.StubData.Relative;
import minibay.stub.StubData.Trade;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stands in for the MiniBay backend's app API: every path under /app/ that the app calls
 * (the MiniBayDataManager.API_* constants plus app/check_version), answered from the stand-in's state.
 * Callers hold the server's lock.
 */
final class AppApi {

	static final long CODE_TTL_MS = 10 * 60 * 1000L;
	static final long CODE_INTERVAL_MS = 60 * 1000L;
	static final Set<String> TOKEN_PATHS = Set.of("logout", "member/query", "member/modify", "member/modify_pwd",
			"member/modify_cellphone", "member/save_authentication", "member/query_prepaid_cards",
			"member/prepaid_card_detail", "member/check_prepaid_card", "member/bind_prepaid_card", "member/check_cvv",
			"member/active", "member/modify_card_pwd", "member/freeze", "member/report", "member/cancel_report",
			"member/unfreeze", "member/query_bank_cards", "member/bind_bank_card", "member/query_consumption",
			"member/query_commission", "private_key_signature");

	private final BackendServer s;
	private final SecureRandom random = new SecureRandom();

	AppApi(BackendServer server) {
		s = server;
	}

	/** Answers one path (the part after /app/), or null when there is no such path. */
	JsonObject handle(String path, Map<String, String> p) {
		switch (path) {
		case "login":
			return login(p);
		case "get_verify_code":
			return captcha();
		case "check_register":
			return checkRegister(p);
		case "request_verify_code":
			return requestVerifyCode(p);
		case "check_verify_code":
			return checkVerifyCode(p);
		case "register":
			return register(p);
		case "member/test":
			return s.data.memberByPhone(str(p, "cellphone")) != null ? ok("会员存在") : err(14002, "会员不存在");
		case "member/reset_pwd":
			return resetPwd(p);
		case "member/recharge":
			return recharge(p);
		case "check_version":
			return checkVersion();
		default:
			break;
		}
		if (!TOKEN_PATHS.contains(path)) {
			return null;
		}
		Integer id = s.tokens.get(str(p, "accesstoken"));
		Member m = id == null ? null : s.data.memberById(id);
		if (m == null) {
			return err(10022, "访问令牌无效，请重新登录");
		}
		switch (path) {
		case "logout":
			s.tokens.remove(str(p, "accesstoken"));
			return ok("退出成功");
		case "member/query":
			return query(m);
		case "member/modify":
			return modify(m, p);
		case "member/modify_pwd":
			return modifyPwd(m, p);
		case "member/modify_cellphone":
			return modifyCellphone(m, p);
		case "member/save_authentication":
			return saveAuthentication(m, p);
		case "member/query_prepaid_cards":
			return queryPrepaidCards(m);
		case "member/prepaid_card_detail":
			return prepaidCardDetail(m, p);
		case "member/check_prepaid_card":
			return checkPrepaidCard(p);
		case "member/bind_prepaid_card":
			return bindPrepaidCard(m, p);
		case "member/check_cvv":
			return checkCvv(p);
		case "member/active":
			return active(m, p);
		case "member/modify_card_pwd":
			return modifyCardPwd(m, p);
		case "member/freeze":
		case "member/report":
		case "member/cancel_report":
		case "member/unfreeze":
			return cardStatus(m, p, path.substring(7));
		case "member/query_bank_cards":
			return queryBankCards(m);
		case "member/bind_bank_card":
			return bindBankCard(m, p);
		case "member/query_consumption":
			return queryConsumption(m, p);
		case "member/query_commission":
			return queryCommission(m, p);
		case "private_key_signature":
			return privateKeySignature(p);
		default:
			return null;
		}
	}

	// ---- account

	private JsonObject login(Map<String, String> p) {
		Member m = s.data.memberByPhone(str(p, "username"));
		if (m == null) {
			return err(14002, "会员不存在");
		}
		if (!m.pwd.equals(str(p, "pwd"))) {
			return err(14001, "密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, m.member_id);
		JsonObject r = ok("登录成功");
		r.addProperty("access_token", token);
		r.addProperty("member_name", m.member_name);
		r.addProperty("member_id", m.member_id);
		r.addProperty("member_type", m.member_type);
		r.addProperty("first_login_flag", m.first_login_flag);
		r.addProperty("project_manager_flag", m.project_manager_flag);
		r.addProperty("project_executive_flag", m.project_executive_flag);
		r.addProperty("market_manager_flag", m.market_manager_flag);
		r.addProperty("market_executive_flag", m.market_executive_flag);
		return r;
	}

	private JsonObject captcha() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		JsonObject r = ok("成功");
		r.addProperty("verify_code", sb.toString());
		return r;
	}

	private JsonObject checkRegister(Map<String, String> p) {
		String cellphone = str(p, "cellphone");
		String email = str(p, "email");
		if (!cellphone.isEmpty()) {
			return s.data.memberByPhone(cellphone) == null ? ok("该手机号可以注册") : err(14003, "该手机号已经注册过");
		}
		if (!email.isEmpty()) {
			return s.data.memberByEmail(email) == null ? ok("该邮箱可以使用") : err(14003, "该邮箱已经注册过");
		}
		return err(10030, "手机号或邮箱不能为空");
	}

	private JsonObject requestVerifyCode(Map<String, String> p) {
		int type;
		try {
			type = Integer.parseInt(str(p, "verifytype"));
		} catch (NumberFormatException e) {
			return err(10030, "验证码类型错误");
		}
		if (type < 0 || type > 9) {
			return err(10030, "验证码类型错误");
		}
		String target = str(p, "cellphone");
		boolean email = target.isEmpty();
		if (email) {
			target = str(p, "email");
		}
		if (target.isEmpty()) {
			return err(10030, "手机号或邮箱不能为空");
		}
		if (type == 2 && s.data.memberByPhone(target) == null) {
			return err(14002, "会员不存在");
		}
		String key = codeKey(target, type);
		long now = System.currentTimeMillis();
		BackendServer.Code old = s.codes.get(key);
		if (old != null && now - old.issuedAt < CODE_INTERVAL_MS) {
			return err(10212, "获取验证码太频繁，请稍后再获取");
		}
		String code = String.format("%04d", random.nextInt(10000));
		s.codes.put(key, new BackendServer.Code(code, now));
		s.sendSms(target, email, "您的验证码是：" + code + "【MiniPay】");
		return ok("验证码发送成功");
	}

	private JsonObject checkVerifyCode(Map<String, String> p) {
		String target = str(p, "cellphone");
		if (target.isEmpty()) {
			target = str(p, "email");
		}
		int type;
		try {
			type = Integer.parseInt(str(p, "verifytype"));
		} catch (NumberFormatException e) {
			return err(10030, "验证码类型错误");
		}
		JsonObject bad = checkCode(target, type, str(p, "verifycode"));
		return bad != null ? bad : ok("验证码正确");
	}

	private JsonObject register(Map<String, String> p) {
		String cellphone = str(p, "cellphone");
		String pwd = str(p, "pwd");
		if (cellphone.isEmpty() || pwd.isEmpty()) {
			return err(10030, "手机号和密码不能为空");
		}
		if (s.data.memberByPhone(cellphone) != null) {
			return err(14003, "该手机号已经注册过");
		}
		JsonObject bad = checkCode(cellphone, 1, str(p, "cellphoneverifycode"));
		if (bad != null) {
			return bad;
		}
		Member m = new Member();
		m.member_id = s.data.nextMemberId();
		m.cellphone = cellphone;
		m.pwd = pwd;
		m.member_type = 1;
		m.birthday = LocalDate.now().minusYears(20).withDayOfYear(1) + " 00:00:00";
		s.data.members.add(m);
		JsonObject r = ok("注册成功");
		r.addProperty("member_id", m.member_id);
		return r;
	}

	private JsonObject resetPwd(Map<String, String> p) {
		Member m = s.data.memberByPhone(str(p, "cellphone"));
		if (m == null) {
			return err(14002, "会员不存在");
		}
		JsonObject bad = checkCode(m.cellphone, 2, str(p, "verifycode"));
		if (bad != null) {
			return bad;
		}
		if (str(p, "newpwd").isEmpty()) {
			return err(10030, "新密码不能为空");
		}
		m.pwd = str(p, "newpwd");
		return ok("重置密码成功");
	}

	private JsonObject query(Member m) {
		JsonObject r = ok("成功");
		r.addProperty("member_id", m.member_id);
		r.addProperty("member_name", m.member_name);
		r.addProperty("cell_phone", m.cellphone);
		r.addProperty("email", m.email);
		r.addProperty("id_type", m.id_type);
		r.addProperty("id_no", m.id_no);
		r.addProperty("member_type", m.member_type);
		r.addProperty("authorized_flag", m.authorized_flag);
		r.addProperty("sex", m.sex);
		r.addProperty("birthday", m.birthday);
		return r;
	}

	private JsonObject modify(Member m, Map<String, String> p) {
		String sex = p.get("sex");
		if (sex != null && !sex.equals("1") && !sex.equals("2")) {
			return err(10030, "性别错误");
		}
		String birthday = p.get("birthday");
		if (birthday != null && birthday.length() < 10) {
			return err(10030, "生日格式错误");
		}
		if (p.containsKey("membername")) {
			m.member_name = p.get("membername");
		}
		if (sex != null) {
			m.sex = Integer.parseInt(sex);
		}
		if (birthday != null) {
			m.birthday = birthday;
		}
		return ok("修改成功");
	}

	private JsonObject modifyPwd(Member m, Map<String, String> p) {
		if (!m.pwd.equals(str(p, "oldpwd"))) {
			return err(14001, "原密码错误");
		}
		if (str(p, "newpwd").isEmpty()) {
			return err(10030, "新密码不能为空");
		}
		m.pwd = str(p, "newpwd");
		m.first_login_flag = 1;
		return ok("密码修改成功");
	}

	private JsonObject modifyCellphone(Member m, Map<String, String> p) {
		String oldPhone = str(p, "oldcellphone");
		String newPhone = str(p, "newcellphone");
		if (!m.cellphone.equals(oldPhone)) {
			return err(14030, "原手机号不正确");
		}
		if (newPhone.isEmpty()) {
			return err(10030, "新手机号不能为空");
		}
		if (s.data.memberByPhone(newPhone) != null) {
			return err(14003, "该手机号已经注册过");
		}
		JsonObject bad = checkCode(oldPhone, 4, str(p, "oldverifycode"));
		if (bad == null) {
			bad = checkCode(newPhone, 4, str(p, "newverifycode"));
		}
		if (bad != null) {
			return bad;
		}
		m.cellphone = newPhone;
		return ok("修改成功");
	}

	private JsonObject saveAuthentication(Member m, Map<String, String> p) {
		String name = str(p, "membername");
		String idno = str(p, "idno");
		if (name.isEmpty() || idno.isEmpty()) {
			return err(10030, "姓名和证件号码不能为空");
		}
		int idtype;
		try {
			idtype = Integer.parseInt(str(p, "idtype"));
		} catch (NumberFormatException e) {
			return err(10030, "证件类型错误");
		}
		m.member_name = name;
		m.id_type = idtype;
		m.id_no = idno;
		m.authorized_flag = 1;
		JsonObject r = ok("认证成功");
		r.addProperty("authorized_flag", m.authorized_flag);
		return r;
	}

	// ---- prepaid cards

	private JsonObject queryPrepaidCards(Member m) {
		JsonArray list = new JsonArray();
		for (Card c : s.data.cardsOf(m.member_id)) {
			JsonObject o = new JsonObject();
			o.addProperty("prepaid_card_id", c.card_id);
			list.add(o);
		}
		JsonObject r = ok("成功");
		r.addProperty("total", list.size());
		r.add("list", list);
		return r;
	}

	private JsonObject prepaidCardDetail(Member m, Map<String, String> p) {
		Card c = s.data.card(str(p, "cardid"));
		if (c == null) {
			return err(11200, "预付卡不存在");
		}
		if (c.owner != m.member_id) {
			return err(11255, "此卡不是您的预付卡");
		}
		List<Trade> trades = tradesOf(Set.of(c.card_id));
		int mini = 0;
		int merchant = 0;
		double recharged = 0;
		for (Trade t : trades) {
			mini += t.minipay_points;
			merchant += t.merchant_points;
			if (t.trade_type == 4) {
				recharged += t.amount;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("pwd_set_flag", c.pwd_set_flag);
		o.addProperty("freeze_time", c.freeze_time);
		o.addProperty("freeze_duration", c.freeze_duration);
		o.addProperty("status", String.valueOf(c.status));
		o.addProperty("merchant_no", c.merchant_no);
		StubData.Merchant mer = s.data.merchant(c.merchant_no);
		o.addProperty("merchant_name", mer == null ? "" : mer.merchant_name);
		o.addProperty("merchant_online_id", mer == null ? "" : mer.merchant_online_id);
		o.addProperty("merchant_no_card_pay_id", mer == null ? "" : mer.merchant_no_card_pay_id);
		o.addProperty("card_id", c.card_id);
		o.addProperty("card_bin", Integer.parseInt(c.card_id.substring(0, 6)));
		o.addProperty("card_type", c.card_type);
		o.addProperty("total_recharge", round(recharged));
		o.addProperty("total_consump_amount", round(paidAmount(trades)));
		o.addProperty("rest_minipay_points", mini - c.used_minipay_points);
		o.addProperty("total_minipay_points", mini);
		o.addProperty("rest_merchant_points", merchant - c.used_merchant_points);
		o.addProperty("total_merchant_points", merchant);
		o.addProperty("balance", round(c.balance));
		o.addProperty("cash_account", round(c.balance - c.virtual_account));
		o.addProperty("virtual_account", round(c.virtual_account));
		JsonArray list = new JsonArray();
		list.add(o);
		JsonObject r = ok("成功");
		r.addProperty("total", 1);
		r.add("list", list);
		return r;
	}

	private JsonObject checkPrepaidCard(Map<String, String> p) {
		Card c = s.data.card(str(p, "cardid"));
		if (c == null) {
			return err(11200, "预付卡不存在");
		}
		JsonObject r = ok("成功");
		r.addProperty("status", c.status);
		return r;
	}

	private JsonObject bindPrepaidCard(Member m, Map<String, String> p) {
		Card c = s.data.card(str(p, "cardid"));
		if (c == null) {
			return err(11200, "预付卡不存在");
		}
		boolean bindable = c.status == 0 || c.status == 7;
		if (c.owner != 0 && (c.owner != m.member_id || !bindable)) {
			return err(11254, "预付卡已经绑定了会员");
		}
		if (!bindable) {
			return err(11256, "此卡当前状态不能绑定");
		}
		if (!c.cvv.equals(str(p, "cvv"))) {
			return err(11202, "卡号与CVV码不匹配");
		}
		if (!c.pay_pwd.equals(str(p, "cardpwd"))) {
			return err(14001, "密码错误");
		}
		if (!m.cellphone.equals(str(p, "cellphone"))) {
			return err(10030, "手机号与会员不符");
		}
		JsonObject bad = checkCode(m.cellphone, 5, str(p, "verifycode"));
		if (bad != null) {
			return bad;
		}
		c.owner = m.member_id;
		c.status = 1;
		c.holder_name = p.containsKey("name") ? str(p, "name") : m.member_name;
		c.holder_idtype = parseInt(str(p, "idtype"), m.id_type);
		c.holder_idno = p.containsKey("idno") ? str(p, "idno") : m.id_no;
		return ok("添加预付卡成功");
	}

	private JsonObject checkCvv(Map<String, String> p) {
		Card c = s.data.card(str(p, "cardid"));
		if (c == null) {
			return err(11200, "预付卡不存在");
		}
		return c.cvv.equals(str(p, "cvv")) ? ok("CVV码正确") : err(11202, "卡号与CVV码不匹配");
	}

	private JsonObject active(Member m, Map<String, String> p) {
		boolean forOther = "2".equals(str(p, "type"));
		if (forOther && "2".equals(str(p, "cardtype"))) {
			return err(10030, "批量激活需要卡号列表");
		}
		Card c = s.data.card(str(p, "cardid"));
		if (c == null) {
			return err(11200, "预付卡不存在");
		}
		Member holder;
		String holderName;
		String holderIdno;
		int holderIdtype;
		if (forOther) {
			if (m.member_type != 2) {
				return err(10023, "无权为他人激活预付卡");
			}
			holder = s.data.memberByPhone(str(p, "cellphone"));
			if (holder == null) {
				return err(14002, "持卡人未注册会员");
			}
			holderName = str(p, "cardholdername");
			holderIdno = str(p, "idno");
			holderIdtype = parseInt(str(p, "idtype"), 1);
		} else {
			if (!c.cvv.equals(str(p, "cvv"))) {
				return err(11202, "卡号与CVV码不匹配");
			}
			holder = m;
			holderName = m.member_name;
			holderIdno = m.id_no;
			holderIdtype = m.id_type;
		}
		if (c.status != 0 && c.status != 7) {
			return err(11234, "此卡已激活");
		}
		if (c.owner != 0 && c.owner != holder.member_id) {
			return err(11254, "预付卡已经绑定了会员");
		}
		if (c.status == 0) {
			return err(11258, "卡未被领取");
		}
		c.status = 1;
		c.owner = holder.member_id;
		c.holder_name = holderName;
		c.holder_idno = holderIdno;
		c.holder_idtype = holderIdtype;
		return ok("激活成功");
	}

	private JsonObject modifyCardPwd(Member m, Map<String, String> p) {
		Card c = s.data.card(str(p, "cardid"));
		if (c == null) {
			return err(11200, "预付卡不存在");
		}
		if (c.owner != m.member_id && m.member_type != 2) {
			return err(11255, "此卡不是您的预付卡");
		}
		String oldPwd = str(p, "oldpwd");
		String newPwd = str(p, "newpwd");
		if (newPwd.isEmpty()) {
			return err(14021, "密码修改失败");
		}
		switch (str(p, "type")) {
		case "1":
			if (!c.pay_pwd.equals(oldPwd)) {
				return err(11253, "原密码错误");
			}
			c.pay_pwd = newPwd;
			c.pwd_set_flag = 1;
			return ok("支付密码修改成功");
		case "2":
			if (!c.query_pwd.isEmpty() && !c.query_pwd.equals(oldPwd)) {
				return err(11253, "原密码错误");
			}
			c.query_pwd = newPwd;
			return ok("查询密码设置成功");
		default:
			return err(14021, "密码修改失败");
		}
	}

	/** freeze, report, cancel_report and unfreeze: by the card's owner (verifyflag 0) or a partner with a code (verifyflag 1). */
	private JsonObject cardStatus(Member m, Map<String, String> p, String op) {
		Card c = s.data.card(str(p, "cardid"));
		if (c == null) {
			return err(11200, "预付卡不存在");
		}
		if ("1".equals(str(p, "verifyflag"))) {
			String code = str(p, "verifycode");
			if (code.isEmpty()) {
				return err(14032, "验证码无效");
			}
			int codeType = switch (op) {
			case "report" -> 6;
			case "freeze" -> 7;
			case "cancel_report" -> 8;
			default -> 9;
			};
			String cellphone = str(p, "cellphone");
			JsonObject bad = checkCode(cellphone, codeType, code);
			if (bad != null) {
				return bad;
			}
			Member holder = s.data.memberById(c.owner);
			if (holder == null || !holder.cellphone.equals(cellphone) || !c.holder_name.equals(str(p, "name"))
					|| !c.holder_idno.equalsIgnoreCase(str(p, "idno"))
					|| !String.valueOf(c.holder_idtype).equals(str(p, "idtype"))) {
				return err(11257, "持卡人信息不符");
			}
		} else if (c.owner != m.member_id) {
			return err(11255, "此卡不是您的预付卡");
		}
		switch (op) {
		case "freeze":
			if (c.status != 1) {
				return err(11260, "此卡当前状态不能冻结");
			}
			c.status = 2;
			c.freeze_time = StubData.TIME.format(LocalDateTime.now());
			c.freeze_duration = str(p, "freezeduration");
			c.freeze_reason = str(p, "freezereason");
			return ok("冻结成功");
		case "report":
			if (c.status != 1) {
				return err(11260, "此卡当前状态不能挂失");
			}
			c.status = 6;
			return ok("挂失成功");
		case "cancel_report":
			if (c.status != 6) {
				return err(11260, "此卡非挂失状态，不能解挂");
			}
			c.status = 1;
			return ok("解挂成功");
		default:
			if (c.status != 2) {
				return err(11260, "此卡非冻结状态，不能解冻");
			}
			c.status = 1;
			c.freeze_time = "";
			c.freeze_duration = "";
			c.freeze_reason = "";
			return ok("解冻成功");
		}
	}

	// ---- bank cards

	private JsonObject queryBankCards(Member m) {
		JsonArray list = new JsonArray();
		for (BankCard b : s.data.bank_cards) {
			if (b.member_id == m.member_id) {
				JsonObject o = new JsonObject();
				o.addProperty("bank_card_id", b.bank_card_id);
				o.addProperty("bank_name", b.bank_name);
				list.add(o);
			}
		}
		JsonObject r = ok("成功");
		r.addProperty("total", list.size());
		r.add("list", list);
		return r;
	}

	private JsonObject bindBankCard(Member m, Map<String, String> p) {
		String id = str(p, "bankcardid");
		if (id.length() < 4) {
			return err(10030, "银行卡号错误");
		}
		if (str(p, "cardpwd").isEmpty()) {
			return err(10030, "银行卡密码不能为空");
		}
		for (BankCard b : s.data.bank_cards) {
			if (b.bank_card_id.equals(id)) {
				return err(14050, "该银行卡已经绑定");
			}
		}
		BankCard b = new BankCard();
		b.bank_card_id = id;
		b.member_id = m.member_id;
		b.card_pwd = str(p, "cardpwd");
		s.data.bank_cards.add(b);
		return ok("绑定成功");
	}

	// ---- records

	private JsonObject queryConsumption(Member m, Map<String, String> p) {
		List<Card> own = s.data.cardsOf(m.member_id);
		if (own.isEmpty()) {
			return err(14044, "用户还没有绑定预付卡");
		}
		Set<String> ids = new HashSet<>();
		String cardId = str(p, "cardid");
		if (!cardId.isEmpty()) {
			Card c = s.data.card(cardId);
			if (c == null) {
				return err(11200, "预付卡不存在");
			}
			if (c.owner != m.member_id) {
				return err(11255, "此卡不是您的预付卡");
			}
			ids.add(cardId);
		} else {
			for (Card c : own) {
				ids.add(c.card_id);
			}
		}
		String[] region = region(p);
		if (region != null && region.length == 0) {
			return err(10030, "tradetime格式错误");
		}
		List<Trade> all = tradesOf(ids);
		int mini = 0;
		int merchant = 0;
		List<Trade> hits = new ArrayList<>();
		for (Trade t : all) {
			mini += t.minipay_points;
			merchant += t.merchant_points;
			if (region == null || inRegion(t.trade_time, region)) {
				hits.add(t);
			}
		}
		JsonArray list = new JsonArray();
		for (Trade t : page(hits, p)) {
			StubData.Merchant mer = s.data.merchant(t.merchant_no);
			JsonObject o = new JsonObject();
			o.addProperty("merchant_no", t.merchant_no);
			o.addProperty("merchant_name", mer == null ? "" : mer.merchant_name);
			o.addProperty("merchant_type", mer == null ? "1" : mer.merchant_type);
			o.addProperty("trade_flow_of_bank", t.trade_flow_of_bank);
			o.addProperty("card_id", t.card_id);
			o.addProperty("trade_type", t.trade_type);
			o.addProperty("trade_sub_type", t.trade_sub_type);
			o.addProperty("trade_place", t.trade_place);
			o.addProperty("trade_time", t.trade_time);
			o.addProperty("amount", round(t.amount));
			o.addProperty("minipay_points", t.minipay_points);
			o.addProperty("merchant_points", t.merchant_points);
			list.add(o);
		}
		JsonObject r = ok("成功");
		r.addProperty("total", hits.size());
		r.addProperty("total_minipay_points", mini);
		r.addProperty("total_merchant_points", merchant);
		r.addProperty("total_amount", round(paidAmount(all)));
		r.add("list", list);
		return r;
	}

	private JsonObject queryCommission(Member m, Map<String, String> p) {
		String[] region = region(p);
		if (region != null && region.length == 0) {
			return err(10030, "tradetime格式错误");
		}
		String monthStart = StubData.TIME.format(LocalDate.now().withDayOfMonth(1).atStartOfDay());
		List<Relative> rel = new ArrayList<>();
		for (Relative r : s.data.relatives) {
			if (r.member_id == m.member_id) {
				rel.add(r);
			}
		}
		List<Commission> mine = new ArrayList<>();
		for (Commission c : s.data.commissions) {
			if (c.member_id == m.member_id) {
				mine.add(c);
			}
		}
		String merchantNo = str(p, "merchantno");
		if (merchantNo.isEmpty()) {
			JsonArray list = new JsonArray();
			for (Relative r : page(rel, p)) {
				double sum = 0;
				for (Commission c : mine) {
					if (c.merchant_no.equals(r.merchant_no)) {
						sum += c.role_commission;
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("merchant_name", s.data.merchantName(r.merchant_no));
				o.addProperty("merchant_no", r.merchant_no);
				o.addProperty("role_user_commission", round(sum));
				o.addProperty("bind_time", r.bind_time);
				list.add(o);
			}
			JsonObject res = commissionTotals(mine, monthStart);
			res.addProperty("total", rel.size());
			res.add("list", list);
			return res;
		}
		boolean related = false;
		for (Relative r : rel) {
			related |= r.merchant_no.equals(merchantNo);
		}
		if (!related) {
			return err(11270, "该商户不是您的关联商户");
		}
		List<Commission> ofMerchant = new ArrayList<>();
		Set<Integer> roles = new TreeSet<>();
		for (Commission c : mine) {
			if (c.merchant_no.equals(merchantNo)) {
				ofMerchant.add(c);
				roles.add(c.role_type);
			}
		}
		String roleType = str(p, "roletype");
		List<Commission> hits = new ArrayList<>();
		for (Commission c : ofMerchant) {
			if ((roleType.isEmpty() || String.valueOf(c.role_type).equals(roleType))
					&& (region == null || inRegion(c.trade_time, region))) {
				hits.add(c);
			}
		}
		hits.sort(Comparator.comparing((Commission c) -> c.trade_time).reversed());
		JsonArray roleList = new JsonArray();
		for (int role : roles) {
			JsonObject o = new JsonObject();
			o.addProperty("role_type", role);
			roleList.add(o);
		}
		JsonArray list = new JsonArray();
		for (Commission c : page(hits, p)) {
			JsonObject o = new JsonObject();
			o.addProperty("merchant_name", s.data.merchantName(c.merchant_no));
			o.addProperty("trade_time", c.trade_time);
			o.addProperty("trade_type", c.trade_type);
			o.addProperty("trade_sub_type", c.trade_sub_type);
			o.addProperty("trade_money", round(c.trade_money));
			o.addProperty("commission_ratio", c.commission_ratio);
			o.addProperty("role_commission", round(c.role_commission));
			list.add(o);
		}
		JsonObject res = commissionTotals(ofMerchant, monthStart);
		res.addProperty("total", hits.size());
		res.add("role_list", roleList);
		res.add("commission_list", list);
		return res;
	}

	private JsonObject commissionTotals(List<Commission> list, String monthStart) {
		double month = 0;
		double total = 0;
		for (Commission c : list) {
			total += c.role_commission;
			if (c.trade_time.compareTo(monthStart) >= 0) {
				month += c.role_commission;
			}
		}
		JsonObject r = ok("成功");
		r.addProperty("monthly_commission", round(month));
		r.addProperty("total_commission", round(total));
		return r;
	}

	// ---- payment

	private JsonObject privateKeySignature(Map<String, String> p) {
		if (!p.containsKey("signature")) {
			return err(10030, "签名内容不能为空");
		}
		JsonObject r = ok("成功");
		r.addProperty("private_key_signature", s.gateway.sign(p.get("signature")));
		return r;
	}

	/** The gateway's BgRetUrl (and the app's dead recharge() call): credits a paid order's card once. */
	private JsonObject recharge(Map<String, String> p) {
		String ordId = str(p, "orderid");
		if (ordId.isEmpty()) {
			ordId = str(p, "OrdId");
		}
		Gateway.Order o = s.gateway.orders.get(ordId);
		if (o == null || !"1001".equals(o.payStat)) {
			return err(14029, "充值失败：订单未支付");
		}
		Card c = s.data.card(o.fields.get("Param1"));
		if (c == null) {
			return err(14029, "充值失败：预付卡不存在");
		}
		if (!o.credited) {
			int fen;
			try {
				fen = Integer.parseInt(o.fields.get("OrdAmt"));
			} catch (NumberFormatException e) {
				return err(14029, "充值失败：金额错误");
			}
			Trade t = new Trade();
			t.trade_flow_of_bank = s.data.nextTradeFlow();
			t.card_id = c.card_id;
			t.merchant_no = c.merchant_no;
			t.trade_type = 4;
			t.trade_sub_type = 3;
			t.trade_place = "网上充值";
			t.amount = fen / 100.0;
			t.trade_time = StubData.TIME.format(LocalDateTime.now());
			s.data.trades.add(t);
			c.balance = round(c.balance + t.amount);
			o.credited = true;
			o.tradeFlow = t.trade_flow_of_bank;
			o.recharge = t.amount;
			o.rechargeTime = t.trade_time;
		}
		JsonObject r = ok("充值成功");
		r.addProperty("trade_flow_of_bank", o.tradeFlow);
		r.addProperty("card_id", c.card_id);
		r.addProperty("merchant_name", s.data.merchantName(c.merchant_no));
		r.addProperty("channel_type", o.fields.get("Param2"));
		r.addProperty("recharge", round(o.recharge));
		r.addProperty("recharge_time", o.rechargeTime);
		return r;
	}

	private JsonObject checkVersion() {
		int code = s.versionCode != null ? s.versionCode : s.data.version_code;
		JsonObject r = ok("成功");
		r.addProperty("version_code", code);
		r.addProperty("version_name", code == s.data.version_code ? s.data.version_name : code + ".0.0");
		return r;
	}

	// ---- helpers

	static String codeKey(String target, int type) {
		return target + "#" + type;
	}

	/** Null when the code for (target, type) matches and has not expired; else the error reply. Does not use the code up. */
	private JsonObject checkCode(String target, int type, String code) {
		BackendServer.Code c = s.codes.get(codeKey(target, type));
		if (c == null) {
			return err(10233, "手机验证码无效，请先获取验证码");
		}
		if (!c.code.equals(code) || System.currentTimeMillis() - c.issuedAt > CODE_TTL_MS) {
			return err(10235, "手机验证码错误或验证码已经过期");
		}
		return null;
	}

	/** The trades of the given cards, newest first. */
	private List<Trade> tradesOf(Set<String> cardIds) {
		List<Trade> list = new ArrayList<>();
		for (Trade t : s.data.trades) {
			if (cardIds.contains(t.card_id)) {
				list.add(t);
			}
		}
		list.sort(Comparator.comparing((Trade t) -> t.trade_time).thenComparingInt(t -> t.trade_flow_of_bank).reversed());
		return list;
	}

	/** Payments (types 1 to 3) less reversals, cancellations and refunds (types 5 to 7). */
	private static double paidAmount(List<Trade> trades) {
		double sum = 0;
		for (Trade t : trades) {
			if (t.trade_type >= 1 && t.trade_type <= 3) {
				sum += t.amount;
			} else if (t.trade_type >= 5) {
				sum -= t.amount;
			}
		}
		return sum;
	}

	/** The tradetime parameter as {from, to}; null when absent, an empty array when malformed. */
	private static String[] region(Map<String, String> p) {
		String tt = str(p, "tradetime");
		if (tt.isEmpty()) {
			return null;
		}
		String[] parts = tt.split(",");
		if (parts.length != 2) {
			return new String[0];
		}
		return new String[] { parts[0].trim(), parts[1].trim() };
	}

	private static boolean inRegion(String time, String[] region) {
		return time.compareTo(region[0]) >= 0 && time.compareTo(region[1]) <= 0;
	}

	/** pagenum rows of page pageidx (1-based); empty past the last page. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int num = parseInt(str(p, "pagenum"), 20);
		int idx = parseInt(str(p, "pageidx"), 1);
		if (num <= 0) {
			num = 20;
		}
		if (idx < 1) {
			idx = 1;
		}
		long from = (long) (idx - 1) * num;
		if (from >= list.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + num)));
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double round(double x) {
		return Math.round(x * 100) / 100.0;
	}

	static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static JsonObject ok(String msg) {
		return err(0, msg);
	}

	static JsonObject err(int ret, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("ret", ret);
		r.addProperty("ret_msg", msg);
		return r;
	}
}
