/*
 * Tests the Mine tab of HomePageActivity and the editing of my profile in PersonSettingActivity
 * against the server. loadAs saves the sid and waits for profile/my, and Done flags the end of
 * each request, whether it succeeds or fails. The edit test drives each editor in turn:
 * EditActivity through its result intent, the photo dialog through chains of gallery, camera and
 * crop requests answered by answer, and the wheel pickers in popup windows. It then saves on back
 * and reads profile/my to check what arrived. Further cases cover the save button with and without
 * a change, a save refused after logout, and browse mode.
 */
package com.mellarel.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellarel.AppTestBase;
import com.mellarel.R;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.activity.WebViewActivity;
import com.mellarel.chat.chatuidemo.activity.ChatActivity;
import com.mellarel.chat.chatuidemo.activity.ShowBigImage;
import com.mellarel.mine.activity.EditActivity;
import com.mellarel.mine.activity.PersonSettingActivity;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.BaseParser;
import com.mellarel.net.parser.GetCityParser;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.pickerview.lib.WheelView;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The Mine tab and editing my profile. */
public class MineProfileTest extends AppTestBase {

	/** A callback that only notes that the answer came. */
	public static class Done<T extends BaseParser> extends JSONObjectRequestCallBack<T> {
		/**
		 * This is volatile because the callback may write it on another thread while the wait
		 * condition reads it.
		 */
		public volatile boolean done;

		public Done(T t) {
			super(t);
		}

		@Override
		public void onFinish(int ec, String em, T t) {
			// onFinish and onError both end the wait, so the caller checks the outcome itself.
			done = true;
		}

		@Override
		public void onError(String msg) {
			done = true;
		}
	}

	/** Logs the app in as that user the way LoginActivity leaves it: sid kept, profile/my loaded. */
	public static void loadAs(String sid) throws Exception {
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveString("KEY_SID", sid);
		Done<PersionInfoParser> d = new Done<>(new PersionInfoParser());
		NetManager.doGetPersonInfo(d);
		waitFor(() -> d.done);
	}

	static File png(String name, int size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A zero-filled TYPE_INT_RGB image is all black and size pixels square, and it is written
		// as a real PNG the app can decode; reusing a name in the cache dir overwrites the earlier
		// file.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Uploads an avatar for that user as another device would. */
	public static void uploadAvatar(String sid) throws Exception {
		RequestParams rp = new RequestParams();
		rp.addHeader("cookie", "sid=" + sid);
		// This 40-pixel avatar is what the Mine tab later shows as a 40 x 40 bitmap.
		rp.addBodyParameter("avatar", png("a.png", 40));
		Done<SimpParser> d = new Done<>(new SimpParser());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, NetManager.BASE_URL + "profile/edit", rp, d);
		waitFor(() -> d.done);
	}

	@Test
	public void mineShowsOwnProfileAndOpensRows() throws Exception {
		String sid = newUser("mine", "2", "pw123456");
		// Only the first 16 characters of this signature are expected on the Mine tab.
		api(sid, "profile/edit", "signature", "喜欢摄影和徒步，周末常去爬山，也爱看电影和做饭");
		uploadAvatar(sid);
		String nick = api(sid, "profile/my").getJSONObject("data").getString("nickname");
		loadAs(sid);

		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = c.get();
		home.findViewById(R.id.layout_home_mine).performClick();
		settle();
		// getRootView gives the whole window, so the Mine fragment's views can be found from any
		// view in it.
		View mine = home.findViewById(R.id.layout_avatar).getRootView();
		assertEquals(nick, ((TextView) mine.findViewById(R.id.mine_name_tv)).getText().toString());
		// the short signature the server makes from it
		assertEquals("喜欢摄影和徒步，周末常去爬山，也", ((TextView) mine.findViewById(R.id.mine_name_textview)).getText().toString());
		final ImageView avatar = (ImageView) mine.findViewById(R.id.mine_head_pic_imageview);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
		// the loaded picture went through BitmapUtil.toRoundCorner (drawn on a cleared canvas)
		assertTrue(shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getDescription()
				.startsWith("Bitmap (40 x 40)draw color 0"));

		// Clears earlier starts, so each nextStarted below returns what the click just before it
		// started.
		shadowOf(home).clearNextStartedActivities();
		mine.findViewById(R.id.layout_avatar).performClick();
		assertEquals(PersonSettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		// The three rows open WebViewActivity with KEY_TYPE 0, 1 and 2, in this order.
		int[] rows = { R.id.txt_mine_active, R.id.txt_mine_tips_set, R.id.mine_advanced_functions_textview };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			Intent web = nextStarted(home);
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(i, web.getIntExtra("KEY_TYPE", -1));
		}
		mine.findViewById(R.id.mine_shared_programs_textview).performClick();
		Intent chat = nextStarted(home);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Yota", chat.getStringExtra("userId"));
		c.pause().stop().destroy();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The index is a zero-based position in that wheel's list.
	 */
	private static void wheel(PopupWindow w, int id, int index) {
		((WheelView) w.getContentView().findViewById(id)).setCurrentItem(index);
	}

	/** The view at that path of ids (a row, then a view in it). */
	private static TextView row(Activity a, int rowId, int viewId) {
		// Searching inside the row first finds that id within that row, because several rows share
		// child ids such as edit_set_content.
		return (TextView) a.findViewById(rowId).findViewById(viewId);
	}

	private static String text(Activity a, int rowId) {
		return row(a, rowId, R.id.txt_set_content).getText().toString();
	}

	private static int cells(Activity a) {
		return ((GridView) a.findViewById(R.id.grid_photo)).getAdapter().getCount();
	}

	/** Taps photo cell i and picks an entry of PhotoDialog. */
	private static void photo(Activity a, int i, int entry) {
		GridView grid = (GridView) a.findViewById(R.id.grid_photo);
		// getView without a convertView builds a fresh cell, so no laid-out child is needed;
		// tapping its image opens PhotoDialog, and the entry is then clicked in the latest dialog.
		View cell = grid.getAdapter().getView(i, null, grid);
		cell.findViewById(R.id.img_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	/** The other app answers a request for result, the way the user comes back to the screen. */
	private static void answer(ActivityController<PersonSettingActivity> c, Intent data) {
		// The pending request is taken rather than peeked, and the result is delivered between
		// pause and resume, as when the user comes back from another activity; passing its intent
		// lets Robolectric match the request code.
		ShadowActivity.IntentForResult req = shadowOf(c.get()).getNextStartedActivityForResult();
		c.pause();
		shadowOf(c.get()).receiveResult(req.intent, Activity.RESULT_OK, data);
		c.resume();
	}

	@Test
	public void editProfileSavesToServer() throws Exception {
		String sid = newUser("edit", "1", "pw123456");
		loadAs(sid);
		Done<GetCityParser> city = new Done<>(new GetCityParser());
		NetManager.doGetAllCity(city);
		// The city list must be fetched and saved as a file before the address picker can be built
		// from it.
		waitFor(() -> city.done && Utils.cityFileExist(RuntimeEnvironment.getApplication()));

		ActivityController<PersonSettingActivity> c = Robolectric.buildActivity(PersonSettingActivity.class).setup();
		PersonSettingActivity a = c.get();
		assertEquals("2/7", ((TextView) a.findViewById(R.id.txt_info_count)).getText().toString());

		// signature through EditActivity and back
		a.findViewById(R.id.layout_set_title).performClick();
		// The request is peeked rather than taken, so answer can take the same request after
		// EditActivity finishes.
		Intent editIntent = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(EditActivity.TYPE_TITLE, editIntent.getIntExtra(EditActivity.KEY_EDIT_TYPE, -1));
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.edit_content)).setText("喜欢旅行");
		edit.findViewById(R.id.txt_title_right).performClick();
		assertTrue(edit.isFinishing());
		answer(c, shadowOf(edit).getResultIntent());
		assertEquals("喜欢旅行", text(a, R.id.layout_set_title));
		assertEquals("喜欢旅行", ((EditText) a.findViewById(R.id.edit_set_sig)).getText().toString());

		// photos: avatar from the gallery, image0 from the camera, each cropped; the crop of a picked
		// picture writes a file of its own, and the picked one stays as it was
		File picked = png("picked.png", 30);
		// Gallery path: answering the pick with picked's uri starts a crop, request code 127, that
		// reads picked and writes to a different file.
		photo(a, 0, R.id.txt_photo_gralley);
		answer(c, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(127, crop.requestCode);
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		assertFalse(picked.equals(cropped));
		// The crop's output file is written here as a 25-pixel PNG before the crop result is
		// answered.
		ImageIO.write(new BufferedImage(25, 25, BufferedImage.TYPE_INT_RGB), "png", cropped);
		answer(c, new Intent());
		// Camera path: the capture's EXTRA_OUTPUT file gets a 20-pixel PNG; the first answer ends
		// the capture and the second ends the crop that follows it.
		photo(a, 1, R.id.txt_photo_camera);
		Intent capture = shadowOf(a).peekNextStartedActivityForResult().intent;
		File shot = new File(((Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", shot);
		answer(c, new Intent());
		answer(c, new Intent());
		photo(a, 2, R.id.txt_photo_gralley);
		answer(c, new Intent().setData(Uri.fromFile(png("third.png", 10))));
		answer(c, new Intent());
		PersionInfoParser.PersonInfo info = PersonManager.getInstances().getPersonInfo();
		// The avatar path is the crop output, while image0 keeps the shot's own path.
		assertEquals(cropped.getPath(), info.avatar);
		assertEquals(shot.getPath(), info.image0);
		// With three photos filled there are 4 cells; deleting image1 below empties it and leaves
		// 3.
		assertEquals(4, cells(a));
		photo(a, 2, R.id.txt_photo_delete);
		assertEquals("", info.image1);
		assertEquals(3, cells(a));
		// The cell 1 entry starts ShowBigImage with the shot's uri, and that screen decodes the
		// file into a bitmap.
		photo(a, 1, R.id.txt_show_big_pic);
		Intent big = nextStarted(a);
		assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
		assertEquals(Uri.fromFile(shot), big.getParcelableExtra("uri"));
		final ImageView shown = (ImageView) Robolectric.buildActivity(ShowBigImage.class, big).setup().get()
				.findViewById(R.id.img_show_big_image);
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);

		// inline text fields
		((EditText) row(a, R.id.layout_set_nick, R.id.edit_set_content)).setText("新昵称");
		((EditText) row(a, R.id.layout_set_school, R.id.edit_set_content)).setText("清华");
		((EditText) row(a, R.id.layout_set_company, R.id.edit_set_content)).setText("腾讯");

		// height/weight: 175cm / 65kg
		a.findViewById(R.id.layout_set_height).performClick();
		PopupWindow w = popup();
		// Indices 55 and 25 are the positions of 175cm and 65kg in the two wheels, as the next
		// assertion checks.
		wheel(w, R.id.pw_wheel_options1, 55);
		wheel(w, R.id.pw_wheel_options2, 25);
		w.getContentView().findViewById(R.id.pw_btn_submit).performClick();
		assertEquals("175cm/65kg", text(a, R.id.layout_set_height));
		// sex: 女
		a.findViewById(R.id.layout_set_sex).performClick();
		w = popup();
		// Index 1 picks the second sex entry, and info.sex becomes "2" at once, before any save.
		wheel(w, R.id.pw_wheel_options1, 1);
		w.getContentView().findViewById(R.id.pw_btn_submit).performClick();
		assertEquals("女", text(a, R.id.layout_set_sex));
		assertEquals("2", info.sex);
		// birthday: 1990-03-15 (years from 1910)
		a.findViewById(R.id.layout_set_birthday).performClick();
		w = popup();
		// Year index 80, counting from 1910, is 1990; month index 2 is March and day index 14 is
		// the 15th, because both are zero-based.
		wheel(w, R.id.pw_wheel_year, 80);
		wheel(w, R.id.pw_wheel_month, 2);
		wheel(w, R.id.pw_wheel_day, 14);
		w.getContentView().findViewById(R.id.pw_btn_submit).performClick();
		assertEquals("1990-03-15", text(a, R.id.layout_set_birthday));
		// address: the linked picker over the city file; the second province's second city follows
		a.findViewById(R.id.layout_set_address).performClick();
		final PopupWindow before = w;
		// The address picker shows up later, so the wait is for a showing popup other than the
		// birthday one.
		waitFor(() -> popup() != before && popup().isShowing());
		w = popup();
		wheel(w, R.id.pw_wheel_options1, 0);
		wheel(w, R.id.pw_wheel_options2, 1);
		wheel(w, R.id.pw_wheel_options3, 1);
		w.getContentView().findViewById(R.id.pw_btn_submit).performClick();
		assertEquals("广东省广州市越秀区", text(a, R.id.layout_set_address));

		// back → confirm dialog → save
		a.onBackPressed();
		// Back with changes shows a confirm dialog; its right button saves, and the activity
		// finishes once the server answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yota_right).performClick();
		waitFor(() -> a.isFinishing());
		JSONObject my = api(sid, "profile/my").getJSONObject("data");
		assertEquals("喜欢旅行", my.getString("signature"));
		assertEquals("新昵称", my.getString("nickname"));
		assertEquals("清华", my.getString("school"));
		assertEquals("腾讯", my.getString("company"));
		// The single 175cm/65kg row is stored as two fields, height and weight.
		assertEquals("175cm", my.getString("height"));
		assertEquals("65kg", my.getString("weight"));
		assertEquals("1990-03-15", my.getString("birthday"));
		assertEquals("广东省广州市越秀区", my.getString("from"));
		// Both uploaded files now have URLs on the server, and the deleted image1 is empty.
		assertTrue(my.getString("avatar").startsWith("http"));
		assertTrue(my.getJSONArray("image").getString(0).startsWith("http"));
		assertEquals("", my.getJSONArray("image").getString(1));

		// the save button: a change is sent; nothing changed closes at once without a request
		PersonSettingActivity b = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
		assertEquals("6/7", ((TextView) b.findViewById(R.id.txt_info_count)).getText().toString());
		((EditText) row(b, R.id.layout_set_school, R.id.edit_set_content)).setText("北大");
		b.findViewById(R.id.txt_title_right).performClick();
		// A change is sent, and the screen stays open until the server answers, so it is not
		// finishing yet.
		assertFalse(b.isFinishing());
		waitFor(() -> b.isFinishing());
		assertEquals("北大", api(sid, "profile/my").getJSONObject("data").getString("school"));
		PersonSettingActivity d = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
		d.findViewById(R.id.txt_title_right).performClick();
		// With nothing changed, the screen finishes at once and sends no request.
		assertTrue(d.isFinishing());
		// a refused save (session ended elsewhere) toasts the server's message and stays
		api(sid, "login/logout");
		// After logout the server refuses profile/my; its em is the text the refused save must
		// toast, and the screen stays open.
		String refused = api(sid, "profile/my").getString("em");
		PersonSettingActivity e = Robolectric.buildActivity(PersonSettingActivity.class).setup().get();
		((EditText) row(e, R.id.layout_set_company, R.id.edit_set_content)).setText("网易");
		e.findViewById(R.id.txt_title_right).performClick();
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());

		// someone else's profile in browse mode: the address row opens no picker and changes nothing, and
		// the text fields take no typing
		PersionInfoParser.PersonInfo other = new PersionInfoParser.PersonInfo();
		other.from = "北京市";
		PersonManager.getInstances().setOtherPerson(other);
		// TYPE_BROWSER shows the other person set just above instead of my own profile.
		PersonSettingActivity v = Robolectric.buildActivity(PersonSettingActivity.class, new Intent()
				.putExtra(PersonSettingActivity.KEY_TYPE, PersonSettingActivity.TYPE_BROWSER)).setup().get();
		// The reset ensures that any dialog found below could only come from the address click.
		ShadowDialog.reset();
		v.findViewById(R.id.layout_set_address).performClick();
		settle();
		// No picker opens, the other person's from value is unchanged, and the nickname field is
		// disabled.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals("北京市", other.from);
		assertFalse(row(v, R.id.layout_set_nick, R.id.edit_set_content).isEnabled());
	}
}
