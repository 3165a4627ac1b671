/*
 * Helpers for the match-tab tests: they create users and events through the API, log the app in as
 * one user and build HomePageActivity, and reach each tab's fragment view by reflection, first the
 * activity's home1Fragment field, then a named field of its match fragment. The card helpers drive
 * a SwipeFlingAdapterView with synthetic touches and then run 300 ms of the main looper. onlyNew
 * and yotaStatus call the API as another device would, so a test can clear cards left by earlier
 * users and read what someone else sees. home runs logIn first, so the sid is saved and profile/my
 * has answered before the activity exists.
 */
package com.mellarel.match;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.mellarel.AppTestBase;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.match.fragment.MatchContainerFragment;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.util.PreferencesManager;
import com.mellarel.view.flingswipe.SwipeFlingAdapterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Helpers of the match-tab tests: log a user in, reach the tabs, touch the cards, act as others. */
abstract class MatchTestBase extends AppTestBase {

	static String user(String prefix, String sex) throws Exception {
		// Every user gets the same password; sex is a string, "1" or "2" in these tests.
		return newUser(prefix, sex, "pw123456");
	}

	static JSONObject me(String sid) throws Exception {
		return api(sid, "profile/my").getJSONObject("data");
	}

	static String addEvent(String sid, String topic) throws Exception {
		api(sid, "event/add", "topic", topic, "desc", topic + "的描述", "time", "1900000000", "place", "南山");
		JSONArray mine = api(sid, "event/my").getJSONArray("data");
		// The id is read from the last entry of event/my, so this relies on the new event being
		// listed last; the time is fixed at 1900000000 seconds, and topic X gets the desc "X的描述".
		return mine.getJSONObject(mine.length() - 1).getString("id");
	}

	/** Logs the app in as this user, as LoginActivity leaves it (sid kept, profile loaded), and opens home. */
	static HomePageActivity home(String sid) throws Exception {
		logIn(sid);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		settle();
		return home;
	}

	static void logIn(String sid) throws Exception {
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveString("KEY_SID", sid);
		// A one-element array lets the anonymous callback flag the answer, because it can only
		// capture effectively final locals; onFinish and onError both set it, so a failed load
		// also ends the wait and later assertions catch it.
		final boolean[] done = { false };
		NetManager.doGetPersonInfo(new JSONObjectRequestCallBack<PersionInfoParser>(new PersionInfoParser()) {
			@Override
			public void onFinish(int ec, String em, PersionInfoParser p) {
				done[0] = true;
			}

			@Override
			public void onError(String msg) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, not its superclasses, so
		// a field declared in a parent throws NoSuchFieldException; the unchecked cast fails only
		// where the caller uses the value.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static Object match(HomePageActivity home) throws Exception {
		return ((MatchContainerFragment) field(home, "home1Fragment")).getMatchFragment();
	}

	static View tab(HomePageActivity home, String fragmentField) throws Exception {
		return ((Fragment) field(match(home), fragmentField)).getView();
	}

	static void animate() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A finger on the top card: moved by dx (0 = a tap). */
	static void touch(SwipeFlingAdapterView v, float dx) {
		long t = SystemClock.uptimeMillis();
		// The finger lands at the horizontal centre, a third of the way down; a swipe moves to
		// half of dx and then all of it, 10 ms apart. For example, a width of 480 and a dx of -240
		// give x at 240, 120 and 0, with the up at 0.
		float x = v.getWidth() / 2f, y = v.getHeight() / 3f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
		animate();
	}

	static View top(SwipeFlingAdapterView v) {
		// The last child is the top card; on an empty stack, getChildAt(-1) returns null.
		return v.getChildAt(v.getChildCount() - 1);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Intent started(Activity a, Class<?> type) throws Exception {
		// The intent is only peeked while waiting and is then taken by nextStarted, so each call
		// consumes one started activity.
		waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
		Intent i = nextStarted(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** As the user on another device: dislikes every card and activity the stand-in holds from earlier tests. */
	static void onlyNew(String sid, String... keep) throws Exception {
		// Each person not in keep is disliked by uid, and each event whose owner is not in keep is
		// disliked by event id, so kept users keep both their date card and their activities.
		List<String> k = Arrays.asList(keep);
		JSONArray people = api(sid, "profile/search").getJSONArray("data");
		for (int i = 0; i < people.length(); i++)
			if (!k.contains(people.getJSONObject(i).getString("uid")))
				api(sid, "profile/dislike", "id", people.getJSONObject(i).getString("uid"));
		JSONArray events = api(sid, "event/search").getJSONArray("data");
		for (int i = 0; i < events.length(); i++)
			if (!k.contains(events.getJSONObject(i).getJSONObject("user").getString("uid")))
				api(sid, "event/dislike", "id", events.getJSONObject(i).getString("id"));
	}

	/** yota_status of that user on the viewer's date list, 0 when not on it. */
	static int yotaStatus(String viewer, String uid) throws Exception {
		JSONArray l = api(viewer, "profile/search").getJSONArray("data");
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).getString("uid").equals(uid))
				return l.getJSONObject(i).getInt("yota_status");
		// 0 is also the answer when the user is on the list with status 0.
		return 0;
	}

	static String uid(String sid) throws Exception {
		return me(sid).getString("uid");
	}
}
