/*
 * Checks recharging against the test backend in three steps of RechargeActivity: the form, a
 * WebView showing the payment gateway page, and a result view with fields value1 to value7.
 * gatewayPage waits until the WebView is given the page for the last order the server signed.
 * toResult then hands the page's form target to the WebViewClient, which brings up step 3. One
 * test leaves the order unpaid and sees it fail; the other marks it paid first and sees the card
 * balance rise.
 */
package com.melsadex.join.minibay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melsadex.join.minibay.personinfo.MyPrecardDetailActivity;
import com.melsadex.join.minibay.widget.ActionBar;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Recharge from a card's detail and from the home page, through the gateway stand-in. */
public class RechargeJobsTest extends AppTestBase {

	static final String CARD = "6225880000000011";

	@Test
	public void rechargeFromACardsDetailStaysUnpaid() {
		loginAs("13800138001", "zw123456");
		Intent intent = new Intent(context(), MyPrecardDetailActivity.class).putExtra("precardId", CARD);
		MyPrecardDetailActivity detail = start(MyPrecardDetailActivity.class, intent);
		waitFor("the card's detail", () -> detail.findViewById(R.id.recharge) != null);
		click(detail, R.id.recharge);
		RechargeActivity recharge = follow(detail, RechargeActivity.class);
		// The card id from the Intent is prefilled on the form.
		assertEquals(CARD, text(recharge, R.id.recharge_card_id));

		type(recharge, R.id.recharge_amount, "50");
		click(recharge, R.id.next_step);
		// The default channel asks for a CVV, and checks for it before any request is made.
		assertEquals("请输入CVV码", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.recharge_cvv, "123");
		click(recharge, R.id.next_step);

		String ordId = toResult(recharge, gatewayPage(recharge));
		assertEquals("充值详情", ((ActionBar) recharge.findViewById(R.id.recharge_actionbar)).getTitleView().getText().toString());
		assertEquals("50.00", text(recharge, R.id.value1));
		assertEquals(CARD, text(recharge, R.id.value2));
		// Only the format of the time is checked, since the time comes from the moment of the
		// order.
		assertTrue(text(recharge, R.id.value3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("银行卡充值", text(recharge, R.id.value4));
		assertEquals("未支付", text(recharge, R.id.value5));
		assertEquals(ordId, text(recharge, R.id.value6));
		assertEquals("正在充值...", text(recharge, R.id.value7));
		// Seven seconds of main-looper time lets the screen's delayed status work run, and the
		// unpaid order then shows as failed.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals("充值失败", text(recharge, R.id.value7));
	}

	@Test
	public void rechargeFromTheHomePageWithoutACardIsPaid() {
		loginAs("13800138001", "zw123456");
		MainActivity main = start(MainActivity.class);
		clickText(main.getWindow().getDecorView(), main.getString(R.string.recharge));
		RechargeActivity recharge = follow(main, RechargeActivity.class);
		// Started from the home page there is no card, so the id field is empty and is checked on
		// next_step.
		assertEquals("", text(recharge, R.id.recharge_card_id));

		click(recharge, R.id.recharge_channel_net);
		// The net-bank channel hides the CVV field, so this path needs no CVV.
		assertEquals(View.GONE, recharge.findViewById(R.id.recharge_cvv).getVisibility());
		type(recharge, R.id.recharge_amount, "19.99");
		click(recharge, R.id.next_step);
		assertEquals("请输入预付卡号", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.recharge_card_id, CARD);
		click(recharge, R.id.next_step);

		String page = gatewayPage(recharge);
		assertTrue(page, page.contains("金额：￥19.99")); // OrdAmt 1999, not 1998
		// The balance is read before the payment so the increase can be compared afterwards.
		double balance = server.getCard(CARD).get("balance").getAsDouble();
		// The order is marked paid before the result step, so the status the result screen reads
		// is already paid.
		server.markPaid(server.getLastOrdId());
		String ordId = toResult(recharge, page);
		assertEquals("19.99", text(recharge, R.id.value1));
		assertEquals(CARD, text(recharge, R.id.value2));
		assertEquals("网银充值", text(recharge, R.id.value4));
		assertEquals("支付成功", text(recharge, R.id.value5));
		assertEquals(ordId, text(recharge, R.id.value6));
		assertEquals("充值成功", text(recharge, R.id.value7));
		// The 0.001 tolerance absorbs double rounding in the sum.
		assertEquals(balance + 19.99, server.getCard(CARD).get("balance").getAsDouble(), 0.001);
	}

	/** Waits for step 2 to show the gateway's page for the order it signed, and returns the page. */
	private static String gatewayPage(RechargeActivity recharge) {
		WebView web = recharge.findViewById(R.id.webview);
		// Robolectric's WebView keeps the last loadDataWithBaseURL call, and the test polls for
		// it.
		waitFor("the gateway's page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Requiring the server's last order id ties the page to the order just created.
		assertTrue(page, page.contains("在线支付") && page.contains(server.getLastOrdId()));
		return page;
	}

	/** Does the page's part: its form leads the WebView to PayGetCPPg.do. Waits for step 3; returns the order id. */
	private static String toResult(RechargeActivity recharge, String page) {
		// The first action attribute in the page's HTML is taken as the form target.
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(action.find());
		WebView web = recharge.findViewById(R.id.webview);
		// Robolectric's WebView does not run the page, so the test calls the app's WebViewClient
		// with the form target, as if loading had begun.
		shadowOf(web).getWebViewClient().onPageStarted(web, action.group(1), null);
		waitFor("step 3", () -> recharge.findViewById(R.id.value7) != null);
		return server.getLastOrdId();
	}
}
