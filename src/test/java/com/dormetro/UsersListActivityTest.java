/*
 * Robolectric tests for the list, login and home screens, run against a local HTTP server process
 * on port 8089 that is started once per class. Each test seeds the database with store, sets
 * connectivity with online, and opens the list through the package's launch intent. waitFor polls
 * while idling the main looper so background tasks can deliver their results.
 */
package com.dormetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dormetro.databases.DBAdapter;
import com.dormetro.javabeans.Login;
import com.dormetro.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** What the list screen does, against the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class UsersListActivityTest {
	static Process server;
	Application app = RuntimeEnvironment.getApplication();
	NetworkInfo network;

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts the server with the same JVM that runs the tests, then tries the port up to 150
		// times, 200 ms apart, about 30 seconds. It returns at the first accepted connection.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SchoolServer.java").inheritIO().start();
		for (int i = 0; i < 150; i++) {
			try {
				new Socket("localhost", 8089).close();
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// waitFor blocks until the process has exited, before a later startServer launches another
		// one on the same port.
		server.destroy();
		server.waitFor();
	}

	// students as "'admission number', 'name', 'class'"; roll number R + admission number
	void store(String next, String... students) {
		// Each student string is pasted into the VALUES list as SQL, so callers include the quotes
		// themselves.
		for (String student : students) {
			DBAdapter.executeQuery("insert into UserList (sadmission, sname, sclass) values (" + student + ")", app);
		}
		// Applies to every row, so students stored by earlier calls in the same test also get roll
		// number R plus admission number and the photo URL.
		DBAdapter.executeQuery("update UserList set srollno = 'R' || sadmission, profilePhoto = 'http://localhost:8089/photo.png'", app);
		// LastUpdate is always '1' and next becomes NewUpdate; the refresh test stores '2' and
		// expects LastUpdate to read '2' after an online start.
		DBAdapter.executeQuery("insert into TimeStamp values ('ApplicationUpdate', '1', '" + next + "')", app);
	}

	long count(String query) {
		// Takes a table name, optionally followed by a where clause, for example Attendance where
		// class = '8 B'.
		return DatabaseUtils.longForQuery(new DBAdapter(app).getReadableDatabase(), "select count(*) from " + query, null);
	}

	void online(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first call keeps the default network, so a later online(true) can restore it after
		// it was set to null.
		network = network == null ? cm.getActiveNetworkInfo() : network;
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}

	UsersListActivity launch() {
		// Going through the launch intent also checks that UsersListActivity is the package's
		// launcher screen.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.dormetro");
		assertEquals(UsersListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UsersListActivity.class, intent).setup().get();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 100 ms, about 10 seconds; a timeout returns silently, so each caller
		// follows with an assert.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			// Idling runs posted main-thread work, such as AsyncTask.onPostExecute, which
			// Robolectric's paused looper would otherwise hold back.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ListView list(UsersListActivity activity) {
		return activity.findViewById(R.id.listView1);
	}

	static View row(UsersListActivity activity, int position) {
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Bitmap photo(View view, int id) {
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
	}

	static void delete(UsersListActivity activity) {
		row(activity, 0).findViewById(R.id.ivDelete).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the button's handlers and any work they post run before the test checks
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsStoredStudentsWithPhotoAndColours() throws Exception {
		store("1", "'1001', 'Asha Verma', '10 A'", "'1002', 'Kabir Singh', '8 B'", "'1003', 'Zoya Khan', '6 C'");
		UsersListActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.tvNouser).getVisibility());
		// Rows at positions 0, 1 and 2 are expected in green, light blue and orange respectively.
		int[] colours = { android.R.color.holo_green_dark, android.R.color.holo_blue_light, android.R.color.holo_orange_dark };
		for (int i = 0; i < 3; i++) {
			View row = row(activity, i);
			assertEquals(app.getColor(colours[i]), ((ColorDrawable) row.findViewById(R.id.nameLayout).getBackground()).getColor());
		}
		View row = row(activity, 1);
		assertEquals("Kabir Singh R1002 8 B 1002", text(row, R.id.tvName) + " " + text(row, R.id.tvRollNo) + " "
				+ text(row, R.id.tvClass) + " " + text(row, R.id.tvAddmissionNo));
		// The photo loads in the background; a width of 24, the served image's width, shows that
		// it replaced the placeholder.
		waitFor(() -> photo(row, R.id.imageView1).getWidth() == 24);
		assertEquals(24, photo(row, R.id.imageView1).getWidth());
	}

	@Test
	public void startRefreshesStudentsFromServerWhenOnline() throws Exception {
		store("2", "'1001', 'Old name', '10 A'");
		// Offline, the list shows stored data as is. Online, a fresh launch fetches the student
		// again, replaces the name and moves LastUpdate to the stored NewUpdate '2'.
		online(false);
		assertEquals("Old name", text(row(launch(), 0), R.id.tvName));
		online(true);
		UsersListActivity activity = launch();
		waitFor(() -> ((Login) list(activity).getItemAtPosition(0)).getSname().equals("Asha Verma"));
		assertEquals("Asha Verma", text(row(activity, 0), R.id.tvName));
		assertEquals(1, count("UserList"));
		assertEquals(1, count("TimeStamp where LastUpdate = '2'"));
		// With LastUpdate now equal to NewUpdate, a third launch is expected not to fetch, so the
		// local edit stays visible.
		DBAdapter.executeQuery("update UserList set sname = 'Old name'", app);
		assertEquals("Old name", text(row(launch(), 0), R.id.tvName));
	}

	@Test
	public void addButtonOpensLoginBelowThreeStudents() throws Exception {
		store("1", "'1001', 'Asha Verma', '10 A'", "'1002', 'Kabir Singh', '8 B'");
		UsersListActivity activity = launch();
		// With two stored students, the add button opens login; after a third is stored, it starts
		// nothing and only toasts.
		activity.findViewById(R.id.btnLayout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		store("1", "'1003', 'Zoya Khan', '6 C'");
		activity = launch();
		activity.findViewById(R.id.btnLayout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("You can't add more than three students.", toast());
	}

	@Test
	public void loginStoresStudentOnlyForRightPassword() throws Exception {
		// store with no students still adds the TimeStamp row, and the empty list shows its
		// no-user text.
		store("1");
		UsersListActivity list = launch();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvNouser).getVisibility());
		list.findViewById(R.id.btnLayout).performClick();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		View login = activity.findViewById(R.id.btnLogin);
		((EditText) activity.findViewById(R.id.etAdmissionNo)).setText("1002");
		// The password is still empty here, so the toast comes before any network check.
		login.performClick();
		assertEquals("Please enter admission number and password", toast());
		EditText password = activity.findViewById(R.id.etPassword);
		password.setText("wrong");
		online(false);
		login.performClick();
		assertEquals(app.getString(R.string.network_toast), toast());
		online(true);
		// For a wrong password the server returns an empty JSON array, which counts as failure and
		// saves nothing.
		login.performClick();
		waitFor(() -> toast().startsWith("Wrong"));
		assertEquals("Wrong admission number or password", toast());
		assertEquals(0, count("UserList"));
		password.setText("kabir456");
		// With the right password the server returns the student, who is saved and appears in a
		// newly launched list.
		login.performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(UsersListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Kabir Singh", text(row(launch(), 0), R.id.tvName));
	}

	@Test
	public void rowClickOpensThatStudent() throws Exception {
		store("1", "'1001', 'Asha Verma', '8 B'", "'1002', 'Kabir Singh', '10 A'");
		UsersListActivity activity = launch();
		View row = row(activity, 1);
		// Clicking position 1 makes it the open student in Parser; sclass is expected URL-encoded,
		// so '10 A' reads 10%20A.
		list(activity).performItemClick(row, 1, 1);
		assertEquals("10%20A", Parser.sclass);
		// The clicked row's own bitmap is handed to HomeActivity through UsersListActivity.bitmap,
		// so the same object is expected in both places.
		assertSame(photo(row, R.id.imageView1), UsersListActivity.bitmap);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("Kabir Singh\n1002", text(home.getWindow().getDecorView(), R.id.tvName));
		assertSame(UsersListActivity.bitmap, photo(home.getWindow().getDecorView(), R.id.ivPhoto));
	}

	@Test
	public void deleteDropsRegistrationAndEveryRowOfTheStudent() throws Exception {
		String imei = "&imei=" + Utilis.getImei(app);
		// Logs in against the server directly to register this device for 1001, giving the app's
		// delete request a registration to remove.
		Utilis.connection(Utilis.LOGIN + "admissionNo=1001&password=asha123" + imei).close();
		store("1", "'1001', 'Asha Verma', '10 A'", "'1002', 'Kabir Singh', '8 B'");
		// One Attendance row per student checks that deletion removes only the deleted student's
		// class and roll number rows.
		DBAdapter.executeQuery("insert into Attendance values ('10 A', 'R1001'), ('8 B', 'R1002')", app);
		UsersListActivity activity = launch();
		delete(activity);
		assertEquals("Do you really want to delete this user?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, count("UserList"));
		delete(activity);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> list(activity).getCount() == 1);
		assertEquals("Kabir Singh", text(row(activity, 0), R.id.tvName));
		assertEquals(1, count("UserList"));
		assertEquals(1, count("Attendance where class = '8 B'"));
		assertEquals(1, count("Attendance"));
		// The server answers false because the app's delete already removed the 1001 registration.
		assertEquals("false", new String(Utilis.connection(Utilis.DELETE_USER + imei + "&regId=1001").readAllBytes()));
		delete(activity);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Deleting the last student empties the list and shows the no-user text again.
		waitFor(() -> list(activity).getCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNouser).getVisibility());
	}

	@Test
	public void deleteRemovesNothingOfflineOrOnServerError() throws Exception {
		store("1", "'1001', 'Asha Verma', '10 A'");
		UsersListActivity activity = launch();
		online(false);
		// Offline, delete toasts before any confirm dialog, so no dialog exists.
		delete(activity);
		assertEquals(app.getString(R.string.network_toast), toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		online(true);
		// With the server down the request fails, and the student must remain in both the database
		// and the list; finally restarts the server for later tests.
		stopServer();
		try {
			delete(activity);
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> toast().startsWith("There"));
			assertEquals("There is some error while deleting user!", toast());
			assertEquals(1, count("UserList"));
			assertEquals(1, list(activity).getCount());
		} finally {
			startServer();
		}
	}

	@Test
	public void updateAlertOnlyForNewerSavedVersion() throws Exception {
		store("1");
		launch();
		SharedPreferences.Editor saved = app.getSharedPreferences("SaveSharedPrefrences", Context.MODE_PRIVATE).edit();
		// A saved versionCode of 1 raises no alert, while 2 does.
		saved.putString("versionCode", "1").commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		saved.putString("versionCode", "2").commit();
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Without a market app installed, the web link is expected; once the store package is
		// installed, the market-scheme link is expected on the next run.
		for (String url : new String[] { "https://play.google.com/store/apps/details?id=com.SIS", "market://details?id=com.SIS" }) {
			UsersListActivity activity = launch();
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
			shadowOf(app.getPackageManager()).installPackage(store);
		}
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		store("1");
		UsersListActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No closes the dialog and keeps the activity; Yes saves isLogin as No and finishes it.
		dialog.findViewById(R.id.button_No).performClick();
		assertFalse(dialog.isShowing() || activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_Yes).performClick();
		assertEquals("No", app.getSharedPreferences("LoginDetails", Context.MODE_PRIVATE).getString("isLogin", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void publicCalls() throws Exception {
		store("1");
		UsersListActivity activity = launch();
		activity.saveLoginDetails("1001", "10 A", "12", "Asha Verma");
		assertEquals("Asha Verma", app.getSharedPreferences("LoginDetails", Context.MODE_PRIVATE).getString("name", ""));
		// onKey is expected to return true for the back key and false for another key.
		assertTrue(activity.onKey(null, KeyEvent.KEYCODE_BACK, null));
		assertFalse(activity.onKey(null, KeyEvent.KEYCODE_1, null));
		for (String table : DBAdapter.STUDENT_TABLES) {
			DBAdapter.executeQuery("insert into " + table + " values ('10 A', '12'), ('10 A', '13')", app);
		}
		// Rows for class 10 A and roll 12 must go from every STUDENT_TABLES table, leaving the
		// roll 13 row in each.
		activity.deleteUserTables("10 A", "12");
		for (String table : DBAdapter.STUDENT_TABLES) {
			assertEquals(table, 1, count(table));
			assertEquals(table, 1, count(table + " where rollNo = '13'"));
		}
	}
}
