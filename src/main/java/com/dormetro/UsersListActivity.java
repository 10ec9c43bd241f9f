/*
 * Lists the student accounts stored in the local database and lets the user open one, add another
 * through the login screen, or delete one. Choosing a row copies its fields into static fields on
 * Parser, keeps its photo in the static bitmap, and opens HomeActivity. Deleting asks for
 * confirmation, calls the server, and only on success removes the UserList row and the student's
 * rows from the other local tables. On start, each stored student is fetched again in the
 * background when the ApplicationUpdate timestamp is out of date and the device is online. The
 * screen also compares the installed version code with a stored one to offer an update, and the
 * back key opens an exit dialog that marks the login as ended.
 */
package com.dormetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dormetro.ImageLoader.ImageLoaderUrl;
import com.dormetro.base_application.AppController;
import com.dormetro.databases.DBAdapter;
import com.dormetro.databases.SaveAndGetFromDatabase;
import com.dormetro.javabeans.Login;
import com.dormetro.javabeans.TimeStampData;
import com.dormetro.javabeans.UserData;
import com.dormetro.utils.NetworkUtils;
import com.dormetro.utils.Parser;
import com.dormetro.utils.Rotate3dAnimation;
import com.dormetro.utils.SaveSharedPrefrences;
import com.dormetro.utils.Utilis;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class UsersListActivity extends Activity implements DialogInterface.OnKeyListener {
	/**
	 * Shared progress dialog for both the background refresh and the server delete; each sets its
	 * own title, and its callbacks dismiss it.
	 */
	ProgressDialog dialog;
	UserAdapter userAdapter;
	ListView listView1;
	ImageView profilePhoto;
	/**
	 * Public and static, so it outlives this activity and can be read from other classes; it is
	 * set only in the row click handler.
	 */
	public  static Bitmap bitmap;
	/**
	 * Row clicks, delete tags and the adapter all index into this list by position; localDatabase
	 * replaces the whole object, so the adapter must be rebuilt each time, and localDatabase does
	 * that.
	 */
	ArrayList<Login> userListArraylist = new ArrayList<>();
	/**
	 * Holds the ApplicationUpdate timestamp row; UserDetail reads element 0 to mark the refresh as
	 * done.
	 */
	ArrayList<TimeStampData> TimeStampDataArraylist = new ArrayList<>();
	LinearLayout btnLayout;
	ImageView iv_adduser;
	TextView tvNouser;
	/**
	 * Set by a delete click before the confirm dialog and read by the server success callback,
	 * which uses whatever values were set last.
	 */
	String selectedUserClass = "";
	String selectedUserRollNo = "";
	private ImageLoaderUrl imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		imageLoader = new ImageLoaderUrl(getApplicationContext());
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		Utilis.activity_stack.add(UsersListActivity.this);
		listView1 = findViewById(R.id.listView1);
		btnLayout = findViewById(R.id.btnLayout);
		tvNouser = findViewById(R.id.tvNouser);
		iv_adduser = findViewById(R.id.iv_adduser);
		// Loading here fills userListArraylist before UserDetail loops over it, and shows stored
		// users at once.
		localDatabase();

		try {
			// Only a failed lookup of this app's own package is caught here.
			isUpdateAvailable();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TimeStampDataArraylist = SaveAndGetFromDatabase.getTimeStampFromDatabase("select * from TimeStamp where TableName='ApplicationUpdate'",getApplicationContext());
		// A stored row whose LastUpdate equals NewUpdate means the data is current, so only a
		// local reload runs. For example, with LastUpdate "5", NewUpdate "6" and a connection,
		// UserDetail runs and writes "6" to both fields, so the next launch takes the local
		// branch.
		if(TimeStampDataArraylist!=null&&TimeStampDataArraylist.size()>0&&TimeStampDataArraylist.get(0).getLastUpdate().equals(TimeStampDataArraylist.get(0).getNewUpdate()))
		{
			localDatabase();
		}
		else
		{
			if(NetworkUtils.isOnline(getApplicationContext()))
			{
				new UserDetail().execute("");
			}
			else {
				localDatabase();
			}
		}
		
		btnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding is allowed only below three users: with two stored, LoginActivity opens;
				// with three, or a null list, the toast shows.
				if (userListArraylist != null
						&& userListArraylist.size() < 3) {
					Intent i = new Intent(getApplicationContext(),
							LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				} else {
					Toast.makeText(getApplicationContext(),
							"You can't add more than three students.",
							1000).show();
				}

			}
		});
		

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Parser's static fields carry the chosen student onward; spaces in the class
				// become %20 so it can go into a URL, as "Class 5" becomes "Class%205".
				Parser.rollNo = userListArraylist.get(position).getSrollno();
				Parser.sclass = userListArraylist.get(position).getSclass()
						.replace(" ", "%20");

				Parser.name = userListArraylist.get(position).getSname();
				Parser.admissionNo = userListArraylist.get(position)
						.getSadmission();
				Parser.password = userListArraylist.get(position).getSpassword();
				Parser.FatherName = userListArraylist.get(position).getSfathername();
				Parser.MotherName = userListArraylist.get(position).getMotherName();
				Parser.Address = userListArraylist.get(position).getAddress();
				Parser.imageUrl = userListArraylist.get(position)
						.getProfilePhoto();
				// take the photo of the clicked row, not of the last row built
				bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView1)).getDrawable())
						.getBitmap();
				
				Intent i = new Intent(getApplicationContext(),
						HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});

	}

	
	/**
	 * This replaces the list instead of appending, publishes it as Parser.userListArraylistGlobal
	 * and builds a new adapter. With no rows, tvNouser is shown again.
	 */
	private void localDatabase() {
		userListArraylist = SaveAndGetFromDatabase.getUserListFromDatabase(
				"Select * from UserList", getApplicationContext());
		// This is the same list object, not a copy.
		Parser.userListArraylistGlobal = userListArraylist;
		if (userListArraylist != null && userListArraylist.size() > 0) {
			tvNouser.setVisibility(View.GONE);
		} else {
			tvNouser.setVisibility(View.VISIBLE);
		}
		// A new adapter is needed because the list object itself changed.
		userAdapter = new UserAdapter(getApplicationContext(),
				R.layout.user_list, userListArraylist);
		listView1.setAdapter(userAdapter);

	}

	public void deleteUserFromServer(String url, final String querry) {

		dialog.setTitle("Deleting User ...");
		// The dialog cannot be cancelled, so the user waits until one of the two callbacks
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		// Creating volley request obj
		String tag_json_obj = "timeStampRequest";
		StringRequest req = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any successful response counts, whatever its body. The UserList row is
						// removed first, then the rows in the other ten tables, and the list is
						// reloaded last so the view shows the removal.
						dialog.dismiss();
						System.out.println(response);
						DBAdapter.executeQuery(querry, getApplicationContext());
						deleteUserTables(selectedUserClass,selectedUserRollNo);
						localDatabase();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure nothing local is deleted, so the row stays listed.
						dialog.dismiss();
						Utilis.getToast(getApplicationContext(),
								"There is some error while deleting user!");

					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req, tag_json_obj);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super runs for every key first. Home, 1 and Camera return true; Back opens the exit
		// dialog but still returns false, as does every other key.
		boolean handled = true;
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_CAMERA:
			break;

		case KeyEvent.KEYCODE_BACK: {
			try {
				// Any exception while building the exit dialog is discarded.
				exitAlert();
			} catch (Exception e) {

			}
		}
			handled = false;
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	private void exitAlert() {
		// This local Dialog hides the ProgressDialog field of the same name inside this method.
		final Dialog dialog = new Dialog(UsersListActivity.this);
		Button button_No, button_Yes;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.exit_screen);

		// Only the exit_screen layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		button_No = dialog.findViewById(R.id.button_No);
		button_Yes = dialog.findViewById(R.id.button_Yes);

		button_Yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences loginDetails = getSharedPreferences(
						"LoginDetails", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = loginDetails.edit();
				editor.putString("isLogin", "No");
				// commit writes synchronously, so isLogin is "No" before killAll runs.
				editor.commit();
				Utilis.killAll();
			}
		});
		button_No.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Fetches every stored student's details again by admission number off the UI thread, saves
	 * them, then marks the ApplicationUpdate timestamp as current; its InputStream result is
	 * always null.
	 */
	private class UserDetail extends AsyncTask<String, Integer, InputStream> {

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Loading Data...");
			dialog.setCancelable(false);
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// Runs on the UI thread after the background work, so the reload shows the saved rows
			// before the dialog closes.
			localDatabase();
			dialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected InputStream doInBackground(String... params) {
			try {
				// Reads the list filled by the localDatabase call made in onCreate before this
				// task starts.
				for (int i = 0; i < userListArraylist.size(); i++) {
					ArrayList<Login> LoginArraylist = Parser.getLoginData(Utilis
							.connection(Utilis.GET_STUDENT_DETAIL
									+ userListArraylist.get(i)
											.getSadmission()));
					ArrayList<UserData> userDataArraylist = new ArrayList<>();
					UserData user = new UserData();
					// Only the first parsed entry is used; an empty result throws, and the outer
					// catch then skips the remaining students and the timestamp update.
					user.setName(LoginArraylist.get(0).getSname());
					user.setRollNo(LoginArraylist.get(0).getSrollno());
					user.setClassName(LoginArraylist.get(0).getSclass());
					user.setAddmissionNo(LoginArraylist.get(0).getSadmission());
					user.setProfilePhoto(LoginArraylist.get(0)
							.getProfilePhoto());
					userDataArraylist.add(user);
					// A FileNotFoundException while saving is caught per student, so the loop goes
					// on.
					try {
						SaveAndGetFromDatabase.saveUserinDatabase(getApplicationContext(), LoginArraylist);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
				}
				ContentValues cv = new ContentValues();
				cv.put("TableName", "ApplicationUpdate");
				// Both fields get the trimmed NewUpdate, so the equality check in onCreate passes
				// next time. If the timestamp list is null or empty this throws, the outer catch
				// takes it, and the timestamp stays unchanged.
				cv.put("LastUpdate", TimeStampDataArraylist.get(0).getNewUpdate().trim());
				cv.put("NewUpdate", TimeStampDataArraylist.get(0).getNewUpdate().trim());
				SaveAndGetFromDatabase.updateDataInToDB(cv,"ApplicationUpdate", UsersListActivity.this);
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			return null;
		}

	}

	/**
	 * Builds each row from the activity's userListArraylist rather than from the adapter's own
	 * copy of the list reference; the two are the same object when the adapter is built.
	 */
	private class UserAdapter extends ArrayAdapter<Login> {

		public UserAdapter(Context context, int textViewResourceId,
				ArrayList<Login> users) {
			super(context, textViewResourceId, users);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			// A new row view is inflated on every call, so the rotate animation plays each time a
			// row is shown.
			View listItem = inflater.inflate(R.layout.user_list, parent, false);
			Animation anim = new Rotate3dAnimation(90, 0, 100, false, listItem);
			anim.setDuration(1000);
			listItem.startAnimation(anim);
			// The field ends up holding only the most recently built row's image view.
			profilePhoto = listItem.findViewById(R.id.imageView1);
			final ImageView ivDelete = listItem.findViewById(R.id.ivDelete);
			LinearLayout nameLayout = listItem
					.findViewById(R.id.nameLayout);
			LinearLayout mainLayout = listItem
					.findViewById(R.id.mainLayout);
			// Position 0 is green, 1 is blue and 2 or more are orange, so three users get three
			// distinct colours.
			if (position == 0) {
				nameLayout.setBackgroundResource(android.R.color.holo_green_dark);
			} else if (position == 1) {
				nameLayout.setBackgroundResource(android.R.color.holo_blue_light);
			} else {
				nameLayout.setBackgroundResource(android.R.color.holo_orange_dark);
			}

			// The position is kept as a tag, and the click handler reads it back to find its row.
			ivDelete.setTag(position);
			TextView tvName = listItem.findViewById(R.id.tvName);
			TextView tvRollNo = listItem.findViewById(R.id.tvRollNo);
			TextView tvClass = listItem.findViewById(R.id.tvClass);
			TextView tvAddmissionNo = listItem
					.findViewById(R.id.tvAddmissionNo);

			imageLoader.DisplayImage(userListArraylist.get(position)
					.getProfilePhoto(), profilePhoto);

			tvName.setText(userListArraylist.get(position).getSname());
			tvRollNo.setText(userListArraylist.get(position).getSrollno());
			tvClass.setText(userListArraylist.get(position).getSclass());
			tvAddmissionNo
					.setText(userListArraylist.get(position).getSadmission());

			ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = (int)ivDelete.getTag();
					// sqlEscapeString wraps the value in single quotes and doubles any quotes
					// inside it, so 1234 becomes '1234'.
					final String querry = "delete from UserList where sadmission="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(userListArraylist.get(tag).getSadmission()));
					String imei = Utilis.getImei(getApplicationContext());
					// Offline, no dialog appears and the selected class and roll number stay as
					// they were.
					if (NetworkUtils.isOnline(getApplicationContext())) {
					selectedUserClass = userListArraylist.get(tag).getSclass();
					selectedUserRollNo = userListArraylist.get(tag).getSrollno();
					// The regId parameter carries the admission number.
					deleteAlert(Utilis.DELETE_USER + "imei=" + imei + "&regId=" + userListArraylist.get(tag).getSadmission(),querry);
					} else {
						Utilis.getToast(getApplicationContext(),
								getResources().getString(R.string.network_toast));
					}
					
				}
			});

			return listItem;
		}

	}

	private void deleteAlert(final String url,final String querry) {

		final AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				ProgressDialog.THEME_HOLO_LIGHT);

		dialog.setTitle("Do you really want to delete this user?");

		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Only Yes starts the server delete; local data changes only after the server
				// replies with success.
				deleteUserFromServer(url,querry);
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				AlertDialog alertDialog = dialog.create();
				alertDialog.dismiss();
			}
		});

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	private void updateAlert() {
		// Only a Yes button is added, so the dialog offers no explicit way to decline.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("An Update is available,Please update your application!");

		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				openGooglePlayStore();
				AlertDialog alertDialog = dialog.create();
				alertDialog.dismiss();
			}
		});

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	public void saveLoginDetails(String admNo, String className, String rollNo,
			String name) {
		// Uses the same LoginDetails file whose isLogin key the exit dialog sets.
		SharedPreferences loginDetails = getSharedPreferences("LoginDetails",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = loginDetails.edit();
		editor.putString("admissionNo", admNo);
		editor.putString("class", className);
		editor.putString("rollNo", rollNo);
		editor.putString("name", name);
		editor.commit();
	}

	public void openGooglePlayStore() {
		String url = "https://play.google.com/store/apps/details?id=com.SIS";
		try {
			// use the Play Store app when it is installed
			this.getPackageManager().getPackageInfo("com.android.vending", 0);
			// getPackageInfo throws when the Play Store app is absent; the empty catch then keeps
			// the https URL.
			url = "market://details?id=com.SIS";
		} catch (Exception e) {
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void isUpdateAvailable() throws PackageManager.NameNotFoundException {
		// An empty stored value leaves the threshold at 0, so no update is offered. With "12"
		// stored and an installed version code of 10, the update dialog shows.
		int versionCode = 0;
		String vc = SaveSharedPrefrences.getInstance().getVersionCode(
				getApplicationContext());
		if (vc.length() > 0) {
			versionCode = Integer.parseInt(vc);
		}

		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		int versionNumber = pinfo.versionCode;

		if (versionNumber < versionCode) {
			updateAlert();
		}

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Returning true consumes Back in any dialog that uses this listener, so Back cannot close
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		} else {

			return false;
		}
	}

	public void deleteUserTables(String sClass,String rollNo) 
	{
	// String.valueOf turns null into the text null before quoting. Class "5 A" and roll number
	// "12" give class='5 A' and rollNo='12'.
	String classValue = DatabaseUtils.sqlEscapeString(String.valueOf(sClass));
	String rollNoValue = DatabaseUtils.sqlEscapeString(String.valueOf(rollNo));
	// The same class and roll number filter runs against each of ten tables, and each delete
	// stands on its own.
	DBAdapter.executeQuery("delete from Attendance where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from ClassWork where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from CourseCurriculam where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from DateSheet  where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from HomeWork where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from ReportCard where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from TodaysClassWork where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from TodaysHomeWork where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from Transport where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	DBAdapter.executeQuery("delete from ParentQueryFeedback where class="+classValue+" and rollNo="+rollNoValue, getApplicationContext());
	}
}
