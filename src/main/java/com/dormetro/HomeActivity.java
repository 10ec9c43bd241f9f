/*
 * Shows the student picked in the list: the photo is the bitmap UsersListActivity left in its
 * static field, and the text is Parser's static name and admission number joined by a line break.
 */
package com.dormetro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.utils.Parser;
import com.dormetro.utils.Utilis;

/**
 * The student chosen in the list.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		Utilis.activity_stack.add(HomeActivity.this);
		((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(UsersListActivity.bitmap);
		((TextView) findViewById(R.id.tvName)).setText(Parser.name + "\n" + Parser.admissionNo);
	}
}
