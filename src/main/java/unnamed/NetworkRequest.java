package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.renvevan.qfgj.comm.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP request to one of the app's services. The work runs on a background thread and the reply is
 * handed to the callback on the looper of the thread that created the request: retType 0 with the
 * parsed object (or the raw text when no class is given, or the bytes of an image), 1 when the
 * server could not be reached, 2 on a server or parse error (data null).
 */
public class NetworkRequest {

	/**
	 * ResponseCallback and Callback add nothing, so any of the three can be passed.
	 */
	public interface RequestCallback {
		public void callBack(String requestTag, Object data, int retType, String params);
	}

	public interface ResponseCallback extends RequestCallback {
	}

	public interface Callback extends ResponseCallback {
	}

	private static final String JSON_TYPE = "application/json; charset=utf-8";

	/**
	 * A cached pool: each request gets an idle or new thread, with no cap on how many run at once.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	private RequestCallback callback;

	private Handler handler;

	/** Extra attempts when the server cannot be reached. */
	private int retries;

	public NetworkRequest(RequestCallback callback) {
		this(callback, 0);
	}

	public NetworkRequest(RequestCallback callback, int retries) {
		this.callback = callback;
		this.retries = retries;
		// A plain worker thread has no looper; its callbacks then run on the main thread.
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	/** Posts json (the literal null when json is null) as the request body. */
	public void sendJsonRequest(String op, String base, String json, Class<?> cls, String extra, boolean flagA,
			boolean flagB) {
		// flagA and flagB do not change the request.
		execute(op, url(base, op), "POST", JSON_TYPE, json == null ? "null" : json, null, cls, extra);
	}

	/**
	 * With get set, the map goes into the query string; otherwise it is posted as a form. A map
	 * holding "Accept" (the captcha request) is also sent as HTTP headers.
	 */
	public void sendMapRequest(String op, String base, HashMap<String, String> map, Class<?> cls, String extra,
			boolean get) {
		String url = url(base, op);
		String form = "";
		if (map != null) {
			StringBuilder sb = new StringBuilder();
			try {
				// HashMap order, so field order is not the insertion order. Null values are sent
				// as empty.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			form = sb.toString();
		}
		HashMap<String, String> headers = map != null && map.containsKey("Accept") ? map : null;
		// get is ignored when map is null: an empty form is posted instead.
		if (map != null && get) {
			// Example: "a?x=1" with form "y=2" becomes "a?x=1&y=2".
			execute(op, url + (url.contains("?") ? "&" : "?") + form, "GET", null, null, headers, cls, extra);
		} else {
			execute(op, url, "POST", "application/x-www-form-urlencoded", form, headers, cls, extra);
		}
	}

	/** Posts the list as a JSON array. */
	public void sendListRequest(String op, String base, ArrayList<String> list, Class<?> cls, String extra,
			boolean flag) {
		execute(op, url(base, op), "POST", JSON_TYPE, new Gson().toJson(list), null, cls, extra);
	}

	/**
	 * Exactly one slash joins base and op: "x/" with "/y", "x" with "y", and "x/" with "y" all
	 * give "x/y". An op that starts with http is used as is.
	 */
	private static String url(String base, String op) {
		if (op.startsWith("http")) {
			return op;
		}
		if (base.endsWith("/") && op.startsWith("/")) {
			return base + op.substring(1);
		}
		if (!base.endsWith("/") && !op.startsWith("/")) {
			return base + "/" + op;
		}
		return base + op;
	}

	private void execute(final String op, final String url, final String method, final String contentType,
			final String body, final HashMap<String, String> headers, final Class<?> cls, final String extra) {
		UserPrefs prefs = UserPrefs.getInstance(App.getInstance());
		// The session id and uid are read when the request is made, not when it runs.
		final String sessionId = prefs.getSessionId(), uid = String.valueOf(prefs.getUid());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object data = null;
				int retType = 1;
				// Only retType 1 is retried. Example: retries 2 allows up to 3 attempts. A server
				// or parse error (retType 2) ends the loop at once.
				for (int attempt = 0; retType == 1 && attempt <= retries; attempt++) {
					try {
						data = connect(url, method, contentType, body, headers, cls, sessionId, uid);
						retType = data == null ? 2 : 0;
					} catch (IOException e) {
						AppLog.error("NetworkRequest", url + " " + e);
						data = null;
					}
				}
				final Object result = data;
				final int type = retType;
				// Without a callback, the request still runs and its result is dropped.
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.callBack(op, result, type, extra);
						}
					});
				}
			}
		});
	}

	/**
	 * Throws IOException only when the server cannot be reached; returns null on a server or parse
	 * error.
	 */
	private Object connect(String url, String method, String contentType, String body, HashMap<String, String> headers,
			Class<?> cls, String sessionId, String uid) throws IOException {
		UserPrefs prefs = UserPrefs.getInstance(App.getInstance());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 30 s to read, per attempt.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		// Every request carries the stored session id and uid as headers.
		conn.setRequestProperty("session_id", sessionId);
		conn.setRequestProperty("uid", uid);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		// Only requests with a body open the output stream; GET passes a null body.
		conn.setDoOutput(body != null);
		conn.connect();
		try {
			if (body != null) {
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// A non-200 reply becomes retType 2 and is not retried.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The stored session id is replaced before the body is read, even if parsing fails
			// later.
			String newSessionId = conn.getHeaderField("session_id");
			if (newSessionId != null) {
				prefs.setSessionId(newSessionId);
				prefs.commit();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			String type = conn.getContentType();
			// An image reply returns raw bytes whatever cls is.
			if (type != null && type.startsWith("image/")) {
				return bytes.toByteArray();
			}
			String text = new String(bytes.toByteArray(), "UTF-8");
			// The UTF-8 byte order mark is dropped so Gson and raw-text callers never see it.
			if (text.startsWith("\ufeff")) {
				text = text.substring(1);
			}
			return cls == null ? text : new Gson().fromJson(text, cls);
		} catch (Exception e) {
			AppLog.error("NetworkRequest", url + " " + e);
			return null;
		} finally {
			conn.disconnect();
		}
	}
}
