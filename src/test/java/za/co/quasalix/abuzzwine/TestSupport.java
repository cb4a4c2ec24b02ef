/*
 * Starts and seeds the local shop service, routes every AsyncTask the app runs onto its own
 * counted thread, and lets tests wait until those requests and the main looper are done. Tests
 * call startService in setup, drive the UI, and then call settle or waitFor before checking
 * results. soap, createBasket and payBasket talk to the service directly to prepare data. The
 * remaining helpers read shared preferences, dialogs, toasts and view text.
 */
package za.co.quasalix.abuzzwine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shopservice.ShopService;

/** Runs the shop service stand-in and lets tests wait for the app's requests to it. */
public final class TestSupport {

	/**
	 * Counts the tasks still running on their threads; settle and waitFor wait for this to reach
	 * zero.
	 */
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * Counts every task ever started and is never reset here, so tests compare values before and
	 * after a step to see whether it sent a request.
	 */
	private static final AtomicInteger sent = new AtomicInteger();

	private TestSupport() {
	}

	/** Starts the service with its seed data; each IceSoap request runs on a counted thread. */
	public static void startService() throws Exception {
		ShopService.start();
		// Resetting returns the service to its seed data, so one test's users and baskets do not
		// carry into the next.
		ShopService.reset();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Both counters rise before the thread starts, so a wait that begins right after a
			// click already sees the request as in flight.
			running.incrementAndGet();
			sent.incrementAndGet();
			new Thread(() -> {
				try {
					task.run();
				} finally {
					// Decremented in finally, so a task that throws still counts as finished and
					// does not stall every later wait until the timeout.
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
		// The deadline is fifteen seconds away; once it passes, the wait fails the test instead of
		// hanging.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the callbacks a finished task posted, and these can start the next
			// request, so the condition is checked again after a second idle before the wait
			// returns.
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

	/** How many requests the app has sent since the process started. */
	public static int requestsSent() {
		return sent.get();
	}

	/** Sends one SOAP request straight to the service, for a test's own setup or check; returns the reply. */
	public static String soap(String operation, String... namesAndValues) throws IOException {
		StringBuilder body = new StringBuilder();
		// Arguments come in name, value pairs, so ("userId", "1") becomes <userId>1</userId>;
		// values are inserted unescaped, and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			body.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1]).append("</").append(namesAndValues[i]).append('>');
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + ShopService.PORT + "/shop").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + operation + " xmlns=\"urn:http.example\">"
				+ body + "</" + operation + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Creates a basket of the demo user's (items as "(productId,count)...") and returns its id. */
	public static long createBasket(String items) throws IOException {
		String reply = soap("createBasket", "userId", "1", "basketItems", items);
		// Keeps only the digits of the basketId element. If the reply has none, or spans lines
		// that "." cannot cross, the whole reply reaches parseLong, which throws
		// NumberFormatException.
		return Long.parseLong(reply.replaceAll(".*<basketId>(\\d+)</basketId>.*", "$1"));
	}

	/** Creates, sums up and pays a basket of the demo user's; returns its id. */
	public static long payBasket(String items, String method) throws IOException {
		long basketId = createBasket(items);
		soap("getBasketSummaryV2", "regionId", "1", "basketId", "" + basketId, "redemptionValues", "");
		soap("payBasket", "basketId", "" + basketId, "paymentMethod", method);
		return basketId;
	}

	public static void type(android.app.Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Stores the seed's demo user as LoginActivity does after a successful login. */
	public static void logInDemoUser() {
		// commit writes synchronously, unlike apply, so an activity set up right after this reads
		// these values.
		prefs().edit().putInt("userID", 1).putInt("regionId", 1).putString("email", "demo@shop.example")
				.putString("firstName", "Dana").putString("lastName", "Mokoena").putString("cellphone", "0821234567")
				.putString("birthday", "1985-04-12").putString("idNumber", "8504125009087")
				.putString("deliveryStreet", "12 VINE STREET").putString("deliverySuburb", "GARDENS")
				.putString("deliveryCity", "CAPE TOWN").putString("deliveryCode", "8001")
				.putBoolean("legalChecked", true).putBoolean("termsChecked", true).commit();
	}

	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert was shown or the latest one was dismissed, so a test can
		// assert that no alert appeared.
		return (dialog == null || !dialog.isShowing()) ? null : shadowOf(dialog).getMessage().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
