package uu.planet.uurobot.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's requests against the server stand-in and waits for what they do on the main thread. */
public class NetFixture {

	/** FileProvider keeps the roots it resolves first; each Robolectric test has its own data folders. */
	public static void forgetFileProviderRoots() throws Exception {
		// sCache is a private static map, reached by reflection.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** What a request's callback got: "success", "failure" or "canceled", and the code. */
	public static class Reply implements NetConnectionThread.FRequestCallBack {
		/**
		 * how stays null until a callback runs, and the tests wait on that.
		 */
		public String how;
		public BaseNetConnection.ResponseCode code;

		public void onSuccess(Object t, BaseNetConnection.ResponseCode code) {
			how = "success";
			this.code = code;
		}

		public void onFailure(Object t, BaseNetConnection.ResponseCode code) {
			how = "failure";
			this.code = code;
		}

		public void onCanceled(Object t) {
			how = "canceled";
		}

		/** The server's echo of the request that reached it */
		public JSONObject body() throws Exception {
			return code.getJsonObject().getJSONObject("Body");
		}
	}

	/** Runs the main looper until done holds, for at most 5 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 10 ms give about 5 s. idle runs the callbacks posted to the main looper.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// This fails the test if done still does not hold.
		assertTrue(done.getAsBoolean());
	}

	/** NetConnectionThread.PostData from the application, as the app's callers use it; waits for the callback. */
	public static Reply request(String url, int type, List<BaseNetConnection.NameValue> params, int parseType) throws Exception {
		Reply reply = new Reply();
		// The application is used as context with no loading dialog, as in the third and fourth
		// arguments.
		new NetConnectionThread(RuntimeEnvironment.getApplication(), false, false, "", reply).PostData(url, type, params, parseType);
		await(() -> reply.how != null);
		return reply;
	}

	/** Waits for the app to start an activity that matches, skipping others. */
	public static Intent started(Predicate<Intent> matches) throws InterruptedException {
		Intent[] found = new Intent[1];
		await(() -> {
			// Started intents are taken in order. Ones that do not match are dropped and are not
			// seen by later calls.
			for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				found[0] = matches.test(next) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static Predicate<Intent> of(Class<?> activity) {
		return intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName());
	}
}
