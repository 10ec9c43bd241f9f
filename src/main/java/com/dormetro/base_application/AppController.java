/*
 * Keeps the running Application in a static field and builds one Volley request queue lazily, on
 * the first addToRequestQueue call; getInstance returns null until onCreate has run.
 */
package com.dormetro.base_application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue.
 */
public class AppController extends Application {
	private static AppController mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static AppController getInstance() {
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		req.setTag(tag);
		mRequestQueue.add(req);
	}
}
