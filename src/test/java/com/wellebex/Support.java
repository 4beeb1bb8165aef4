/*
 * Test helpers that reset the app's singletons and the task server between tests. They make server
 * calls directly over HTTP, as another phone would, and drive the login, main and detail screens
 * through Robolectric. Replies from the app's network thread are awaited by polling the main
 * looper. fresh must run first in each test, because the other helpers rely on the NetManager and
 * CommTool it sets up; login, myTask and open all build on next and waitFor.
 */
package com.wellebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.net.NetClient;
import com.wellebex.net.NetClientConfig;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestProcessor;
import com.wellebex.team.MainActivity;
import com.wellebex.team.NahanActivity;
import com.wellebex.team.R;
import com.wellebex.team.TaskDetailActivity;
import com.wellebex.tool.CommTool;
import com.wellebex.tool.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.TaskServer;

/** The server stand-in, the app's singletons, and waiting for the network thread and timers. */
public final class Support {
	private Support() {
	}

	/** An empty server and the app as WelcomeActivity leaves it, with nothing from earlier tests. */
	public static TaskServer fresh() throws Exception {
		// With null the call only fetches the current manager, which may be null in the first
		// test; a manager left over from an earlier test is closed so its worker stops.
		NetManager old = NetManager.getInstance(null);
		if (old != null) {
			old.closeNet();
		}
		// Clears the session so no test starts out logged in.
		RequestProcessor.SessionUserId = null;
		// The private static instance is nulled so no position set by an earlier test survives.
		Field tool = CommTool.class.getDeclaredField("instance");
		tool.setAccessible(true);
		tool.set(null, null);
		// The region strings go back to empty.
		Constant.Province = Constant.City = Constant.SubCity = Constant.Route = "";
		// The server is started and then reset, so it begins with no users or tasks.
		TaskServer server = TaskServer.start();
		server.reset();
		// CommTool gets the app context before NetManager.getInstance(app) creates the new
		// manager.
		Application app = RuntimeEnvironment.getApplication();
		CommTool.setAppContext(app);
		NetManager.getInstance(app);
		return server;
	}

	/** Steps of a test that may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/**
	 * Reads NetManager's private mNetClient, the client that holds the request queue and the
	 * timeout settings.
	 */
	private static NetClient client() throws Exception {
		Field client = NetManager.class.getDeclaredField("mNetClient");
		client.setAccessible(true);
		return (NetClient) client.get(NetManager.getInstance(null));
	}

	/** Runs the steps while the app's network worker can take no request, so no reply comes in between. */
	public static void holdingReplies(Steps steps) throws Exception {
		Field queue = NetClient.class.getDeclaredField("queue");
		queue.setAccessible(true);
		// Holding the lock on the queue object blocks the worker for as long as it takes requests
		// under that same lock; requests sent inside steps wait until the block ends.
		synchronized (queue.get(client())) {
			steps.run();
		}
	}

	/** Runs the steps while the server stand-in answers nothing, so the app's requests time out. */
	public static void unanswered(TaskServer server, Steps steps) throws Exception {
		NetClientConfig config = client().getNetClientConfig();
		// Example: with readTimeout at 300, a request the server leaves unanswered fails after
		// about 300 ms instead of the configured wait; finally restores the old value even when a
		// step throws.
		long wait = config.readTimeout;
		config.readTimeout = 300;
		try {
			// The server's lock is held so that handlers which lock it cannot answer while the
			// steps run.
			synchronized (server) {
				steps.run();
			}
		} finally {
			config.readTimeout = wait;
		}
	}

	/** A position as the device's network provider reports it. */
	public static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** A form POST straight to the server stand-in, as another phone would send it. */
	public static String call(String path, String form) throws Exception {
		return callAs(null, path, form);
	}

	/** The same, from the phone where the user is logged in. */
	public static String callAs(String userid, String path, String form) throws Exception {
		// Each call opens its own connection, so it shares no cookie with the app's client.
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (userid != null) {
			// With a user id the request carries the cookie id=<userid>, as a logged-in phone
			// would send it.
			c.setRequestProperty("Cookie", "id=" + userid);
		}
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		// HttpURLConnection throws here on an error status, so a rejected call fails the test
		// instead of returning a body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString(StandardCharsets.UTF_8);
	}

	/** Registers a user with the mail name@mail.example and returns the id. */
	public static String register(String name, String password, String mobile) throws Exception {
		// Both password fields get the same value.
		return call("mb_regeist.do", "username=" + name + "&password1=" + password + "&password2=" + password
				+ "&email=" + name + "@mail.example&mobile=" + mobile);
	}

	/** Publishes a task for the user near 30.7356, 120.7697 and returns its id. */
	public static String publish(String userid, String title, String money, String payway, double hours, double north)
			throws Exception {
		// The task's latitude is 30.7356 plus north degrees and its longitude is fixed, e.g. north
		// 0.02 puts it at about 30.7556; hours is sent as enddate, and the description is built
		// from the title.
		return call("m_add.do", "r=fabu&title=" + title + "&desc=" + title + "-desc&p_way=" + payway + "&enddate=" + hours
				+ "&money=" + money + "&puserid=" + userid + "&weidu=" + (30.7356 + north) + "&jindu=120.7697");
	}

	/** The user accepts the task, as from another phone. */
	public static void take(String task, String ruserid, String puserid) throws Exception {
		// Sent without a cookie; the taker's and publisher's ids travel as form fields.
		call("m_add.do", "r=taketask&taskid=" + task + "&ruserid=" + ruserid + "&puserid=" + puserid);
	}

	/** The task's state as the server tells it. */
	public static String taskState(String task) throws Exception {
		// The regex keeps only the single digit after "state", e.g. a reply containing "state":"2"
		// becomes 2; a reply with no such field comes back whole.
		return call("mb_query.do", "r=t&id=" + task).replaceAll(".*\"state\":\"(\\d)\".*", "$1");
	}

	/** Logs in and opens the first of my published tasks from the main screen. */
	public static TaskDetailActivity openMyTask(String name) throws Exception {
		return Robolectric.buildActivity(TaskDetailActivity.class, myTask(name)).setup().get();
	}

	/** Logs in, taps the first of my published tasks on the main screen and returns the intent it starts. */
	public static Intent myTask(String name) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, login(name, "abc123")).setup().get();
		// The list is filled from a server reply on another thread, so the tap waits until mylist
		// holds a task.
		waitFor(() -> main.mylist.size() > 0);
		((ListView) main.findViewById(R.id.tab_contentlist1)).performItemClick(null, 0, 0);
		// The tap starts the detail screen; its intent is taken here and then checked.
		Intent intent = next(main);
		assertStarted(TaskDetailActivity.class, intent);
		return intent;
	}

	/** Logs in on the login screen and returns the intent it starts. */
	public static Intent login(String name, String password) throws Exception {
		// setup runs the screen through its create and resume steps before its fields are filled
		// in.
		NahanActivity login = Robolectric.buildActivity(NahanActivity.class).setup().get();
		((EditText) login.findViewById(R.id.main_edusername)).setText(name);
		((EditText) login.findViewById(R.id.main_edpassword)).setText(password);
		login.findViewById(R.id.main_logon).performClick();
		return next(login);
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent next(final Activity from) throws Exception {
		// peek leaves the intent in place while polling, and get then removes it, so a later next
		// sees only the activity started after this one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the activity that from started, which must be of the given class. */
	public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		Intent intent = next(from);
		// The intent must name exactly type, or the assertion fails before any activity is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void idle() {
		// Runs every task now queued on the main looper, such as posted replies or dialog
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the dialog shown last and lets the main thread run. */
	public static void answer(int which) {
		// which is a button index such as AlertDialog.BUTTON_POSITIVE; idle then lets the click's
		// callbacks run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Confirms the dialog shown last and waits for the toast that tells the server's reply. */
	public static String confirmForToast() throws InterruptedException {
		// Old toasts are cleared first, so a toast from an earlier step cannot end the wait at
		// once.
		ShadowToast.reset();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for at most 8 seconds.
		long until = System.currentTimeMillis() + 8000;
		while (true) {
			// The looper is drained on every round, because replies from the network thread arrive
			// as posted messages that only run here.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Past the deadline the test fails with "timed out"; otherwise the loop sleeps 20 ms
			// and checks again.
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(20);
		}
	}

	/** The title of the dialog shown last, or null. */
	public static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Concatenating with an empty string turns a CharSequence title into a String.
		return dialog == null ? null : "" + shadowOf(dialog).getTitle();
	}

	/** The message of the dialog shown last. */
	public static String dialogMessage() {
		return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	public static void assertStarted(Class<?> type, Intent intent) {
		assertNotNull(intent);
		// The intent must be non-null and must name type's class by its full name.
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}
}
