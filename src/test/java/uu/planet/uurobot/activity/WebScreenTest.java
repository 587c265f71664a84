/*
 * Robolectric tests start the app at the splash screen and follow it into the main web screen.
 * They then act as the hosted page would: they send messages through the JavaScript bridge object
 * and call the WebView's client and chrome client directly. They also press back and feed activity
 * results back from helper screens. setUp leaves the controller, activity and WebView in fields
 * that the tests share. The call helper sends one bridge message, runs the main looper, and reads
 * the reply from the last JavaScript the WebView evaluated. lastMessage reads replies that only
 * arrive later, after a helper screen returns its result.
 */
package uu.planet.uurobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.normevia.contact.PersonBean;
import com.slkj.beltanex.lib.zxing.ScanZxingActivity;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.BridgeObject;
import uu.planet.uurobot.FWebChromeClient;
import uu.planet.uurobot.R;
import uu.planet.uurobot.contacts.SelectContactsActivity;
import uu.planet.uurobot.util.CrashHandler;
import uu.planet.uurobot.util.FLocationClient;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

	BaseApplication app;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView webView;
	/**
	 * Counter behind the cb_N ids that call sends. JUnit builds a new instance for each test, so a
	 * test's first call always uses cb_1, which the contact test relies on.
	 */
	int callbackId;

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("BaseSystemConfig", 0).edit().putString("HomeUrl", "http://localhost:1/home").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash finishes itself once it has started the main screen.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity is built from the splash's own intent, so it gets whatever extras the
		// splash put on it.
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = controller.get();
		// The main screen asks for permissions on start, which Robolectric records as a started
		// activity. Popping it here leaves getNextStartedActivity empty for the tests' own checks.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		webView = activity.findViewById(R.id.web_view);
	}

	/** The page's bridge call: uuptObjcCallback with {method, params}; returns the reply's data or null. */
	private String call(String method, String params) throws Exception {
		// A fresh id per call lets the reply be matched to this call and not to an earlier one.
		String id = "cb_" + (++callbackId);
		bridge().send("uuptObjcCallback", "{\"method\":\"" + method + "\",\"params\":" + params + "}", id);
		// Bridge work is posted to the main looper, so nothing is evaluated until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject message = lastMessage();
		// Null covers both no script at all and a reply to some other id. So assertNull(call(...))
		// means the method gave no immediate answer, for example because it answers later through
		// an activity result.
		return message != null && id.equals(message.optString("responseId")) ? message.getString("responseData") : null;
	}

	/**
	 * The object MainActivity registered under _WebViewJavascriptBridge. Its send method is the
	 * entry the page's script uses.
	 */
	private BridgeObject bridge() {
		return (BridgeObject) shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge");
	}

	private JSONObject lastMessage() throws Exception {
		// Returns null when the WebView has evaluated nothing yet, as in the screenshot test
		// before any screenshot.
		String js = shadowOf(webView).getLastEvaluatedJavascript();
		if (js == null) {
			return null;
		}
		// The script must be a bridge reply; the assertion message shows the script otherwise.
		assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
		// Takes the text between the first '(' and the last ')' as the JSON message. For
		// _handleMessageFromNative({"responseId":"cb_1"}) that gives {"responseId":"cb_1"}.
		return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void startUpSetsUpTheAppAndTheLauncherLoadsTheHomePage() {
		// Application start-up installs the crash handler, gets a push registration id and
		// configures the Weixin platform.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertFalse(app.getPushUtil().getRegistrationId().isEmpty());
		assertEquals("YOUR_WEIXIN_APP_ID", PlatformConfig.configs.get(SHARE_MEDIA.WEIXIN)[0]);

		assertEquals("http://localhost:1/home", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertEquals("uurobot", ((TextView) view(R.id.bar_middle_text)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.block_view).getVisibility());
		// The block view covers the page while it loads: progress 60 leaves it shown, and only 100
		// hides it.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
		assertEquals(View.VISIBLE, view(R.id.block_view).getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, view(R.id.block_view).getVisibility());
	}

	@Test
	public void loadErrorShowsTheErrorPage() {
		assertEquals(View.GONE, view(R.id.error_404).getVisibility());
		// Error code -2 with its description shows the error page, and the description is put into
		// the error_code text.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", "http://localhost:1/home");
		assertEquals(View.VISIBLE, view(R.id.error_404).getVisibility());
		assertEquals("错误信息(net::ERR_CONNECTION_REFUSED)", ((TextView) view(R.id.error_code)).getText().toString());
	}

	@Test
	public void updateTitleBarSetsTitleColoursAndIsExit() throws Exception {
		// Colours are passed as "r,g,b,alpha" with alpha from 0 to 1. Here 0.5 becomes alpha 127
		// (0.5 × 255 = 127.5, dropped to 127), and "0,0,255,1" becomes opaque blue.
		assertNull(call("updateTitleBar", "{\"Title\":\"订单\",\"show\":true,\"bgColor\":\"255,0,0,0.5\",\"fontColor\":\"0,0,255,1\",\"isExit\":true}"));
		assertEquals(View.VISIBLE, view(R.id.app_bar).getVisibility());
		assertEquals("订单", ((TextView) view(R.id.bar_middle_text)).getText().toString());
		assertEquals(Color.argb(127, 255, 0, 0), ((ColorDrawable) view(R.id.title_bar_layout).getBackground()).getColor());
		assertEquals(Color.BLUE, ((TextView) view(R.id.bar_middle_text)).getCurrentTextColor());
		// With isExit set, back skips the WebView history even though it can go back, and goes
		// straight to the exit toast.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		// show false hides the whole app bar.
		call("updateTitleBar", "{\"Title\":\"订单\",\"show\":false}");
		assertEquals(View.GONE, view(R.id.app_bar).getVisibility());
	}

	@Test
	public void isInstalluuptAndGotouuptFollowThePartnerApp() throws Exception {
		// Without the partner package installed, State is 0 and gotouupt only toasts.
		assertEquals(0, new JSONObject(call("isInstalluupt", "{}")).getInt("State"));
		call("gotouupt", "{}");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您未安装"));

		// Registering an activity of com.slkj.beltanex.customer with a MAIN/LAUNCHER filter is
		// what makes the package count as installed. gotouupt then starts exactly that component.
		ComponentName partner = new ComponentName("com.slkj.beltanex.customer", "com.slkj.beltanex.customer.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, launcher);
		assertEquals(1, new JSONObject(call("isInstalluupt", "{}")).getInt("State"));
		call("gotouupt", "{}");
		assertEquals(partner, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void getDeviceInfoAnswersTheDevice() throws Exception {
		JSONObject info = new JSONObject(call("getDeviceInfo", "{}"));
		assertEquals("Android", info.getString("Platform"));
		assertEquals("1.0.1.0", info.getString("Vesion"));
		// Screen size is reported in pixels from the activity's display metrics.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("ScreenWidth"));
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, info.getInt("ScreenHeight"));
		assertEquals(android.os.Build.MODEL, info.getString("Model"));
	}

	/**
	 * Builds one picker row from a name, its first pinyin letter and a phone number.
	 */
	private static PersonBean person(String name, String letter, String number) {
		PersonBean person = new PersonBean();
		person.setName(name);
		person.setFirstPinYin(letter);
		person.setNum(number);
		return person;
	}

	@Test
	public void getContactListOpensThePickerAndAnswersTheTappedContact() throws Exception {
		// getContactList has no immediate reply; the answer comes only after the picker returns
		// its result.
		assertNull(call("getContactList", "{}"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, intent).setup().get();
		assertEquals("选择联系人", ((TextView) picker.findViewById(R.id.bar_middle_text)).getText().toString());
		// CallBack fills the picker as if contacts had been loaded. Row 0 is 李四, so tapping
		// position 0 answers that contact.
		picker.CallBack(Arrays.asList(person("李四", "L", "13900000000"), person("张三", "Z", "13800000000")));
		((ListView) picker.findViewById(com.normevia.contact.R.id.listview)).performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// Handing the picker's result back to the web screen is what produces the reply to cb_1.
		shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("cb_1", lastMessage().getString("responseId"));
		JSONObject data = new JSONObject(lastMessage().getString("responseData"));
		assertEquals("13900000000", data.getString("phone"));
		assertEquals("李四", data.getString("name"));

		// A second picker checks that the title bar's left button closes it without a choice.
		picker = Robolectric.buildActivity(SelectContactsActivity.class, intent).setup().get();
		picker.findViewById(R.id.bar_left_layout).performClick();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void savePhotoWithoutPathToasts() throws Exception {
		// No image path is given, so the request is refused with a toast.
		call("savePhoto", "{\"imageName\":\"a\"}");
		assertEquals("图片路径不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** The page's scanCode call; returns the scan screen it opens. */
	private ScanZxingActivity scanCode() throws Exception {
		// The scan result reaches the page later through an activity result, so this call has no
		// immediate reply.
		assertNull(call("scanCode", "{}"));
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScanZxingActivity.class.getName(), scan.getComponent().getClassName());
		return Robolectric.buildActivity(ScanZxingActivity.class, scan).setup().get();
	}

	/** Hands the scan screen's result back to the web screen; returns what the page is answered. */
	private JSONObject scanAnswer(ScanZxingActivity scan) throws Exception {
		assertTrue(scan.isFinishing());
		// The scan screen's own intent stands in for the one the web screen started, so the result
		// is routed back to the scan request.
		shadowOf(activity).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		return new JSONObject(lastMessage().getString("responseData"));
	}

	@Test
	public void scanCodeAnswersTheCodeInTheCameraPreview() throws Exception {
		// With the camera already granted, the scan screen opens the camera at once instead of
		// asking.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ScanZxingActivity scan = scanCode();
		// The scan screen's camera is only reachable through its private mCamera field.
		Field field = ScanZxingActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame holds width×height luminance bytes plus half that again for colour.
		// For example, 320×240 gives 76800 + 38400 = 115200 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-zero frame has no code in it, so the screen stays open.
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(scan.isFinishing());

		BitMatrix code = new QRCodeWriter().encode("uu-order-42", BarcodeFormat.QR_CODE, size.width, size.height);
		// The QR code is drawn only into the luminance plane, dark modules as 0 and light ones as
		// 255, which is enough for decoding.
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		JSONObject answer = scanAnswer(scan);
		assertEquals(1, answer.getInt("State"));
		assertEquals("uu-order-42", answer.getString("result"));
	}

	@Test
	public void scanCodeAnswersState0WhenBackedOutOrTheCameraIsRefused() throws Exception {
		ScanZxingActivity scan = scanCode();
		// Without the camera permission, the scan screen asks for it first.
		assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
		// Refusing it toasts, finishes the screen, and the page gets State 0.
		scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("没有相机权限，无法扫码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, scanAnswer(scan).getInt("State"));

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		scan = scanCode();
		// Backing out of an open scan also answers State 0.
		scan.onBackPressed();
		assertEquals(0, scanAnswer(scan).getInt("State"));
	}

	@Test
	public void pageMessagesRunOnTheUiThreadAndTheDefaultHandlerEchoes() throws Exception {
		// Sending from a non-UI thread evaluates nothing until the main looper runs, because the
		// bridge moves the work onto the UI thread. An empty handler name reaches the default
		// handler, which echoes the data back under the same id.
		Thread javaBridge = new Thread(() -> bridge().send("", "hello", "cb_x"));
		javaBridge.start();
		javaBridge.join();
		assertNull(shadowOf(webView).getLastEvaluatedJavascript());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cb_x", lastMessage().getString("responseId"));
		assertEquals("hello", lastMessage().getString("responseData"));

		bridge().send("uuptObjcCallback", "{\"method\":\"getDeviceInfo\"}", "");
		assertEquals("cb_x", lastMessage().getString("responseId"));
	}

	/** The system's images store: rows of file path and name; an insert notifies the new image's address. */
	public static class ImagesStore extends ContentProvider {
		/**
		 * A row's id is its position in this list plus one.
		 */
		final List<ContentValues> images = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			images.add(values);
			// The new row's id is the list size after the add, so the first insert is id 1.
			// notifyChange on that address is what the web screen's observer receives.
			Uri image = ContentUris.withAppendedId(uri, images.size());
			getContext().getContentResolver().notifyChange(image, null);
			return image;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Undoes the numbering from insert; for example, .../media/2 reads images.get(1).
			ContentValues image = images.get((int) ContentUris.parseId(uri) - 1);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				// Columns the insert did not supply come back as null.
				row[i] = image.get(projection[i]);
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Inserts a row with the file path and display name, then idles the looper so the web screen's
	 * observer runs before the test checks.
	 */
	private void newImage(String path) {
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DATA, path);
		image.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewScreenshotInTheImagesStoreReachesThePage() throws Exception {
		// Registering the provider under MediaStore.AUTHORITY makes resolver calls for image
		// addresses reach ImagesStore.
		Robolectric.setupContentProvider(ImagesStore.class, MediaStore.AUTHORITY);
		// A camera photo path sends nothing to the page, while a Screenshots path sends
		// onScreenShot with the path.
		newImage("/sdcard/DCIM/Camera/IMG_0001.jpg");
		assertNull(lastMessage());
		newImage("/sdcard/Pictures/Screenshots/Screenshot_20261213.png");
		assertEquals("onScreenShot", lastMessage().getString("handlerName"));
		assertEquals("/sdcard/Pictures/Screenshots/Screenshot_20261213.png",
				new JSONObject(lastMessage().getString("data")).getString("imagePath"));
	}

	@Test
	public void grantingLocationStartsItAndTheWebScreenGoingAwayStopsIt() {
		// On start the web screen asks for both location permissions, contacts and media images,
		// in that order.
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(asked));
		FLocationClient location = app.getBaseAppFunction().getLocationClient();
		location.stop(); // Android refuses location updates until the permission is granted
		// Denying location while granting the rest leaves the location client stopped.
		activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertFalse(location.isStarted());
		// The client starts only when the permissions are actually held and the result also
		// reports them granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(location.isStarted());

		// Destroying the web screen stops the client and drops it from the application.
		controller.destroy();
		assertFalse(location.isStarted());
		assertNull(app.getBaseAppFunction().getLocationClient());
	}

	/**
	 * A minimal request for shouldOverrideUrlLoading: a main-frame GET with a user gesture and no
	 * redirect.
	 */
	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return true;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return null;
			}
		};
	}

	@Test
	public void linksStayInTheWebViewOrOpenTheirAppOnce() {
		// An https link is loaded in the WebView itself and starts no activity.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://localhost/list")));
		assertEquals("https://localhost/list", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A tel: link is handed to the system as ACTION_VIEW, and only one intent is started for
		// it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("tel:10086")));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fileUploadHandsTheChosenFilesToThePage() {
		// A one-element array lets the lambda pass out the chosen URIs.
		final Uri[][] chosen = new Uri[1][];
		// The chrome client shows a bottom sheet; its photo button opens a chooser for any file
		// type.
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value, null);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.select_photo).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("请选择文件", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Intent data = new Intent();
		// Both URIs in the clip data reach the page, in their order.
		ClipData files = ClipData.newRawUri("", Uri.parse("content://files/1"));
		files.addItem(new ClipData.Item(Uri.parse("content://files/2")));
		data.setClipData(files);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
		assertEquals(2, chosen[0].length);
		assertEquals("content://files/2", chosen[0][1].toString());
	}

	@Test
	public void fileUploadFiltersByAcceptTypeAndAnswersNullOnCancel() {
		// Starting from "none" proves that the callback really ran and was given null.
		final Object[] chosen = {"none"};
		ValueCallback<Uri> page = value -> chosen[0] = value;
		((FWebChromeClient) shadowOf(webView).getWebChromeClient()).openFileChooser(page, "image/*");
		ShadowDialog.getLatestDialog().findViewById(R.id.select_photo).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// A cancelled chooser answers the page with null.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(chosen[0]);

		chosen[0] = "none";
		((FWebChromeClient) shadowOf(webView).getWebChromeClient()).openFileChooser(page, "image/*");
		// The sheet's cancel button also answers null and starts nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertNull(chosen[0]);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pageGeolocationRequestIsAnswered() {
		final Object[] answer = new Object[2];
		// The page's location prompt is answered at once, allowing its origin.
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:1",
				(origin, allow, retain) -> {
					answer[0] = origin;
					answer[1] = allow;
				});
		assertEquals("http://localhost:1", answer[0]);
		assertEquals(true, answer[1]);
	}

	@Test
	public void downloadsOpenTheAppThatHandlesTheLink() {
		// A download is not fetched by the app; the URL is opened with ACTION_VIEW for whichever
		// app handles it.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost:1/a.pdf", "ua", "", "application/pdf", 10);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://localhost:1/a.pdf", download.getDataString());
	}

	@Test
	public void backGoesBackThenExitsOnTheSecondPress() {
		// With history, back goes back in the WebView. Without it, the first press toasts and the
		// second finishes the screen.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).setCanGoBack(false);
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitClosesTheAppThroughTheLauncher() {
		// exit goes through the splash screen with Close set and CLEAR_TASK. The splash then
		// finishes without starting the main screen and leaves isExit false.
		app.exit();
		Intent close = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), close.getComponent().getClassName());
		assertTrue(close.getBooleanExtra("Close", false));
		assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, close).setup().get();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(SplashActivity.isExit);
	}

	@Test
	public void appBarReportsLeftAndRightClicksAndLeftIsBackOnTheWebScreen() {
		// With no listener set, the bar's left button acts as back on the web screen and shows the
		// exit toast.
		view(R.id.bar_left_layout).performClick();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		final int[] clicked = {-1};
		((com.alvirel.view.AppBar) view(R.id.app_bar)).setOnHeadViewClickListener((viewID, v) -> clicked[0] = viewID);
		view(R.id.bar_left_layout).performClick();
		assertEquals(0, clicked[0]);
		view(R.id.bar_right_layout).performClick();
		assertEquals(1, clicked[0]);
	}
}
