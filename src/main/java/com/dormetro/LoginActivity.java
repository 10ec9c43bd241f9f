/*
 * Lets the user add a student by admission number and password. The button checks that both fields
 * are filled and that a network is up, then runs LoginTask. LoginTask fetches the server's JSON
 * array and stores each student it returns in UserList. A non-empty answer reopens the student
 * list; an empty or failed one shows an error toast.
 */
package com.dormetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dormetro.databases.SaveAndGetFromDatabase;
import com.dormetro.javabeans.Login;
import com.dormetro.utils.NetworkUtils;
import com.dormetro.utils.Parser;
import com.dormetro.utils.Utilis;

import java.util.ArrayList;

/**
 * Adds a student: the server checks the admission number and password and registers this device.
 */
public class LoginActivity extends Activity {
	EditText etAdmissionNo, etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Utilis.activity_stack.add(LoginActivity.this);
		etAdmissionNo = findViewById(R.id.etAdmissionNo);
		etPassword = findViewById(R.id.etPassword);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The admission number is trimmed but the password is taken as typed, so spaces
				// around a password count.
				String admissionNo = etAdmissionNo.getText().toString().trim();
				String password = etPassword.getText().toString();
				if (admissionNo.length() == 0 || password.length() == 0) {
					Utilis.getToast(getApplicationContext(), "Please enter admission number and password");
				} else if (NetworkUtils.isOnline(getApplicationContext())) {
					// Each value is URL-encoded so spaces or & cannot break the query; the
					// device's ANDROID_ID goes out as the imei parameter.
					new LoginTask().execute(Utilis.LOGIN + "admissionNo=" + Uri.encode(admissionNo) + "&password="
							+ Uri.encode(password) + "&imei=" + Uri.encode(Utilis.getImei(getApplicationContext())));
				} else {
					Utilis.getToast(getApplicationContext(), getResources().getString(R.string.network_toast));
				}
			}
		});
	}

	private class LoginTask extends AsyncTask<String, Integer, ArrayList<Login>> {

		@Override
		protected ArrayList<Login> doInBackground(String... params) {
			try {
				ArrayList<Login> students = Parser.getLoginData(Utilis.connection(params[0]));
				// Saving happens here on the worker thread before the result reaches the UI; an
				// empty list saves nothing.
				SaveAndGetFromDatabase.saveUserinDatabase(getApplicationContext(), students);
				return students;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Login> students) {
			// null means the request or parsing threw, while an empty list means the server
			// rejected the pair; both give the same toast.
			if (students != null && students.size() > 0) {
				Intent i = new Intent(getApplicationContext(), UsersListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				Utilis.getToast(getApplicationContext(), "Wrong admission number or password");
			}
		}
	}
}
