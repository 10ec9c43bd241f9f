package com.dormetro.utils;

import android.content.Context;

public class SaveSharedPrefrences {
	private static final SaveSharedPrefrences instance = new SaveSharedPrefrences();

	public static SaveSharedPrefrences getInstance() {
		return instance;
	}

	/** The version code saved in the app's preferences, "" when none is saved. */
	public String getVersionCode(Context context) {
		return context.getSharedPreferences("SaveSharedPrefrences", Context.MODE_PRIVATE).getString("versionCode", "");
	}
}
