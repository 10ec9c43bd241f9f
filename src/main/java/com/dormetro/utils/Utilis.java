/*
 * Builds the request URLs from BASE_URL and holds shared helpers. These are a static list of
 * started activities for killAll to finish, a plain URL stream opener, a short toast, and the
 * device's ANDROID_ID.
 */
package com.dormetro.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The server's addresses and the helpers that the screens share.
 */
public class Utilis {
	// the school's server; on this machine the stand-in in stubs/
	public static final String BASE_URL = "http://localhost:8089/";
	public static final String GET_STUDENT_DETAIL = BASE_URL + "GetStudentDetail?admissionNo=";
	public static final String LOGIN = BASE_URL + "Login?";
	public static final String DELETE_USER = BASE_URL + "DeleteUser?";
	/**
	 * Each activity adds itself in onCreate, so killAll calls finish on every screen started since
	 * the process began.
	 */
	public static ArrayList<Activity> activity_stack = new ArrayList<>();

	public static void killAll() {
		for (Activity activity : activity_stack) {
			activity.finish();
		}
	}

	public static InputStream connection(String url) throws IOException {
		return new URL(url).openStream();
	}

	public static void getToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID, which the app sends as the imei query parameter.
	 */
	public static String getImei(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
