/*
 * Turns each tracker call into one JSON POST to the analytics server, with the path naming the
 * kind: session, pageview, event, push or exception. A session request is a typed ReqSession,
 * while the four submissions are ordered maps that start with sessionId and amaroidId. An answer
 * other than 200 throws IOException. Otherwise the body is parsed into the answer type, whose
 * errorCode the caller must check.
 */
package net.melsafen.amaroidsdk.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.melsafen.amaroidsdk.dto.ReqSession;
import net.melsafen.amaroidsdk.dto.ResSession;
import net.melsafen.amaroidsdk.dto.ResSuccess;

/**
 * Sends the tracker's requests to the analytics server as JSON over HTTP, one path per call. The
 * server address is the system property amaroid.server, read on each request.
 */
public class AnalyticsClient {

	/**
	 * Shared by all callers; getInstance is synchronized, so only one instance is ever built.
	 */
	private static AnalyticsClient instance = null;
	private final Gson gson = new Gson();

	public static synchronized AnalyticsClient getInstance() {
		if (instance == null) {
			instance = new AnalyticsClient();
		}
		return instance;
	}

	public ResSession createSession(String packageName, String appVersion, Integer appVersionCode,
			String tag1, String tag2, String tag3, String brand, String model, Integer sdkVersion,
			String screenInfo, Integer screenDpi, Long feature, Long abi, String androidId,
			String advertisingId, String amaroidId, Long preSessionId) throws IOException {
		ReqSession request = new ReqSession();
		request.setPackageName(packageName);
		request.setAppVersion(appVersion);
		request.setAppVersionCode(appVersionCode);
		request.setTag1(tag1);
		request.setTag2(tag2);
		request.setTag3(tag3);
		request.setHostBrand(brand);
		request.setHostModel(model);
		request.setHostApiLevel(sdkVersion);
		request.setHostLayout(screenInfo);
		request.setHostDensity(screenDpi);
		request.setHostFeatureMask(feature);
		request.setHostNativeMask(abi);
		request.setDeviceIdent(androidId);
		request.setGaid(advertisingId);
		request.setAmaroidId(amaroidId);
		request.setPreSession(preSessionId);
		// Arguments passed as null stay unset, and Gson's default settings leave them out of the
		// JSON; TrackingTest finds no preSession key on a first session.
		return post("session", request, ResSession.class);
	}

	public ResSuccess submitPageView(Long sessionId, String pageViewId, String amaroidId) throws IOException {
		Map<String, Object> request = submission(sessionId, amaroidId);
		request.put("pageViewId", pageViewId);
		return post("pageview", request, ResSuccess.class);
	}

	public ResSuccess submitEvent(Long sessionId, String category, Long value, String eventActionId,
			String eventTargetId, String amaroidId) throws IOException {
		Map<String, Object> request = submission(sessionId, amaroidId);
		request.put("category", category);
		request.put("value", value);
		request.put("eventActionId", eventActionId);
		request.put("eventTargetId", eventTargetId);
		return post("event", request, ResSuccess.class);
	}

	public ResSuccess submitPush(Long sessionId, Long pushMessageId, String userAction, String eventTarget,
			String uuid, String amaroidId) throws IOException {
		Map<String, Object> request = submission(sessionId, amaroidId);
		request.put("pushMessageId", pushMessageId);
		request.put("userAction", userAction);
		request.put("eventTarget", eventTarget);
		request.put("uuid", uuid);
		return post("push", request, ResSuccess.class);
	}

	public ResSuccess submitException(Long sessionId, String exceptionDetail, Integer exceptionHashCode,
			String amaroidId) throws IOException {
		Map<String, Object> request = submission(sessionId, amaroidId);
		request.put("exceptionDetail", exceptionDetail);
		request.put("exceptionHashCode", exceptionHashCode);
		return post("exception", request, ResSuccess.class);
	}

	/**
	 * A LinkedHashMap keeps sessionId and amaroidId first in the JSON, ahead of the fields each
	 * submit method adds.
	 */
	private Map<String, Object> submission(Long sessionId, String amaroidId) {
		Map<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("sessionId", sessionId);
		request.put("amaroidId", amaroidId);
		return request;
	}

	private <T> T post(String path, Object request, Class<T> responseType) throws IOException {
		// The property is read on every request, so it may be set or changed after the client is
		// built, as the tests do. The path is appended as is, so the base must end with a slash.
		URL url = new URL(System.getProperty("amaroid.server", "http://localhost:8090/") + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(gson.toJson(request).getBytes("UTF-8"));
			out.close();

			// Reading the status sends the request, and any status other than 200 becomes an
			// IOException naming the status and the URL.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("analytics server answered " + connection.getResponseCode() + " to " + url);
			}
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return gson.fromJson(reader, responseType);
			} finally {
				reader.close();
			}
		} finally {
			// Runs even when writing, the status check or parsing throws.
			connection.disconnect();
		}
	}
}
