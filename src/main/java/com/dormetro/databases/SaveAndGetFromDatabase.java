/*
 * Moves students and timestamps between bean lists and the database. The two readers run a
 * caller-given SQL query, map each row by column name into a bean, and close the cursor and helper
 * before returning. saveUserinDatabase upserts students, and updateDataInToDB rewrites one
 * TimeStamp row.
 */
package com.dormetro.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormetro.javabeans.Login;
import com.dormetro.javabeans.TimeStampData;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Reads and writes the students and timestamps in the app's database.
 */
public class SaveAndGetFromDatabase {

	/**
	 * The query must select every column read below, or getColumnIndexOrThrow throws
	 * IllegalArgumentException; a query matching no rows gives an empty list.
	 */
	public static ArrayList<Login> getUserListFromDatabase(String query, Context context) {
		ArrayList<Login> list = new ArrayList<>();
		DBAdapter adapter = new DBAdapter(context);
		Cursor c = adapter.getReadableDatabase().rawQuery(query, null);
		while (c.moveToNext()) {
			Login login = new Login();
			login.setSrollno(get(c, "srollno"));
			login.setSclass(get(c, "sclass"));
			login.setSname(get(c, "sname"));
			login.setSadmission(get(c, "sadmission"));
			login.setSpassword(get(c, "spassword"));
			login.setSfathername(get(c, "sfathername"));
			login.setMotherName(get(c, "motherName"));
			login.setAddress(get(c, "address"));
			login.setProfilePhoto(get(c, "profilePhoto"));
			list.add(login);
		}
		c.close();
		adapter.close();
		return list;
	}

	/**
	 * Only LastUpdate and NewUpdate are read, so the query must return both; TableName is not
	 * kept.
	 */
	public static ArrayList<TimeStampData> getTimeStampFromDatabase(String query, Context context) {
		ArrayList<TimeStampData> list = new ArrayList<>();
		DBAdapter adapter = new DBAdapter(context);
		Cursor c = adapter.getReadableDatabase().rawQuery(query, null);
		while (c.moveToNext()) {
			TimeStampData data = new TimeStampData();
			data.setLastUpdate(get(c, "LastUpdate"));
			data.setNewUpdate(get(c, "NewUpdate"));
			list.add(data);
		}
		c.close();
		adapter.close();
		return list;
	}

	private static String get(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	public static void saveUserinDatabase(Context context, ArrayList<Login> users) throws FileNotFoundException {
		DBAdapter adapter = new DBAdapter(context);
		for (Login login : users) {
			ContentValues cv = new ContentValues();
			cv.put("srollno", login.getSrollno());
			cv.put("sclass", login.getSclass());
			cv.put("sname", login.getSname());
			cv.put("sadmission", login.getSadmission());
			cv.put("spassword", login.getSpassword());
			cv.put("sfathername", login.getSfathername());
			cv.put("motherName", login.getMotherName());
			cv.put("address", login.getAddress());
			cv.put("profilePhoto", login.getProfilePhoto());
			// CONFLICT_REPLACE on the unique sadmission column swaps out an existing row with the
			// same admission number. Logging in twice as one student therefore leaves one row with
			// the newer values.
			adapter.getWritableDatabase().insertWithOnConflict("UserList", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
		adapter.close();
	}

	public static void updateDataInToDB(ContentValues cv, String name, Context context) {
		DBAdapter adapter = new DBAdapter(context);
		// Only rows whose TableName equals name change; if none match, nothing is inserted.
		adapter.getWritableDatabase().update("TimeStamp", cv, "TableName=?", new String[] { name });
		adapter.close();
	}
}
