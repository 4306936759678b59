/*
 * Single shared client that holds the application context and the track list fetched last.
 * initializeSDK must run before any other call, because both the preferences and the server URL
 * are read through mContext; without it those calls throw NullPointerException. registerUser posts
 * the user's fields form-encoded and records a successful answer in private preferences.
 * getTracks(String, String) downloads a JSON array and replaces the shared list that getTracks()
 * later returns. Each request opens its own connection and disconnects it in a finally block.
 */
package com.lansafen.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansafen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's client of its server: signs the user up and fetches the track catalogue. The
 * server's address is the string resource pilu_server_url.
 */
public class PiluSDK {

	/**
	 * Created eagerly when the class loads, so every caller shares the same context and track
	 * list.
	 */
	private static final PiluSDK INSTANCE = new PiluSDK();

	/**
	 * Preferences file and key of the registration flag: registerUser writes the flag and
	 * isUserRegistered reads it.
	 */
	private static final String PREFERENCES = "pilu_sdk";

	private static final String USER_REGISTERED = "user_registered";

	private Context mContext;

	/**
	 * The tracks fetched last, which the now-playing screen and the music service index into.
	 */
	private List<Track> mTrackList;

	private PiluSDK() {
	}

	public static PiluSDK getInstance() {
		return INSTANCE;
	}

	public void initializeSDK(final Context context) {
		// Keeps the application context rather than the one passed in, so the singleton holds no
		// activity; a later call replaces it.
		mContext = context.getApplicationContext();
	}

	/**
	 * @return true once the server has answered a registration with "201" or "304".
	 */
	public boolean isUserRegistered() {
		return getPreferences().getBoolean(USER_REGISTERED, false);
	}

	/**
	 * Sends the user's details to the server.
	 * 
	 * @return a map whose "status" is the HTTP status of the server's answer: "201" for a new
	 *         user, "304" for a known one, "400" for a bad request.
	 * @throws PiluException
	 *             - if the server cannot be reached.
	 */
	public HashMap<String, String> registerUser(final String name,
			final String gender, final String age, final String emailId,
			final String location, final String mobileNumber)
			throws PiluException {
		try {
			final HttpURLConnection connection = openConnection("/users");
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// Each value is URL-encoded, so an '&' or '=' inside a field cannot split it: for
				// example, "a&b" is sent as "a%26b".
				final String body = "name=" + encode(name) + "&gender="
						+ encode(gender) + "&age=" + encode(age) + "&email="
						+ encode(emailId) + "&location=" + encode(location)
						+ "&mobile=" + encode(mobileNumber);
				// The body must be written before getResponseCode, which sends the request and
				// blocks until the status line arrives.
				final OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				// Any other code, such as 400 or 500, is returned without touching the flag, and
				// nothing here ever clears a flag once set.
				final String status = String.valueOf(connection.getResponseCode());
				if (status.equals("201") || status.equals("304")) {
					// apply writes to disk in the background, but the new value is visible to
					// isUserRegistered at once.
					getPreferences().edit().putBoolean(USER_REGISTERED, true).apply();
				}
				final HashMap<String, String> result = new HashMap<String, String>();
				result.put("status", status);
				return result;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// A 4xx or 5xx answer does not come here; only a failed connect, write or read does.
			throw new PiluException("Unable to register user", e);
		}
	}

	/**
	 * Fetches the tracks of a category and sub-category, and keeps them as the current list.
	 * 
	 * @throws PiluException
	 *             - if the server cannot be reached or its answer cannot be read.
	 */
	public List<Track> getTracks(final String categoryId,
			final String subCategoryId) throws PiluException {
		try {
			final HttpURLConnection connection = openConnection("/tracks?category="
					+ encode(categoryId) + "&subcategory=" + encode(subCategoryId));
			try {
				// A non-200 answer, for example 404, is turned into an IOException so that callers
				// see it as the same PiluException as a network failure.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("Server answered "
							+ connection.getResponseCode());
				}
				// The whole body is read as UTF-8 and must be a top-level array. Each element
				// needs string fields "name" and "url"; a missing one raises JSONException and
				// fails the whole fetch.
				final JSONArray tracks = new JSONArray(read(connection.getInputStream()));
				final List<Track> trackList = new ArrayList<Track>();
				for (int i = 0; i < tracks.length(); i++) {
					final JSONObject track = tracks.getJSONObject(i);
					trackList.add(new Track(track.getString("name"), track
							.getString("url")));
				}
				// The list is assigned only after every element has parsed, so a failed fetch
				// leaves the previous list in place. An empty array does replace it, with an empty
				// list.
				mTrackList = trackList;
				return trackList;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			throw new PiluException("Unable to fetch tracks", e);
		}
	}

	/**
	 * @return the tracks fetched last, or null before any were fetched.
	 */
	public List<Track> getTracks() {
		// Returns the same list object that was stored, so positions that callers pass around
		// index into it directly.
		return mTrackList;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private HttpURLConnection openConnection(final String path) throws IOException {
		return (HttpURLConnection) new URL(
				mContext.getString(R.string.pilu_server_url) + path).openConnection();
	}

	private static String encode(final String value)
			throws UnsupportedEncodingException {
		// UTF-8 percent-encoding in form style, so a space becomes '+'.
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String read(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until read returns -1 at end of stream.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
