/*
 * Runs the launcher's update check against the local app server and follows a forced update
 * through to the end. The server's release call decides which version is offered and by which
 * route. The dialog's update button downloads the package and hands it to the system installer
 * through a content address. The app then closes itself by starting the launcher with a Close
 * flag.
 */
package uu.planet.uurobot.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uu.planet.uurobot.net.NetFixture.await;
import static uu.planet.uurobot.net.NetFixture.of;
import static uu.planet.uurobot.net.NetFixture.started;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.R;
import uu.planet.uurobot.net.NetFixture;
import uu.planet.uurobot.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	BaseApplication app;
	AppServer server;
	/**
	 * 200 KiB of bytes from a fixed seed, so every run serves and compares the same package.
	 */
	byte[] apk = new byte[200 * 1024];

	@Before
	public void setUp() throws Exception {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		server = new AppServer().start();
		app.getSharedPreferences("BaseSystemConfig", 0).edit().putString("HomeUrl", "http://localhost:1/")
				.putString("CheckUpdateUrl", server.getUrl("/CheckUpdate")).commit();
		new Random(9).nextBytes(apk);
		NetFixture.forgetFileProviderRoots();
	}

	@After
	public void tearDown() {
		server.stop();
		// Clears the update offered to the SDK so that it cannot carry over into another test.
		BDAutoUpdateSDK.offerUpdate(null);
	}

	/** Starts the launcher and returns the forced-update dialog that its update check opens. */
	private Intent launchToTheUpdateDialog() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent intent = started(of(CommonDialogActivity.class));
		// Using -1 as the default means a missing extra also fails this check.
		assertEquals(2, intent.getIntExtra("DialogType", -1));
		return intent;
	}

	/** Clicks the dialog's one action, which starts the download. */
	private void clickUpdate(CommonDialogActivity dialog) {
		TextView action = dialog.findViewById(R.id.dialog_ok);
		assertEquals("立即更新", action.getText().toString());
		action.performClick();
	}

	/** Waits for the installer's intent: it gets the downloaded package, and the dialog's progress is full. */
	private Intent installed(CommonDialogActivity dialog) throws Exception {
		Intent install = started(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.dialog_progress)).getProgress());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reading the package back through the content resolver shows it was written in full, byte
		// for byte.
		assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
		return install;
	}

	/** Waits for the app to close itself through the launcher. */
	private void exits() throws Exception {
		Intent close = started(of(SplashActivity.class));
		assertTrue(close.getBooleanExtra("Close", false));
		// A launcher started with Close finishes straight away instead of showing its screen.
		assertTrue(Robolectric.buildActivity(SplashActivity.class, close).setup().get().isFinishing());
	}

	@Test
	public void theLauncherChecksForUpdatesAndAnOlderVersionDownloadsFromTheAppServer() throws Exception {
		server.release("1.0.1.0", apk, "", 0);
		Robolectric.buildActivity(SplashActivity.class).setup();
		await(() -> server.getLog().size() == 1);
		assertTrue(server.getLog().get(0), server.getLog().get(0).startsWith("POST /CheckUpdate v=A1.0.1.0 -> 200 {\"State\":1"));

		// A newer release with notes makes the dialog show those notes as its message.
		server.release("1.0.2.0", apk, "修复了一些问题", 0);
		CommonDialogActivity dialog = Robolectric.buildActivity(CommonDialogActivity.class, launchToTheUpdateDialog()).setup().get();
		assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		clickUpdate(dialog);
		installed(dialog);
		dialog.onBackPressed();
		exits();
	}

	@Test
	public void anUpdateFromTheThirdPartyGoesThroughTheAutoUpdateSdkAndTheAppExits() throws Exception {
		// The last argument 1 routes the update through the auto-update SDK. The info offered to
		// the SDK gives the file name update_3.apk that is checked at the end.
		server.release("1.0.2.0", apk, "", 1);
		Intent intent = launchToTheUpdateDialog();
		BDAutoUpdateSDK.offerUpdate(new AppUpdateInfo(3, app.getBaseSystemConfig().getUpdateUrl()));
		CommonDialogActivity dialog = Robolectric.buildActivity(CommonDialogActivity.class, intent).setup().get();
		// With empty notes, the message is a fixed prompt.
		assertEquals("发现新版本，请更新后使用", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		clickUpdate(dialog);
		exits();
		assertTrue(installed(dialog).getData().getPath().endsWith("update_3.apk"));
	}
}
