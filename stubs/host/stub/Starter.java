/*
 * The host's part when the app is started from the README; Robolectric stands for the phone.
 * It starts the server stand-in, opens the launcher activity, starts each service and activity
 * the app asks for, lets the splash timer run, and prints which screen is in front at the end.
 * A dialog is answered with its first button, as a user's tap would: the shortcut question
 * with 创建.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.wellebex.team.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Starter {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TaskServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Activity front = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("started: " + front.getClass().getSimpleName());
		for (long until = System.currentTimeMillis() + 4000; System.currentTimeMillis() < until; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				System.out.println("asked: " + shadowOf(dialog).getMessage() + " -> " + button.getText());
				button.performClick();
			}
			for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
				System.out.println("launcher got: " + broadcast.getAction());
			}
			shadowOf(app).clearBroadcastIntents();
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(c, service).create().startCommand(0, 1);
				System.out.println("service started: " + c.getSimpleName());
			}
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				front = Robolectric.buildActivity(c, next).setup().get();
				System.out.println("opened: " + c.getSimpleName());
			}
		}
		System.out.println("in front: " + front.getClass().getSimpleName());
	}
}
