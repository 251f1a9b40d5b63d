/*
 * Checks that when the server cannot be reached, ServiceHelper.callServiceAsync calls its handler
 * with false and a null result, on the main looper. The port comes from a socket that is closed
 * again, so nothing listens there. The test then idles the main looper in a loop until the
 * callback arrives or 15 seconds pass.
 */
package com.melsadex.join.protocol.a7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.minibay.jsondata.LoginInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A transport failure reaches ServiceHelper's caller as success false, on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {

	@Test
	public void transportFailureIsReportedAsNoSuccess() throws Exception {
		int port;
		// Port 0 asks for a free port, and closing the socket leaves that port without a listener.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ServiceHelper helper = ServiceHelper.getHelper();
		helper.setRootUrl("http://127.0.0.1:" + port + "/app/login");
		final List<Object[]> answers = new ArrayList<Object[]>();
		helper.callServiceAsync(RuntimeEnvironment.getApplication(), new RequestParams(), LoginInfo.class,
				new ServiceHelper.ResponseHandlerT<LoginInfo>() {
					@Override
					public void onResponse(boolean isSuccess, LoginInfo result) {
						// The looper is recorded so the test can check which thread the callback
						// ran on.
						answers.add(new Object[] { isSuccess, result, Looper.myLooper() });
					}
				});
		long end = System.currentTimeMillis() + 15000;
		// The callback is posted to the main looper, which only runs when idled here; the 20 ms
		// sleep gives the network thread time to fail.
		while (answers.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Exactly one answer: the handler must not be called twice.
		assertEquals(1, answers.size());
		assertEquals(false, answers.get(0)[0]);
		assertNull(answers.get(0)[1]);
		assertEquals(Looper.getMainLooper(), answers.get(0)[2]);
	}
}
