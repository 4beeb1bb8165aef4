/*
 * Exercises NetClient and NetManager against the test server. Each request goes through a client's
 * queue and worker and comes back on an Answer, whose latch lets the test block until onData or
 * onError runs. The first test covers GET, POST, session cookies, gzip and the error paths. The
 * second covers NetManager calls that no screen makes, with the session and position set directly.
 */
package com.wellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellebex.Support;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/** Keeps the one answer a request gets: its data, or "error:" and the error. */
	static class Answer implements RequestListener {
		/**
		 * The latch counts a single answer; a second callback would only overwrite text.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		String text;

		public void onData(byte[] data, String tag) {
			// The bytes are decoded as UTF-8, so Chinese replies compare as written.
			text = new String(data, StandardCharsets.UTF_8);
			done.countDown();
		}

		public void onError(Object error, String tag) {
			text = "error:" + error;
			done.countDown();
		}

		public void onProgress(int max, String tag) {
		}

		String get() throws InterruptedException {
			// Eight seconds without a callback fails the test with "no answer".
			assertTrue("no answer", done.await(8, TimeUnit.SECONDS));
			return text;
		}
	}

	private static Answer send(NetClient client, String url, int method, String... params) {
		Request request = new Request(url, client);
		request.method = method;
		// params alternate name and value, so an odd count throws on the last name.
		for (int i = 0; i < params.length; i += 2) {
			request.params.put(params[i], params[i + 1]);
		}
		Answer answer = new Answer();
		request.addListener(answer);
		client.sendPacket(request);
		return answer;
	}

	@Test
	public void getPostSessionCookieGzipAndErrorsReachTheListener() throws Exception {
		Support.fresh();
		String me = Support.register("sunba01", "abc123", "13300000007");
		String task = Support.call("m_add.do", "r=fabu&title=buy&desc=milk&p_way=0&enddate=1&money=5&puserid=" + me
				+ "&weidu=30.7&jindu=120.7");
		Application app = RuntimeEnvironment.getApplication();
		// Only the first client has gzip turned on; the second runs with the defaults.
		NetClientConfig zipped = new NetClientConfig();
		zipped.gzip = true;
		NetClient client = new NetClient(app, zipped);
		client.start();
		NetClient stranger = new NetClient(app, new NetClientConfig());
		stranger.start();

		// Logging in on client gives it the session cookie; stranger never logs in.
		Answer login = send(client, "http://server.example/m_login.do", Request.GET, "username", "sunba01", "password", "abc123");
		assertTrue(login.get().startsWith("{\"id\":\"" + me + "\""));
		String[] reply = { "r", "c", "descr", "hello", "taskid", task, "puserid", me };
		Answer mine = send(client, "http://server.example/m_add.do", Request.POST, reply);
		Answer theirs = send(stranger, "http://server.example/m_add.do", Request.POST, reply);
		// The same comment post gets "1" from the logged-in client and "3" from the client without
		// a session.
		assertEquals("1", mine.get());
		assertEquals("3", theirs.get());

		// An unknown path reaches onError with the HTTP status as the error.
		assertEquals("error:404", send(client, "http://server.example/nothing.do", Request.GET).get());
		// no https server stands in; this host is not in stubs/hosts, so the request must fail to the listener
		assertEquals("error:连接服务器超时", send(client, "https://pay.example/m_login.do", Request.GET).get());
		// Both workers are stopped so their threads do not outlive the test.
		client.stop();
		stranger.stop();
	}

	@Test
	public void theCallsNoScreenMakesReachTheirEndpoints() throws Exception {
		Support.fresh();
		String me = Support.register("zhoujiu", "abc123", "13300000008");
		String boss = Support.register("wushi01", "abc123", "13300000009");
		Support.call("m_add.do", "r=fabu&title=near&desc=here&p_way=0&enddate=1&money=8&puserid=" + boss
				+ "&weidu=30.7356&jindu=120.7697");
		// The session and position are set directly instead of through the login and location
		// screens.
		RequestProcessor.SessionUserId = me;
		com.wellebex.tool.CommTool.getInstance().setJindu("120.77");
		com.wellebex.tool.CommTool.getInstance().setWeidu("30.73");
		NetManager net = NetManager.getInstance(null);

		Answer near = new Answer();
		net.GetNearTask(near);
		// The task was published at 30.7356, 120.7697, close to the set position, so it appears in
		// the nearby reply.
		assertTrue(near.get().contains("\"title\":\"near\""));
		Answer accept = new Answer();
		net.answeTask(me, 30.73, 120.77, accept);
		assertTrue(accept.get().contains("\"title\":\"near\""));
		Answer other = new Answer();
		net.getOtherAccountInfo(boss, other);
		// A newly registered publisher's available balance reads 0.00.
		assertTrue(other.get().contains("\"keyong\":\"0.00\""));
		Answer address = new Answer();
		net.UpdateAddress("浙江省", "嘉兴市", "南湖区", "中山东路", address);
		assertEquals("1", address.get());
	}
}
