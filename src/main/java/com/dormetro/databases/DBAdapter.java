/*
 * Creates the dormetro.db schema at version 1. It holds UserList, whose sadmission is unique, a
 * TimeStamp table, and one table with columns class and rollNo for each STUDENT_TABLES name.
 * executeQuery opens a helper, runs one statement and closes it.
 */
package com.dormetro.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the students, the timestamps and the per-student tables.
 */
public class DBAdapter extends SQLiteOpenHelper {
	/**
	 * Each name becomes a table only when the database is first created; onUpgrade is empty and
	 * the version stays 1.
	 */
	public static final String[] STUDENT_TABLES = { "Attendance", "ClassWork", "CourseCurriculam", "DateSheet", "HomeWork",
			"ReportCard", "TodaysClassWork", "TodaysHomeWork", "Transport", "ParentQueryFeedback" };

	public DBAdapter(Context context) {
		super(context, "dormetro.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table UserList (srollno text, sclass text, sname text, sadmission text unique, spassword text,"
				+ " sfathername text, motherName text, address text, profilePhoto text)");
		db.execSQL("create table TimeStamp (TableName text, LastUpdate text, NewUpdate text)");
		for (String table : STUDENT_TABLES) {
			db.execSQL("create table " + table + " (class text, rollNo text)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void executeQuery(String query, Context context) {
		DBAdapter adapter = new DBAdapter(context);
		adapter.getWritableDatabase().execSQL(query);
		adapter.close();
	}
}
