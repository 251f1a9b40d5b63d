// Stand-in for the MiniBay backend's database: the in-memory state seeded from minibay-data.json.
package minibay.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the MiniBay backend's database: the in-memory state of the backend stand-in,
 * loaded from the one data file (stubs/server/minibay-data.json). Field names are the data file's keys.
 */
final class StubData {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	int version_code;
	String version_name;
	List<Merchant> merchants = new ArrayList<>();
	List<Member> members = new ArrayList<>();
	List<Card> cards = new ArrayList<>();
	List<BankCard> bank_cards = new ArrayList<>();
	List<Trade> trades = new ArrayList<>();
	List<Relative> relatives = new ArrayList<>();
	List<Commission> commissions = new ArrayList<>();

	/** A merchant (shop) that issues prepaid cards and takes payments. */
	static final class Merchant {
		String merchant_no;
		String merchant_name;
		String merchant_type;
		String merchant_online_id;
		String merchant_no_card_pay_id;
	}

	/** A member: type 1 personal, type 2 partner (merchant side). Passwords are getMD5(pw, 0). */
	static final class Member {
		int member_id;
		String cellphone;
		String pwd;
		int member_type;
		String member_name = "";
		String email = "";
		int id_type;
		String id_no = "";
		int sex = 1;
		String birthday = "1990-01-01 00:00:00";
		int authorized_flag;
		int first_login_flag = 1;
		int project_manager_flag;
		int project_executive_flag;
		int market_manager_flag;
		int market_executive_flag;
	}

	/**
	 * A prepaid card. status: 0 not issued yet (bindable, not activatable), 7 issued, awaiting activation
	 * (bindable), 1 normal, 2 frozen, 6 reported lost. owner 0 = bound to nobody. Passwords are getMD5(pw, 1).
	 */
	static final class Card {
		String card_id;
		int status;
		String cvv;
		String pay_pwd;
		String query_pwd = "";
		int pwd_set_flag;
		int owner;
		String merchant_no;
		String card_type = "1";
		double balance;
		double virtual_account;
		String holder_name = "";
		int holder_idtype;
		String holder_idno = "";
		String freeze_time = "";
		String freeze_duration = "";
		String freeze_reason = "";
		int used_minipay_points;
		int used_merchant_points;
	}

	/** A bank card bound to a member; card_pwd is getMD5(pw, 1). */
	static final class BankCard {
		String bank_card_id;
		int member_id;
		String bank_name = "";
		String card_pwd;
	}

	/** A card trade; trade_time is computed at load from month_offset, day and time. */
	static final class Trade {
		int trade_flow_of_bank;
		String card_id;
		String merchant_no;
		int month_offset;
		int day;
		String time;
		int trade_type;
		int trade_sub_type;
		String trade_place = "";
		double amount;
		int minipay_points;
		int merchant_points;
		String trade_time;
	}

	/** A merchant related to a partner (member_id), shown in the partner's project list. */
	static final class Relative {
		int member_id;
		String merchant_no;
		String bind_time;
	}

	/** A commission a partner (member_id) earned on a merchant's trade in one role; trade_time is computed at load. */
	static final class Commission {
		int member_id;
		String merchant_no;
		int role_type;
		int month_offset;
		int day;
		String time;
		String trade_type;
		int trade_sub_type;
		double trade_money;
		String commission_ratio;
		double role_commission;
		String trade_time;
	}

	static StubData load(Path file) {
		StubData d;
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, StubData.class);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + file.toAbsolutePath(), e);
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (Trade t : d.trades) {
			t.trade_time = relativeTime(now, t.month_offset, t.day, t.time);
		}
		for (Commission c : d.commissions) {
			c.trade_time = relativeTime(now, c.month_offset, c.day, c.time);
		}
		return d;
	}

	/** The given day and time, month_offset months before now's month; clamped to the month's length and to now. */
	static String relativeTime(LocalDateTime now, int monthOffset, int day, String time) {
		YearMonth ym = YearMonth.from(now).minusMonths(monthOffset);
		LocalDateTime t = ym.atDay(Math.min(Math.max(day, 1), ym.lengthOfMonth())).atTime(LocalTime.parse(time));
		if (t.isAfter(now)) {
			t = now;
		}
		return TIME.format(t);
	}

	Member memberByPhone(String cellphone) {
		for (Member m : members) {
			if (m.cellphone.equals(cellphone)) {
				return m;
			}
		}
		return null;
	}

	Member memberByEmail(String email) {
		for (Member m : members) {
			if (!m.email.isEmpty() && m.email.equalsIgnoreCase(email)) {
				return m;
			}
		}
		return null;
	}

	Member memberById(int id) {
		for (Member m : members) {
			if (m.member_id == id) {
				return m;
			}
		}
		return null;
	}

	Card card(String cardId) {
		for (Card c : cards) {
			if (c.card_id.equals(cardId)) {
				return c;
			}
		}
		return null;
	}

	Merchant merchant(String merchantNo) {
		for (Merchant m : merchants) {
			if (m.merchant_no.equals(merchantNo)) {
				return m;
			}
		}
		return null;
	}

	String merchantName(String merchantNo) {
		Merchant m = merchant(merchantNo);
		return m == null ? "" : m.merchant_name;
	}

	List<Card> cardsOf(int memberId) {
		List<Card> list = new ArrayList<>();
		for (Card c : cards) {
			if (c.owner == memberId) {
				list.add(c);
			}
		}
		return list;
	}

	int nextMemberId() {
		int max = 10000;
		for (Member m : members) {
			max = Math.max(max, m.member_id);
		}
		return max + 1;
	}

	int nextTradeFlow() {
		int max = 100000;
		for (Trade t : trades) {
			max = Math.max(max, t.trade_flow_of_bank);
		}
		return max + 1;
	}
}
