/*
 * Turns the server's JSON array into Login beans. Static fields hold the student that is open, and
 * screens read them, as HomeActivity does for the name and admission number.
 */
package com.dormetro.utils;

import com.dormetro.javabeans.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads the server's answers and holds the student that is open.
 */
public class Parser {
	public static String rollNo, sclass, name, admissionNo, password, FatherName, MotherName, Address, imageUrl;
	public static ArrayList<Login> userListArraylistGlobal = new ArrayList<>();

	public static ArrayList<Login> getLoginData(InputStream in) throws JSONException {
		ArrayList<Login> list = new ArrayList<>();
		// The \A delimiter makes Scanner return the whole stream as one token; an empty stream
		// makes next() throw NoSuchElementException, which is not a JSONException.
		JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Login login = new Login();
			// optString gives an empty string for a missing key, so a partial object still yields
			// a Login.
			login.setSrollno(o.optString("srollno"));
			login.setSclass(o.optString("sclass"));
			login.setSname(o.optString("sname"));
			login.setSadmission(o.optString("sadmission"));
			login.setSpassword(o.optString("spassword"));
			login.setSfathername(o.optString("sfathername"));
			login.setMotherName(o.optString("motherName"));
			login.setAddress(o.optString("address"));
			login.setProfilePhoto(o.optString("profilePhoto"));
			list.add(login);
		}
		return list;
	}
}
