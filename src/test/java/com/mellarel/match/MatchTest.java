package com.mellarel.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.mellarel.R;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.activity.ShareActivity;
import com.mellarel.dao.PushActive;
import com.mellarel.dao.PushDB;
import com.mellarel.match.activity.UserInfoActivity;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.parser.ActivityParser;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.ShareParser;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;
import com.mellarel.view.flingswipe.SwipeFlingAdapterView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The match tab of HomePageActivity against the API stand-in, with other users on it. */
public class MatchTest extends MatchTestBase {

	@Test
	public void activitiesStackYotaNopeSwipeReloadTapShare() throws Exception {
		String b = user("actB", "1"), a = user("actA", "2");
		JSONObject bMe = me(b);
		onlyNew(a, bMe.getString("uid"));
		String e1 = addEvent(b, "看电影");
		String e2 = addEvent(b, "爬山");
		// an activity pushed to A earlier (ActivePushParser's row in PushDB)
		PushDB.getInstance().saveActive(new PushActive(null, "1", e2, "爬山", "8月1日 10:00", "南山", "爬山的描述", "",
				0, bMe.getString("nickname"), bMe.getString("username"), bMe.getString("uid"), "", 0));

		HomePageActivity home = home(a);
		View page = tab(home, "mFragmentActivity");
		SwipeFlingAdapterView fling = page.findViewById(R.id.fling_active);
		waitFor(() -> fling.getVisibility() == View.VISIBLE && fling.getChildCount() == 3);
		assertTrue(text(top(fling), R.id.txt_active_argee).contains("#爬山#"));

		// Yota on the pushed card: event/yota, the card leaves, its PushDB row goes
		top(fling).findViewById(R.id.btnYota).performClick();
		animate();
		waitFor(() -> PushDB.getInstance().getAllActive().isEmpty());
		assertEquals(2, fling.getAdapter().getCount());
		JSONObject[] request = new JSONObject[1];
		waitFor(() -> (request[0] = api(b, "event/search").getJSONArray("data").optJSONObject(0)) != null
				&& request[0].getInt("yota_status") == 1); // requests come first
		assertEquals(e2, request[0].getString("id"));
		assertEquals(uid(a), request[0].getJSONObject("user").getString("uid"));

		// a swipe left (Yota) on e1: B gets A's request for it too; then Nope on the last card:
		// event/dislike; the emptied stack loads again
		assertTrue(text(top(fling), R.id.txt_active_argee).contains("#看电影#"));
		touch(fling, -fling.getWidth() / 2f);
		assertEquals(1, fling.getAdapter().getCount());
		waitFor(() -> {
			org.json.JSONArray list = api(b, "event/search").getJSONArray("data");
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getString("id").equals(e1) && list.getJSONObject(i).getInt("yota_status") == 1)
					return true;
			return false;
		});
		String e3 = addEvent(b, "唱歌");
		top(fling).findViewById(R.id.btnNope).performClick();
		animate();
		waitFor(() -> fling.getAdapter().getCount() == 1 && fling.getChildCount() == 1);
		assertTrue(text(top(fling), R.id.txt_active_argee).contains("#唱歌#"));
		waitFor(() -> api(a, "event/search").getJSONArray("data").length() == 1);

		// tap: profile/user, then the profile screen with that activity
		touch(fling, 0);
		started(home, UserInfoActivity.class);
		assertEquals(e3, PersonManager.getInstances().getOtherPerson().activeId);

		// the share image on the loading view once nothing is left (B closes the activity first, so the
		// reload finds nothing whichever of the swipe's dislike and reload the stand-in takes first)
		api(b, "event/close", "id", e3);
		touch(fling, fling.getWidth() / 2f);
		View load = page.findViewById(R.id.layout_activity_loading);
		waitFor(() -> load.getVisibility() == View.VISIBLE);
		settle();
		load.findViewById(R.id.img_load_data_share).performClick();
		Intent share = started(home, ShareActivity.class);
		assertEquals("分享YOTA", share.getStringExtra(ShareActivity.KEY_TITLE));
		assertNotNull(share.getParcelableExtra(ShareActivity.KEY_SHARE));
	}

	@Test
	public void datesStackYotaTapSwipeNopeLockCountdown() throws Exception {
		String b = user("dateB", "1"), c = user("dateC", "1"),
				d = user("dateD", "1"), a = user("dateA", "2");
		api(b, "profile/location", "lat", "22.53", "lng", "113.93");
		onlyNew(a, uid(b), uid(c), uid(d));
		HomePageActivity home = home(a);
		home.findViewById(R.id.layoutMatchDate).performClick();
		View page = tab(home, "mFragmentDate");
		SwipeFlingAdapterView fling = page.findViewById(R.id.fling_date);
		waitFor(() -> fling.getVisibility() == View.VISIBLE && fling.getChildCount() == 3);
		assertEquals("广东省南山区，" + me(b).getString("age") + "岁", text(top(fling), R.id.tvUserInfo));

		// Yota on B: profile/yota, B now sees A as one who yota'd them
		top(fling).findViewById(R.id.btnYota).performClick();
		animate();
		assertEquals(2, fling.getAdapter().getCount());
		waitFor(() -> yotaStatus(b, uid(a)) == 1);

		// tap C: the profile screen with C; then a swipe left (Yota): profile/yota, and C is not served again
		touch(fling, 0);
		started(home, UserInfoActivity.class);
		assertEquals(uid(c), PersonManager.getInstances().getOtherPerson().uid);
		touch(fling, -fling.getWidth() / 2f);
		assertEquals(1, fling.getAdapter().getCount());
		waitFor(() -> yotaStatus(c, uid(a)) == 1);
		waitFor(() -> api(a, "profile/search").getJSONArray("data").length() == 1);

		// Nope on the last: the emptied stack locks and the countdown runs from nextPushSecond
		server.setLockSeconds(3725);
		try {
			top(fling).findViewById(R.id.btnNope).performClick();
			animate();
			View countDown = page.findViewById(R.id.layout_date_count_down);
			waitFor(() -> countDown.getVisibility() == View.VISIBLE);
		} finally {
			server.setLockSeconds(3600);
		}
		// the stand-in said 3725 s less the time it took to answer: at least what it says now
		int left = api(a, "profile/search").getJSONObject("data").getInt("nextPushSecond");
		String shown = text(page, R.id.txt_date_count_down);
		int from = 3725;
		while (from > left && !clock(from).equals(shown))
			from--;
		assertEquals(clock(from), shown);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(clock(from - 1), text(page, R.id.txt_date_count_down));
	}

	private static String clock(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Test
	public void publishListExpandCloseRestartShare() throws Exception {
		String a = user("pubA", "1");
		addEvent(a, "看展");
		String e2 = addEvent(a, "跑步");
		HomePageActivity home = home(a);
		home.findViewById(R.id.layoutMatchAdd).performClick();
		View page = tab(home, "mPublishFragment");
		ListView list = page.findViewById(R.id.list_view_publish);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
		View row = list.getChildAt(1);
		assertEquals("#看展#", text(row, R.id.txt_activity_title));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.layout_active_keep_out).getVisibility());
		row.findViewById(R.id.layout_active_publish_parent).performClick();
		waitFor(() -> list.getChildAt(1).findViewById(R.id.layout_active_keep_out).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.layout_active_keep_out).getVisibility());

		// close: event/close, the list reloads with the row closed (restart shown)
		list.getChildAt(1).findViewById(R.id.txt_item_my_active_cancel).performClick();
		waitFor(() -> api(a, "event/my").getJSONArray("data").getJSONObject(0).getInt("status") == 1);
		waitFor(() -> list.getChildAt(1).findViewById(R.id.txt_item_my_active_restart).getVisibility() == View.VISIBLE);
		list.getChildAt(1).findViewById(R.id.txt_item_my_active_restart).performClick();
		waitFor(() -> api(a, "event/my").getJSONArray("data").getJSONObject(0).getInt("status") == 0);
		waitFor(() -> list.getChildAt(1).findViewById(R.id.txt_item_my_active_restart).getVisibility() == View.INVISIBLE);

		// share: event/shareinfo about that activity, then ShareActivity
		list.getChildAt(2).findViewById(R.id.txt_item_my_active_share).performClick();
		Intent share = started(home, ShareActivity.class);
		ShareParser.ShareInfo info = share.getParcelableExtra(ShareActivity.KEY_SHARE);
		assertEquals("#跑步#", info.mTitle);
		assertTrue(info.link.endsWith("/share/event/" + e2));
	}

	@Test
	public void createActivityChecksEachFieldThenPublishes() throws Exception {
		String a = user("newA", "2");
		HomePageActivity home = home(a);
		Object container = field(home, "home1Fragment");
		home.findViewById(R.id.layoutMatchAdd).performClick();
		View publish = tab(home, "mPublishFragment");
		waitFor(() -> publish.findViewById(R.id.layout_publish_empty).getVisibility() == View.VISIBLE);
		publish.findViewById(R.id.btn_publish_create).performClick();
		settle();
		Fragment createF = field(container, "mFragmentCreate"), selectF = field(container,
				"selectTitleFragment");
		assertFalse(createF.isHidden());
		View create = createF.getView();
		View next = create.findViewById(R.id.txt_create_active_next);
		next.performClick();
		assertEquals("请添加主题", ShadowToast.getTextOfLatestToast());

		// theme from event/topics
		create.findViewById(R.id.txt_select_theme).performClick();
		settle();
		assertFalse(selectF.isHidden());
		ListView themes = selectF.getView().findViewById(R.id.list_view_select_theme);
		waitFor(() -> themes.getChildCount() > 1);
		assertEquals("#吃饭#", text(themes.getChildAt(1), R.id.txt_item_theme));
		themes.performItemClick(themes.getChildAt(1), 1, 1);
		settle();
		assertTrue(selectF.isHidden() && !createF.isHidden());
		assertEquals("吃饭", text(create, R.id.txt_select_theme));

		next.performClick();
		assertEquals("请添加描述", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.txt_select_desc)).setText("找个饭友");
		next.performClick();
		assertEquals("请添加地址", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.txt_select_address)).setText("福田");
		next.performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());

		// the time picker's confirm
		create.findViewById(R.id.txt_select_time).performClick();
		android.widget.PopupWindow pw = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(R.id.pw_btn_submit).performClick();
		long ms = (Long) field(createF, "time");
		assertEquals(Utils.getTimeMonthDayActive(new Date(ms)), text(create, R.id.txt_select_time));

		// event/add with the time in seconds; back on the match page, whose publish list reloads
		next.performClick();
		ListView list = publish.findViewById(R.id.list_view_publish);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
		assertTrue(createF.isHidden());
		assertFalse(((Fragment) match(home)).isHidden());
		assertEquals("#吃饭#", text(list.getChildAt(1), R.id.txt_activity_title));
		JSONObject made = api(a, "event/my").getJSONArray("data").getJSONObject(0);
		assertEquals("找个饭友", made.getString("desc"));
		assertEquals("福田", made.getString("place"));
		assertEquals(new SimpleDateFormat("M月d日 HH:mm").format(new Date(ms / 1000 * 1000)),
				made.getString("time"));
	}

	@Test
	public void matchSettingsRestoreKeepOneSendOnLeave() throws Exception {
		String m = user("setM", "1"), w = user("setW", "2"),
				a = user("setA", "1");
		addEvent(m, "打球");
		String ew = addEvent(w, "逛街");
		onlyNew(a, uid(m), uid(w));
		api(a, "event/setting", "sex", "1"); // set on another device: men's activities only
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("KEY_DATE_WOMEN", false);
		HomePageActivity home = home(a);
		View set = tab(home, "mSetFragment");

		// a visit without a change sends nothing: the activity filter stays at 1
		home.findViewById(R.id.layoutMatchSet).performClick();
		home.findViewById(R.id.layoutMatchActivity).performClick();
		settle();
		assertEquals(1, api(a, "event/search").getJSONArray("data").length());

		home.findViewById(R.id.layoutMatchSet).performClick();
		CheckBox dateMan = set.findViewById(R.id.check_set_date_man),
				dateWomen = set.findViewById(R.id.check_set_date_women),
				activeMan = set.findViewById(R.id.check_set_active_man);
		assertTrue(dateMan.isChecked() && !dateWomen.isChecked() && activeMan.isChecked());
		dateMan.performClick(); // the group keeps one box: women comes back on
		assertTrue(!dateMan.isChecked() && dateWomen.isChecked());
		activeMan.performClick();

		// leaving the tab: profile/setting 2 and event/setting 2, and the lists reload filtered
		home.findViewById(R.id.layoutMatchActivity).performClick();
		SwipeFlingAdapterView fling = tab(home, "mFragmentActivity").findViewById(R.id.fling_active);
		waitFor(() -> fling.getAdapter().getCount() == 1
				&& ((ActivityParser.Active) fling.getAdapter().getItem(0)).id.equals(ew));
		SwipeFlingAdapterView dateFling = tab(home, "mFragmentDate").findViewById(R.id.fling_date);
		waitFor(() -> dateFling.getAdapter().getCount() == 1);
		assertEquals(uid(w), ((PersionInfoParser.PersonInfo) dateFling.getAdapter().getItem(0)).uid);

		// back to both: a change against the setting last sent, so event/setting 0 goes out
		home.findViewById(R.id.layoutMatchSet).performClick();
		activeMan.performClick();
		home.findViewById(R.id.layoutMatchActivity).performClick();
		waitFor(() -> api(a, "event/search").getJSONArray("data").length() == 2);
	}

	@Test
	public void dateCountdownEndLoadsCardsAgain() throws Exception {
		String b = user("lockB", "2"), a = user("lockA", "1");
		onlyNew(a, uid(b));
		HomePageActivity home = home(a);
		home.findViewById(R.id.layoutMatchDate).performClick();
		View page = tab(home, "mFragmentDate");
		SwipeFlingAdapterView fling = page.findViewById(R.id.fling_date);
		waitFor(() -> fling.getChildCount() == 1);
		top(fling).findViewById(R.id.btnNope).performClick();
		animate();
		waitFor(() -> page.findViewById(R.id.layout_date_count_down).getVisibility() == View.VISIBLE);
		// the hour's lock runs out on the stand-in, then on the app's clock
		setOnServer(a, "lockUntil", 0L);
		String c = user("lockC", "2");
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		waitFor(() -> fling.getVisibility() == View.VISIBLE && fling.getAdapter().getCount() == 1);
		assertEquals(uid(c), ((PersionInfoParser.PersonInfo) fling.getAdapter().getItem(0)).uid);
	}
}
