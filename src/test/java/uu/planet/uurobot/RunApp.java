/*
 * Starts two local servers: one serves files from a directory over loopback HTTP, and the other is
 * the app server. Their addresses reach the JUnit run through system properties, because start
 * runs later in the same JVM through JUnitCore. start stores the addresses in the app's settings
 * and follows the chain of activities from the launcher intent. It then plays the page load result
 * into the last activity's web view and prints what the screen shows. main afterwards prints the
 * app server log and exits with the test outcome.
 */
package uu.planet.uurobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uu.planet.uurobot.server.AppServer;

/**
 * The start command (mvn -B -q test-compile exec:java@run-app): serves the page stand-in (stubs/web) and starts
 * the app server stand-in (AppServer) on this machine's loopback at free ports, points the home page and update
 * check settings at them, boots the manifest's launcher under Robolectric, follows the activities it starts, plays
 * the web engine's page load (Robolectric has none: the address is fetched, then progress 100 or the load error is
 * reported to the app's clients) and prints what the web screen shows, then what the app server answered (the
 * launcher's update check).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	public static void main(String[] args) throws Exception {
		final File web = new File(System.getProperty("uurobot.web", "stubs/web"));
		// Port 0 lets the system pick a free port, which is read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// A path ending in "/" serves that directory's index.html. Any path that is not a file
			// gets a 404.
			File file = new File(web, path.endsWith("/") ? path + "index.html" : path);
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 tells HttpServer there is no body. This covers a 404 and also an
			// empty file.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("uurobot.home", "http://localhost:" + server.getAddress().getPort() + "/");
		AppServer appServer = new AppServer().start();
		System.setProperty("uurobot.checkUpdate", appServer.getUrl("/CheckUpdate"));
		org.junit.runner.Result result = new JUnitCore().run(RunApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Waits up to about ten seconds, 100 polls of 100 ms each, for the launcher's update check
		// to reach the app server.
		for (int i = 0; i < 100 && appServer.getLog().isEmpty(); i++) {
			Thread.sleep(100);
		}
		System.out.println("app server stand-in:");
		for (String line : appServer.getLog()) {
			System.out.println("  " + line);
		}
		appServer.stop();
		server.stop(0);
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The addresses are written before the launcher is built, so its first read of the
		// settings already sees them.
		app.getSharedPreferences("BaseSystemConfig", 0).edit().putString("HomeUrl", System.getProperty("uurobot.home"))
				.putString("CheckUpdateUrl", System.getProperty("uurobot.checkUpdate")).commit();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// Each activity that is built may start the next one. The loop ends when an activity
		// starts nothing or its intent names no component, leaving the last activity as the screen
		// to inspect.
		while (intent != null && intent.getComponent() != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("started " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
			intent = shadowOf(activity).getNextStartedActivity();
		}
		WebView webView = (WebView) activity.findViewById(R.id.web_view);
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("web screen loaded " + url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			int code = connection.getResponseCode();
			System.out.println("  page answered HTTP " + code);
			if (code == 200) {
				shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
			} else {
				// -1 marks an HTTP error status and -2 marks a failed connection. Each is passed
				// to the web view client together with the page address.
				shadowOf(webView).getWebViewClient().onReceivedError(webView, -1, "HTTP " + code, url);
			}
		} catch (Exception e) {
			shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, e.toString(), url);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  title bar " + (activity.findViewById(R.id.app_bar).isShown() ? "shown: " : "hidden: ")
				+ ((TextView) activity.findViewById(R.id.bar_middle_text)).getText());
		System.out.println("  visible views:");
		print(activity.getWindow().getDecorView(), "    ");
	}

	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		// Only views whose id belongs to the app's own package (top byte 0x7f) get a line. Other
		// views are not printed, but their children are still visited at the same indent.
		String name = view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		if (name != null) {
			System.out.println(indent + name + " " + view.getClass().getSimpleName()
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), name != null ? indent + "  " : indent);
			}
		}
	}
}
