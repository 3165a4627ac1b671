/*
 * Opens someone's profile by tapping a date or activity card, takes the intent that
 * HomePageActivity started and builds UserInfoActivity from it, because Robolectric only records
 * started activities. The tests check the photo pager and its dots, the description text, and
 * which of the yota, message and chat buttons show for each yota state and chance count. They also
 * check the report and block entries of the plus dialog. The other users and their yotas are set
 * up through the API first.
 */
package com.mellarel.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellarel.R;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.activity.WebViewActivity;
import com.mellarel.chat.chatuidemo.activity.ChatActivity;
import com.mellarel.dialog.YotaPlusDialog;
import com.mellarel.match.activity.UserInfoActivity;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.util.PreferencesManager;
import com.mellarel.view.flingswipe.SwipeFlingAdapterView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Someone's profile (UserInfoActivity), opened from the date and activity cards as the app opens it. */
public class UserInfoTest extends MatchTestBase {

	/** User B on another device: a full profile, a location, an avatar and one photo uploaded. */
	private static String profiledUser(String prefix) throws Exception {
		String b = user(prefix, "2");
		api(b, "profile/edit", "height", "170", "weight", "50", "school", "深大", "company", "腾讯", "signature", "爱旅行",
				"from", "湖南");
		api(b, "profile/location", "lat", "22.54", "lng", "114.05");
		File pic = File.createTempFile("pic", ".png");
		// A few bytes in a temp file serve as both the avatar and image0; the request carries a
		// sid cookie, as the app's session would.
		Files.write(pic.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		RequestParams rp = new RequestParams();
		rp.addHeader("cookie", "sid=" + b);
		rp.addBodyParameter("avatar", pic);
		rp.addBodyParameter("image0", pic);
		// No callback is given, so the answer is not seen here; the next line waits for the upload
		// to appear in profile/my instead.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, NetManager.BASE_URL + "profile/edit", rp, null);
		waitFor(() -> !me(b).getJSONArray("image").getString(0).isEmpty());
		return b;
	}

	private static UserInfoActivity open(HomePageActivity home) throws Exception {
		Intent i = started(home, UserInfoActivity.class);
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
		settle();
		return u;
	}

	private static boolean shown(UserInfoActivity u, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return u.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int dot(LinearLayout dots, int i) {
		// The Robolectric shadow tells which drawable resource the dot's image was loaded from.
		return Shadows.shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void profilePagerTextYotaAndDirectChat() throws Exception {
		String b = profiledUser("infoB"), a = user("infoA", "1");
		String eb = addEvent(b, "徒步");
		onlyNew(a, uid(b));
		HomePageActivity home = home(a);

		// from the date card
		home.findViewById(R.id.layoutMatchDate).performClick();
		SwipeFlingAdapterView dates = tab(home, "mFragmentDate").findViewById(R.id.fling_date);
		waitFor(() -> dates.getChildCount() == 1);
		touch(dates, 0);
		UserInfoActivity u = open(home);
		assertEquals(me(b).getString("nickname"), text(u.findViewById(android.R.id.content), R.id.txt_title_title));
		// The avatar and image0 uploaded by profiledUser make two pages, with one dot for each.
		assertEquals(2, ((ViewPager) u.findViewById(R.id.viewpager_user_avatar)).getAdapter().getCount());
		LinearLayout dots = u.findViewById(R.id.layout_user_avatar_index);
		assertEquals(2, dots.getChildCount());
		((ViewPager) u.findViewById(R.id.viewpager_user_avatar)).setCurrentItem(1);
		// After moving to page 1, that dot has the selected image and dot 0 has the other one.
		assertEquals(R.drawable.user_xiaoyuandian, dot(dots, 1));
		assertEquals(R.drawable.user_xiaoyuandian_other, dot(dots, 0));
		// The origin line holds the district and province found from the location that was sent,
		// not the from value given to profile/edit.
		assertEquals("我身高170cm,体重50kg\n来自于福田区广东省\n就读深大\n工作于腾讯\n爱旅行", text(u.findViewById(android.R.id.content), R.id.txt_user_info_desc));
		assertTrue(shown(u, R.id.layout_user_yota_yixia) && shown(u, R.id.layout_user_message));
		assertFalse(shown(u, R.id.layout_user_yotaed) || shown(u, R.id.layout_user_zhijieliaotian));

		// Yota: profile/yota, the buttons redraw; B sees A as one who yota'd them
		u.findViewById(R.id.layout_user_yota_yixia).performClick();
		// The yota request answers asynchronously, so the button swap is waited for before the
		// server is asked.
		waitFor(() -> shown(u, R.id.layout_user_yotaed));
		assertFalse(shown(u, R.id.layout_user_yota_yixia));
		assertEquals(1, yotaStatus(b, uid(a)));

		// direct chat with no chances: the dialog, and its right button opens the "more chances" page
		u.findViewById(R.id.layout_user_message).performClick();
		// A has no direct-chat chances yet, so the message button opens a dialog saying so; its
		// right button closes the dialog and opens WebViewActivity.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的聊天机会已使用完", text(d.findViewById(android.R.id.content), R.id.txt_dialog_yota_content));
		d.findViewById(R.id.btn_dialog_yota_right).performClick();
		assertFalse(d.isShowing());
		started(u, WebViewActivity.class);

		// from the activity card: Yota → event/yota; with one chance (set here) → ChatActivity and event/fyota
		home.findViewById(R.id.layoutMatchActivity).performClick();
		SwipeFlingAdapterView acts = tab(home, "mFragmentActivity").findViewById(R.id.fling_active);
		waitFor(() -> acts.getChildCount() == 1);
		setOnServer(a, "forceYota", 1);
		// forceYota only changes the server, so profile/my is loaded again to give the app its one
		// chance.
		logIn(a); // the own profile (profile/my) loaded again, as at the next login
		touch(acts, 0);
		UserInfoActivity v = open(home);
		assertEquals(eb, PersonManager.getInstances().getOtherPerson().activeId);
		v.findViewById(R.id.layout_user_yota_yixia).performClick();
		waitFor(() -> shown(v, R.id.layout_user_yotaed));
		// Requests are listed first, so A's request for eb is B's first entry.
		JSONObject request = api(b, "event/search").getJSONArray("data").getJSONObject(0); // requests come first
		assertEquals(uid(a), request.getJSONObject("user").getString("uid"));
		v.findViewById(R.id.layout_user_message).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("您还有1机会直接聊天，是否使用？", text(d.findViewById(android.R.id.content), R.id.txt_dialog_yota_content));
		d.findViewById(R.id.btn_dialog_yota_right).performClick();
		Intent chat = started(v, ChatActivity.class);
		assertEquals(me(b).getString("username"), chat.getStringExtra("userId"));
		// Using the chance lowers force_yota_count to 0, both on the server and in the app's own
		// profile.
		waitFor(() -> me(a).getInt("force_yota_count") == 0);
		assertEquals(0, PersonManager.getInstances().getPersonInfo().force_yota_count);
	}

	@Test
	public void reportAndBlockFromThePlusDialog() throws Exception {
		String b = user("blkB", "2"), a = user("blkA", "1");
		String e = addEvent(b, "骑行");
		onlyNew(a, uid(b));
		api(a, "event/yota", "eid", e);
		// After B accepts, A's yota_status is 3, and only the direct chat button shows.
		api(b, "event/yota", "uid", uid(a), "eid", e); // B accepts: yota_status 3 for A
		HomePageActivity home = home(a);
		SwipeFlingAdapterView acts = tab(home, "mFragmentActivity").findViewById(R.id.fling_active);
		waitFor(() -> acts.getChildCount() == 1);
		touch(acts, 0);
		UserInfoActivity u = open(home);
		assertTrue(shown(u, R.id.layout_user_zhijieliaotian));
		assertFalse(shown(u, R.id.layout_user_yota_yixia) || shown(u, R.id.layout_user_yotaed)
				|| shown(u, R.id.layout_user_message));
		u.findViewById(R.id.layout_user_zhijieliaotian).performClick();
		assertEquals(me(b).getString("username"), started(u, ChatActivity.class).getStringExtra("userId"));

		// Entry 0 of the plus dialog reports and entry 1 blocks; each one closes the dialog when
		// done.
		u.findViewById(R.id.img_title_user_right).performClick();
		YotaPlusDialog plus = (YotaPlusDialog) ShadowDialog.getLatestDialog();
		plus.getContentGroup().getChildAt(0).performClick();
		waitFor(() -> !plus.isShowing());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		u.findViewById(R.id.img_title_user_right).performClick();
		YotaPlusDialog plus2 = (YotaPlusDialog) ShadowDialog.getLatestDialog();
		plus2.getContentGroup().getChildAt(1).performClick();
		waitFor(() -> !plus2.isShowing());
		String bName = me(b).getString("username");
		// Blocking saves B's username with "delete" appended as true in preferences, and from then
		// on A's searches return nothing.
		assertTrue(PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getBoolean(bName + "delete", false));
		assertEquals(0, api(a, "event/search").getJSONArray("data").length());
		assertEquals(0, api(a, "profile/search").getJSONArray("data").length());
	}
}
