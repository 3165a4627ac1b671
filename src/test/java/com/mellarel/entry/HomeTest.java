/*
 * Covers HomePageActivity: switching tabs, leaving on a second back press, the daily version
 * check, sending the last known location, the GPS prompt and rebuilding screens on recreate. Each
 * test stores a session and a last-update time in PreferencesManager and sets location providers
 * through ShadowLocationManager before building the activity, because the activity reads them when
 * it starts. shown tells which tab's screen is visible and update finds the version dialog. The
 * server's latest version is raised only inside try blocks whose finally sets it back to 100, so
 * later tests see the usual version.
 */
package com.mellarel.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.mellarel.AppTestBase;
import com.mellarel.R;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The home page's tabs, back twice, the daily version check, location and the GPS prompt. */
public class HomeTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowLocationManager location() {
		return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
	}

	/** The one child of the home container showing, found by a view only its fragment has. */
	private static int shown(HomePageActivity page) {
		// Each tab's screen is a child of layout_home and is identified by a view id only that
		// screen contains: index 0 for the match tab, 1 for messages, 2 for mine.
		ViewGroup home = (ViewGroup) page.findViewById(R.id.layout_home);
		int[] marks = { R.id.layout_match_container, R.id.layout_chat_error_item, R.id.btn_mine_log_out };
		int found = -1;
		for (int i = 0; i < home.getChildCount(); i++) {
			View child = home.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			for (int m = 0; m < marks.length; m++) {
				if (child.findViewById(marks[m]) != null) {
					// Fails if a second visible child matches, so at most one screen may show; -1
					// means none did.
					assertEquals(-1, found);
					found = m;
				}
			}
		}
		return found;
	}

	/** The version dialog (YotaDialog) among those shown, or null. */
	private static Dialog update() {
		// Dialogs are told apart by the content view id; the first shown dialog holding it is
		// returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.txt_dialog_yota_content) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void homeTabsBackTwiceUpdateLocationAndGps() throws Exception {
		String sid = newUser("home", "1", "secret123");
		PreferencesManager prefs = PreferencesManager.getInstance(app());
		prefs.saveString("KEY_SID", sid);
		// A last-update time of 0 makes the version check due on this start.
		prefs.saveLong("KEY_LAST_UPDATE", 0);
		// With GPS disabled the activity must ask to turn it on; the network location at 39.96,
		// 116.30 is the one it should send.
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.96);
		here.setLongitude(116.30);
		here.setTime(System.currentTimeMillis());
		location().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// The server reports version 101 only while the activity starts; finally restores 100 even
		// if the wait fails.
		server.setLatestVersion(101);
		HomePageActivity page;
		try {
			page = Robolectric.buildActivity(HomePageActivity.class).setup().get();
			waitFor(() -> update() != null);
		} finally {
			server.setLatestVersion(100);
		}
		// GPS off: the prompt leads to the location settings
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(gps);
		// The positive button must start the location source settings screen once the main looper
		// has run.
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(page).getAction());

		// the update dialog with the stand-in's feature text; its right button downloads the file off the main thread
		Dialog update = update();
		assertEquals("Yota 101 版已发布：修复问题，体验更流畅。",
				((TextView) update.findViewById(R.id.txt_dialog_yota_content)).getText().toString());
		update.findViewById(R.id.btn_dialog_yota_right).performClick();
		assertFalse(update.isShowing());
		String link = "http://api.app-server.example/download/yota-101.apk";
		// The download lands in the app's cache directory under the xUtils MD5 name of the link;
		// the wait passes once the file holds the full expected text.
		File apk = new File(page.getCacheDir(), new MD5FileNameGenerator().generate(link));
		waitFor(() -> Utils.readFile(apk).equals("Yota Android update yota-101.apk (API server stand-in)\n"));

		// the last known location reached the stand-in (its address is the nearest district)
		waitFor(() -> "海淀区".equals(api(sid, "profile/my").getJSONObject("data")
				.getJSONObject("address").getString("district")));

		// tabs
		assertEquals(0, shown(page));
		page.findViewById(R.id.layout_home_message).performClick();
		// Idling the main looper applies the tab switch before shown inspects visibility.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown(page));
		page.findViewById(R.id.layout_home_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shown(page));
		page.findViewById(R.id.layout_home_main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown(page));

		// back twice within a second leaves
		page.onBackPressed();
		// The first back press only shows the exit toast; the second, right after, finishes the
		// activity.
		assertEquals("再按一次退出YOTA", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	private static int children(HomePageActivity page, int id) {
		return ((ViewGroup) page.findViewById(id)).getChildCount();
	}

	@Test
	public void recreatedHomeHoldsOneSetOfScreensAndOnlyItHearsTheChat() throws Exception {
		PreferencesManager prefs = PreferencesManager.getInstance(app());
		prefs.saveString("KEY_SID", newUser("turn", "1", "secret123"));
		// A last update of now keeps the version check from running, and GPS on keeps the prompt
		// away.
		prefs.saveLong("KEY_LAST_UPDATE", System.currentTimeMillis());
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		View oldBar = c.get().findViewById(R.id.layout_chat_error_item);
		// Recreating must not add screens on top of the restored ones: counts of 3, 3 and 4
		// children show one set survived.
		c.recreate();
		HomePageActivity page = c.get();
		assertEquals(3, children(page, R.id.layout_home));
		assertEquals(3, children(page, R.id.layout_match_container));
		assertEquals(4, children(page, R.id.layout_match_fragment_container));
		assertEquals(0, shown(page));

		// A disconnect with this code must show the chat error bar in the new activity, while the
		// bar kept from before recreate stays gone, so only the live activity listens.
		EMChatManager.getInstance().disconnect(-1003);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_chat_error_item).getVisibility());
		assertEquals(View.GONE, oldBar.getVisibility());
		// Drives the controller through to destroy so the activity's lifecycle ends within the
		// test.
		c.pause().stop().destroy();
	}

	@Test
	public void versionCheckRunsOncePerDayAndGpsOnAsksNothing() throws Exception {
		String sid = newUser("day", "2", "secret123");
		PreferencesManager prefs = PreferencesManager.getInstance(app());
		prefs.saveString("KEY_SID", sid);
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		try {
			// no newer version: nothing shown, but the day's check is done
			prefs.saveLong("KEY_LAST_UPDATE", 0);
			Robolectric.buildActivity(HomePageActivity.class).setup();
			// With the check due and no newer version, the check still stores a nonzero time.
			waitFor(() -> prefs.getLong("KEY_LAST_UPDATE", 0) > 0);
			settle();
			assertNull(update());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// a newer one within the day: not asked
			server.setLatestVersion(102);
			// One hour ago is within the day, so version 102 is not offered; 25 hours ago is past
			// it, and the dialog then appears.
			prefs.saveLong("KEY_LAST_UPDATE", System.currentTimeMillis() - 60 * 60 * 1000);
			Robolectric.buildActivity(HomePageActivity.class).setup();
			settle();
			assertNull(update());
			prefs.saveLong("KEY_LAST_UPDATE", System.currentTimeMillis() - 25 * 60 * 60 * 1000);
			Robolectric.buildActivity(HomePageActivity.class).setup();
			waitFor(() -> update() != null);
		} finally {
			server.setLatestVersion(100);
		}
		// The last check rewrote KEY_LAST_UPDATE to the current time, less than a minute ago.
		assertTrue(System.currentTimeMillis() - prefs.getLong("KEY_LAST_UPDATE", 0) < 60 * 1000);
	}
}
