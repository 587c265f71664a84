package uu.planet.uurobot.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the app's own server, which cannot be had here. The start command and the tests run it on this
 * machine's loopback at a free port. Each answer is computed from the request, in the form BaseNetConnection
 * parses ({"State": code, "Msg": text, "Body": ...}):
 * - /CheckUpdate: the "v" header ("A" + version name) against the latest release; an older version gets -9 with
 *   a Body holding UpdateUrl, UpdateNote and IsUpdateFromThird, a current one (or any, before a release) State 1.
 * - /download/uurobot-&lt;version&gt;.apk: the latest release's package.
 * - /image/&lt;width&gt;x&lt;height&gt;.png: a PNG image of that size.
 * - /echo: the request's body and content type, as they came.
 * - any other path is an API call: while a notice is set, -10 with the notice; when the "userguid" header names
 *   a signed-in user and "t" is not that user's current token (the account signed in on another device), -4;
 *   else State 1 with the request in Body (Method, Path, Query, ContentType, Text, Headers). A "delay" query
 *   parameter (ms) holds the answer back.
 */
public class AppServer {

	HttpServer mServer;
	String mLatestVersion = "", mUpdateNote = "", mNotice;
	byte[] mPackage;
	int mIsUpdateFromThird;
	final Map<String, String> mTokens = new HashMap<String, String>();
	final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

	public AppServer start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
		mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "AppServer");
			thread.setDaemon(true);
			return thread;
		}));
		mServer.createContext("/", this::Answer);
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	public String getUrl(String path) {
		return "http://localhost:" + mServer.getAddress().getPort() + path;
	}

	/** Publishes a release: the version the update check compares with, its package, note and download route. */
	public synchronized void release(String version, byte[] pkg, String note, int isUpdateFromThird) {
		mLatestVersion = version;
		mPackage = pkg;
		mUpdateNote = note;
		mIsUpdateFromThird = isUpdateFromThird;
	}

	/** Signs a user in on a device; the token it gives replaces that of any earlier sign-in. */
	public synchronized String signIn(String userGuid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(userGuid, token);
		return token;
	}

	/** A message for every API call while it is set (null: none). */
	public synchronized void setNotice(String notice) {
		mNotice = notice;
	}

	/** One line per request: method, path, "v" header, status and the answer (or its size). */
	public List<String> getLog() {
		return mLog;
	}

	private void Answer(HttpExchange exchange) throws IOException {
		Headers heads = exchange.getRequestHeaders();
		String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
		byte[] in = exchange.getRequestBody().readAllBytes(), out = new byte[0];
		String type = "application/json;charset=utf-8", text = null;
		int status = 200;
		try {
			Matcher image = Pattern.compile("/image/(\\d+)x(\\d+)\\.png").matcher(path);
			if (path.equals("/CheckUpdate")) {
				text = CheckUpdate(heads.getFirst("v")).toString();
			} else if (path.startsWith("/download/")) {
				synchronized (this) {
					out = mPackage != null && path.equals(PackagePath()) ? mPackage : out;
				}
				status = out.length > 0 ? 200 : 404;
				type = "application/vnd.android.package-archive";
			} else if (image.matches()) {
				out = Image(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)));
				type = "image/png";
			} else if (path.equals("/echo")) {
				out = in;
				type = heads.getFirst("Content-Type");
			} else if (!path.startsWith("/image/")) {
				Matcher delay = Pattern.compile("(^|&)delay=(\\d+)").matcher(query == null ? "" : query);
				if (delay.find()) {
					Thread.sleep(Long.parseLong(delay.group(2)));
				}
				text = Api(exchange.getRequestMethod(), path, query, heads, in).toString();
			} else {
				status = 404;
			}
		} catch (Exception e) {
			status = 500;
			text = String.valueOf(e);
		}
		if (text != null) {
			out = text.getBytes("UTF-8");
		}
		mLog.add(exchange.getRequestMethod() + " " + path + " v=" + heads.getFirst("v") + " -> " + status + " "
				+ (text != null ? text : out.length + " bytes"));
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private synchronized JSONObject CheckUpdate(String v) throws Exception {
		if (mPackage == null || CompareVersion(v == null ? "" : v.replaceFirst("^[^0-9]*", ""), mLatestVersion) >= 0) {
			return new JSONObject().put("State", 1).put("Msg", "已是最新版本");
		}
		JSONObject body = new JSONObject().put("UpdateUrl", getUrl(PackagePath())).put("UpdateNote", mUpdateNote)
				.put("IsUpdateFromThird", mIsUpdateFromThird);
		return new JSONObject().put("State", -9).put("Msg", "请更新到" + mLatestVersion).put("Body", body);
	}

	private String PackagePath() {
		return "/download/uurobot-" + mLatestVersion + ".apk";
	}

	/** Compares dotted version names part by part as numbers ("1.0.10" is above "1.0.9"). */
	static int CompareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Number(x[i]) : 0, i < y.length ? Number(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int Number(String part) {
		try {
			return Integer.parseInt(part);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] Image(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, 0xFF8B03);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private synchronized JSONObject Api(String method, String path, String query, Headers heads, byte[] in) throws Exception {
		String userGuid = heads.getFirst("userguid");
		if (mNotice != null) {
			return new JSONObject().put("State", -10).put("Msg", mNotice);
		}
		if (userGuid != null && mTokens.containsKey(userGuid) && !mTokens.get(userGuid).equals(heads.getFirst("t"))) {
			return new JSONObject().put("State", -4).put("Msg", "您的账号已在其他设备登录");
		}
		JSONObject headers = new JSONObject();
		for (Map.Entry<String, List<String>> head : heads.entrySet()) {
			headers.put(head.getKey().toLowerCase(), head.getValue().get(0));
		}
		JSONObject body = new JSONObject().put("Method", method).put("Path", path).put("Query", query == null ? "" : query)
				.put("ContentType", heads.getFirst("Content-Type")).put("Text", new String(in, "UTF-8")).put("Headers", headers);
		return new JSONObject().put("State", 1).put("Msg", "").put("Body", body);
	}
}
