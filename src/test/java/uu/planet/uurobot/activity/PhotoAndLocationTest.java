/*
 * Boots the main web screen against a local app server, with location permissions granted, and
 * exercises two of its jobs. A savePhoto call sent through the page's JavaScript bridge downloads
 * an image into the DCIM folder. The tests judge that call by the toast it shows and the files it
 * leaves behind. Simulated GPS readings travel through the app's location client and geocoder into
 * the application's location bean, and from there into the headers of later requests to the app
 * server.
 */
package uu.planet.uurobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uu.planet.uurobot.net.NetFixture.await;
import static uu.planet.uurobot.net.NetFixture.request;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uu.planet.uurobot.BaseApplication;
import uu.planet.uurobot.BridgeObject;
import uu.planet.uurobot.R;
import uu.planet.uurobot.bean.LocationBean;
import uu.planet.uurobot.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndLocationTest {

	BaseApplication app;
	AppServer server;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		server = new AppServer().start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		app.getSharedPreferences("BaseSystemConfig", 0).edit().putString("HomeUrl", "http://localhost:1/").commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads a field declared on the object's own class, bypassing access checks. It does not look
	 * in superclasses.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** The page's bridge call savePhoto; waits for its toast. */
	private String savePhoto(String imagePath, String imageName) throws Exception {
		// The toast count is taken before sending, so the wait ends on the toast this call causes
		// rather than an earlier one.
		int toasts = ShadowToast.shownToastCount();
		BridgeObject bridge = (BridgeObject) shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("_WebViewJavascriptBridge");
		bridge.send("uuptObjcCallback", new JSONObject().put("method", "savePhoto")
				.put("params", new JSONObject().put("imagePath", imagePath).put("imageName", imageName)).toString(), "");
		await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void savePhotoSavesTheImageUnderItsNameAndToastsTheOutcome() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		assertEquals("保存成功", savePhoto(server.getUrl("/image/4x3.png"), "订单"));
		assertTrue(new File(dcim, "订单.jpg").length() > 0);

		// Saving fails when the name points into a folder that does not exist and when the image
		// address returns no image. The failed download leaves no file behind.
		assertEquals("保存失败", savePhoto(server.getUrl("/image/4x3.png"), "没有的目录/订单"));
		assertEquals("保存失败", savePhoto(server.getUrl("/image/none.png"), "图"));
		assertFalse(new File(dcim, "图.jpg").exists());

		// a folder that already holds the image's name: the file can't take its place
		assertTrue(new File(dcim, "相册.jpg/旧").mkdirs());
		assertEquals("保存失败", savePhoto(server.getUrl("/image/4x3.png"), "相册"));
	}

	@Test
	public void theWebScreenStartsLocationAndAFixReachesTheBeanAndTheHeaders() throws Exception {
		// The geocoder is two fields deep: inside mLocationClient of getBaseAppFunction, then in
		// that object's own mLocationClient.
		Geocoder geocoder = (Geocoder) field(field(app.getBaseAppFunction().mLocationClient, "mLocationClient"), "geocoder");
		Address jiyuan = new Address(Locale.CHINA);
		jiyuan.setLocality("河南省直辖县级行政单位");
		jiyuan.setSubLocality("济源市");
		jiyuan.setAddressLine(0, "中国河南省济源市沁园路1号");
		shadowOf(geocoder).setFromLocation(Arrays.asList(jiyuan));
		deliver(35.07, 112.6);

		LocationBean bean = app.getLocationBean();
		// For this address the city is taken from the sub-locality, like the county. The stored
		// address drops the leading 中国.
		assertEquals("济源市", bean.getCity());
		assertEquals("济源市", bean.getCounty());
		assertEquals("河南省济源市沁园路1号", field(bean, "address"));
		JSONObject heads = request(server.getUrl("/orders"), 0, null, 0).body().getJSONObject("Headers");
		// x carries the longitude and y the latitude. city and county are URL-encoded, and the
		// base64 header decodes to text that starts with the X and Y values.
		assertEquals("112.6", heads.getString("x"));
		assertEquals("35.07", heads.getString("y"));
		assertEquals(URLEncoder.encode("济源市", "UTF-8"), heads.getString("city"));
		assertEquals(URLEncoder.encode("济源市", "UTF-8"), heads.getString("county"));
		assertTrue(new String(Base64.decode(heads.getString("base64"), 0)).startsWith("X=112.6,Y=35.07,"));

		Address zhengzhou = new Address(Locale.CHINA);
		zhengzhou.setLocality("郑州市");
		zhengzhou.setSubLocality("金水区");
		zhengzhou.setAddressLine(0, "河南省郑州市金水路1号");
		shadowOf(geocoder).setFromLocation(Arrays.asList(zhengzhou));
		// A zero or Double.MIN_VALUE coordinate on either axis leaves the bean at the last good
		// reading, 35.07 and 112.6. This holds even though the geocoder now answers with a
		// different address.
		for (double[] ignored : new double[][]{{0, 113.6}, {34.7, 0}, {Double.MIN_VALUE, 113.6}, {34.7, Double.MIN_VALUE}}) {
			deliver(ignored[0], ignored[1]);
			assertEquals(35.07, bean.getLatitude(), 0);
			assertEquals(112.6, bean.getLongitude(), 0);
		}
		deliver(34.77, 113.66);
		// With this address, city is the locality and county is the sub-locality, unlike with the
		// first reading.
		assertEquals("郑州市", bean.getCity());
		assertEquals("金水区", bean.getCounty());
		assertEquals("河南省郑州市金水路1号", field(bean, "address"));
	}

	/** A GPS fix, a few seconds after the last one (the client asks for one a second at most). */
	private void deliver(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The clock moves on two seconds before the reading is stamped, so each reading is at
		// least that much newer than the one before.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling after the reading lets its callbacks run on the main thread before the caller
		// reads the bean.
		shadowOf(activity.getMainLooper()).idle();
	}
}
