/*
 * Static helpers that the screens share. Login, profile and consent values go to the private
 * preferences named Settings.INSTANCE_NAME. The get methods copy those values back into the static
 * fields of Settings, so a screen must call them before it reads those fields. One static location
 * listener keeps the latitude and longitude in Settings current between getLocation and
 * removelistener. The other helpers keep no state: a blocking form POST, a connectivity check, an
 * OK dialog, phone calls and number tidying.
 */
package com.qualavia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;

import com.qualavia.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Helpers shared by the screens: stored values, network calls, dialogs, location and calls.
 */
public class Utils {
	/**
	 * Preference keys kept here rather than in Settings.Prefs; renaming one would lose the values
	 * already stored under it.
	 */
	private static final String TANDC = "COM.BlueStar.TANDC";
	private static final String USER_TYPE = "COM.BlueStar.USER_TYPE";
	private static final String IS_USER = "COM.BlueStar.IS_USER";
	private static final String FIRST_NAME = "COM.BlueStar.FIRST_NAME";
	private static final String DOB = "COM.BlueStar.DOB";
	private static final String ADDRESS = "COM.BlueStar.ADDRESS";
	private static final String PROFILE_PIC = "COM.BlueStar.PROFILE_PIC";

	/**
	 * The one location listener; it writes Settings.latitudeString and longitudeString.
	 */
	private static final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Written from the location callbacks, so readers see the last fix from any provider,
			// stored as decimal text.
			Settings.latitudeString = String.valueOf(location.getLatitude());
			Settings.longitudeString = String.valueOf(location.getLongitude());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Every helper here shares one private preferences file, the same file that SipService writes
	 * the registration flag to.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The SIP user id is set to the login name, so after this call the two match.
	 */
	public static void setLoginCredentials(String user, String password, Context context) {
		prefs(context).edit().putString(Settings.Prefs.USERNAME, user)
				.putString(Settings.Prefs.PASSWORD, password)
				.putString(Settings.Prefs.SIP_USERID, user).commit();
	}

	public static void getLoginCredentials(Context context) {
		SharedPreferences prefs = prefs(context);
		// A value that was never stored reads as an empty string.
		Settings.USER_NAME = prefs.getString(Settings.Prefs.USERNAME, "");
		Settings.PASSWORD = prefs.getString(Settings.Prefs.PASSWORD, "");
		Settings.SIP_USER_ID = prefs.getString(Settings.Prefs.SIP_USERID, "");
		// The SIP password is taken from the login password, not stored separately.
		Settings.SIP_USER_PASSWORD = Settings.PASSWORD;
	}

	public static void setRememberMe(Context context, boolean remember) {
		prefs(context).edit().putBoolean(Settings.Prefs.ISRememberMe, remember).commit();
	}

	public static void setTandC(Context context, boolean accepted) {
		prefs(context).edit().putBoolean(TANDC, accepted).commit();
	}

	public static boolean isTandC(Context context) {
		return prefs(context).getBoolean(TANDC, false);
	}

	public static void setUserType(Context context, String type) {
		prefs(context).edit().putString(USER_TYPE, type).commit();
	}

	/**
	 * "CPR" or "USER"; "null" when none is stored.
	 */
	public static String getUserType(Context context) {
		return prefs(context).getString(USER_TYPE, "null");
	}

	public static void isSetUser(Context context, boolean isUser) {
		prefs(context).edit().putBoolean(IS_USER, isUser).commit();
	}

	public static void setProfiledetail(Context context) {
		// Writes the profile fields currently in Settings in one commit; getProfiledetail reads
		// them back under the same keys.
		prefs(context).edit().putString(FIRST_NAME, Settings.FIRST_NAME)
				.putString(Settings.Prefs.PHONE_NUMBER, Settings.MOBILE)
				.putString(Settings.Prefs.EMAIL, Settings.EMAIL_USER)
				.putString(DOB, Settings.DOB)
				.putString(ADDRESS, Settings.USER_ADDRESS).commit();
	}

	public static void getProfiledetail(Context context) {
		SharedPreferences prefs = prefs(context);
		Settings.FIRST_NAME = prefs.getString(FIRST_NAME, "");
		Settings.MOBILE = prefs.getString(Settings.Prefs.PHONE_NUMBER, "");
		Settings.EMAIL_USER = prefs.getString(Settings.Prefs.EMAIL, "");
		Settings.DOB = prefs.getString(DOB, "");
		Settings.USER_ADDRESS = prefs.getString(ADDRESS, "");
	}

	public static void setProfilePic(Context context) {
		prefs(context).edit().putString(PROFILE_PIC, Settings.Profile_PIC).commit();
	}

	/**
	 * The stored picture path, "null" when none is stored.
	 */
	public static String getProfilePic(Context context) {
		return prefs(context).getString(PROFILE_PIC, "null");
	}

	/**
	 * Written by SipService after each registration.
	 */
	public static boolean isSipRegisterWithServer(Context context) {
		return prefs(context).getBoolean(Settings.Prefs.ISSIPREGISTER, false);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives false when there is no active network or when the network is still connecting.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Posts the pairs form-encoded to the url and returns the response body.
	 */
	public static String RunAPI(String url, List<NameValuePair> nameValuePairs) throws IOException {
		// Blocks until the response arrives, so it must run off the main thread; the url is
		// trimmed of stray spaces first.
		HttpPost post = new HttpPost(url.trim());
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
	}

	public static void runAsyncTask() {
		// Runs Settings.mAsyncTask on the thread pool, next to other tasks, instead of on the
		// serial default executor. An AsyncTask can only be executed once, so the field must hold
		// a new task for each call.
		Settings.mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void showOkDialog(String message, Context context) {
		new android.app.AlertDialog.Builder(context).setTitle(R.string.app_name)
				.setMessage(message).setPositiveButton("OK", null).show();
	}

	/**
	 * What a screen shows when its request to the server fails.
	 */
	public static final String REQUEST_FAILED = "Could not reach the server. Please try again.";

	public static void showInternetErrorMessage(Context context) {
		showOkDialog("No internet connection is available.", context);
	}

	public static boolean validateEmail(String email) {
		// The whole text must match the platform's email pattern, not just a part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Listens to every enabled provider every Settings.Location_period minutes, and takes the
	 * last known location at once where there is one.
	 */
	public static void getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only the providers enabled right now, so a provider enabled
		// later is not heard until getLocation runs again.
		for (String provider : manager.getProviders(true)) {
			// A minimum distance of 0 means no update is held back because the device moved too
			// little; a period of 5 gives 300000 ms.
			manager.requestLocationUpdates(provider,
					TimeUnit.MINUTES.toMillis(Settings.Location_period), 0, locationListener);
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				// Sets the coordinates at once from the last known fix instead of waiting for the
				// first update.
				locationListener.onLocationChanged(last);
			}
		}
	}

	/**
	 * Removes the shared listener from every provider in one call.
	 */
	public static void removelistener(Context context) {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(locationListener);
	}

	/**
	 * Dials the number with the phone. The int is not used.
	 */
	public static void CallSet(String number, Context context, int unused) {
		// ACTION_CALL places the call without asking the user and needs the call permission;
		// NEW_TASK lets a context that is not an activity start it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void CallHelp(Activity activity) {
		CallSet("911", activity, 0);
	}

	/**
	 * That many minutes in the unit of gettimeUnit().
	 */
	public static long getDuration(int minutes) {
		// 5 minutes gives 300, to be read in the seconds that gettimeUnit gives.
		return TimeUnit.MINUTES.toSeconds(minutes);
	}

	public static TimeUnit gettimeUnit() {
		return TimeUnit.SECONDS;
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
		// Stretches the image to exactly width by height without keeping its aspect ratio, with
		// filtering to smooth the result.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The digits of what a user typed, with its leading + if it has one.
	 */
	public static String getNormalizedNumber(String number) {
		String typed = number.trim();
		// " +1 (20) 34 " gives "+12034"; a + anywhere but at the start is dropped along with every
		// other character that is not a digit.
		StringBuilder normalized = new StringBuilder(typed.startsWith("+") ? "+" : "");
		for (char c : typed.toCharArray()) {
			if (Character.isDigit(c)) {
				normalized.append(c);
			}
		}
		return normalized.toString();
	}

	public static boolean isSipNumber(String number) {
		// Either a leading "sip:" or an @ anywhere in the text marks a SIP address, so "user@host"
		// counts.
		return number.startsWith("sip:") || number.contains("@");
	}
}
