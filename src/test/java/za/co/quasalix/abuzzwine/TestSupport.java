package za.co.quasalix.abuzzwine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shopservice.ShopService;

/** Runs the shop service stand-in and lets tests wait for the app's requests to it. */
public final class TestSupport {

	private static final AtomicInteger running = new AtomicInteger();

	private TestSupport() {
	}

	/** Starts the service with its seed data; each IceSoap request runs on a counted thread. */
	public static void startService() throws Exception {
		ShopService.start();
		ShopService.reset();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			new Thread(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			}).start();
		});
	}

	/** Waits until no request is in flight and the main looper has run everything posted. */
	public static void settle() {
		waitFor(() -> running.get() == 0);
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean() && running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.getAsBoolean() && running.get() == 0) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Stores the seed's demo user as LoginActivity does after a successful login. */
	public static void logInDemoUser() {
		prefs().edit().putInt("userID", 1).putInt("regionId", 1).putString("email", "demo@shop.example")
				.putString("firstName", "Dana").putString("lastName", "Mokoena").putString("cellphone", "0821234567")
				.putString("birthday", "1985-04-12").putString("idNumber", "8504125009087")
				.putString("deliveryStreet", "12 VINE STREET").putString("deliverySuburb", "GARDENS")
				.putString("deliveryCity", "CAPE TOWN").putString("deliveryCode", "8001")
				.putBoolean("legalChecked", true).putBoolean("termsChecked", true).commit();
	}

	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return (dialog == null || !dialog.isShowing()) ? null : shadowOf(dialog).getMessage().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
