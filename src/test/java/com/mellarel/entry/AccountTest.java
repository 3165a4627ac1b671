/*
 * Drives LoginActivity through Robolectric against the app's server to cover registering, logging
 * in, the forgotten-password mail and logging out from the home page. Each test builds the
 * activity, types into its fields with type, clicks buttons and pickers, and checks messages with
 * toast, which resets the toast record so the next check sees only a newer toast. Avatar images
 * come from writePicture or an in-memory PNG registered with the content resolver, and are fed
 * back through ShadowActivity.receiveResult. Results are checked on the device side (started
 * intents, PersonManager, chat login) and through api calls made with the session id that sid
 * reads from preferences.
 */
package com.mellarel.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mellarel.AppTestBase;
import com.mellarel.R;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.activity.LoginActivity;
import com.mellarel.chat.applib.controller.HXSDKHelper;
import com.mellarel.mine.PersonManager;
import com.mellarel.pickerview.lib.WheelView;
import com.mellarel.util.PreferencesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Register, log in, forgot password, log out. */
public class AccountTest extends AppTestBase {

	/**
	 * Reads the session id the app stores under KEY_SID; it is null if none was ever saved, and
	 * the tests expect the empty string after a refusal or a log out.
	 */
	private static String sid() {
		return PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getString("KEY_SID", null);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the latest toast equals text, then resets ShadowToast so a later call cannot
	 * pass on this same toast; a repeated message therefore needs a new toast of its own.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The picture a device's gallery, camera or crop app leaves in a file. */
	private static void writePicture(File f) throws Exception {
		// The app picks the path, and its parent directory may not exist yet; mkdirs creates it,
		// and its false result when the directory already exists is ignored.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40 by 40 ARGB bitmap written as PNG gives the app an image it can decode; its
			// pixels don't matter.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void submitPopup() {
		// Takes the most recent popup window in the application, so it must be called right after
		// the click that opened the picker and before any other popup appears.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		p.getContentView().findViewById(R.id.pw_btn_submit).performClick();
	}

	@Test
	public void registerThroughTheFormReachesHome() throws Exception {
		// The nanosecond clock modulo a million gives a suffix of up to six digits, e.g.
		// 123456789012 % 1000000 = 789012, so repeated runs against the same server rarely reuse a
		// nickname.
		String nick = "reg" + System.nanoTime() % 1000000, email = nick + "@mail.example";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_login_account, email);
		login.findViewById(R.id.btn_login_register).performClick();
		// The register button swaps in the register form; the test waits for the form's name field
		// to exist and then expects the login form to be hidden.
		waitFor(() -> login.findViewById(R.id.edit_person_name) != null);
		assertEquals(android.view.View.GONE, login.findViewById(R.id.layout_login_form).getVisibility());

		type(login, R.id.edit_person_name, nick);
		type(login, R.id.edit_person_password, "secret123");
		login.findViewById(R.id.txt_register_birthday).performClick();
		// Submitting the date picker untouched must give a birthday in 1990; that string is
		// compared with the server's copy at the end.
		submitPopup();
		String birthday = ((TextView) login.findViewById(R.id.txt_register_birthday)).getText().toString();
		assertTrue(birthday, birthday.startsWith("1990-"));
		login.findViewById(R.id.txt_sex_select).performClick();
		((WheelView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pw_wheel_options1)).setCurrentItem(1);
		// Index 1 of the sex wheel is set before submitting; the label then shows 女 and the
		// profile later reports sex 2.
		submitPopup();
		assertEquals("女", ((TextView) login.findViewById(R.id.txt_sex_select)).getText().toString());

		// avatar: gallery pick, then the crop app writes its result
		ShadowActivity sa = shadowOf(login);
		// Clicking the avatar opens a dialog with gallery and camera entries; the gallery entry
		// must start a GET_CONTENT request for a result.
		login.findViewById(R.id.img_register_avatar).performClick();
		Dialog photo = ShadowDialog.getLatestDialog();
		photo.findViewById(R.id.txt_photo_gralley).performClick();
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/" + nick);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Registering a stream for the picked content URI lets the app read PNG bytes from it as
		// if a gallery had returned them.
		shadowOf(login.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the crop writes to a file of its own, not over the picture it crops
		assertFalse(crop.intent.getData().equals(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// The test plays the crop app: it writes a PNG at the EXTRA_OUTPUT path, then delivers
		// RESULT_OK with no data intent.
		writePicture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		sa.receiveResult(crop.intent, Activity.RESULT_OK, null);

		((android.widget.CheckBox) login.findViewById(R.id.check_person_agree)).setChecked(true);
		// Drains every activity started so far, so the check after the click sees only what the
		// register button starts.
		while (sa.getNextStartedActivity() != null) {
		}
		login.findViewById(R.id.btn_login).performClick();
		// Registration finishes asynchronously; peeking leaves the intent queued for nextStarted
		// to take.
		waitFor(() -> nextStartedPeek(login) != null);
		assertEquals(HomePageActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(nick, PersonManager.getInstances().getPersonInfo().nickname);
		assertEquals(nick, EMChatManager.getInstance().getCurrentUser());
		assertTrue(HXSDKHelper.getInstance().isLogined());
		// The profile read with the stored session must match the form: sex 2 for the second wheel
		// entry, the same birthday string, and an avatar path containing /pic/.
		JSONObject me = api(sid(), "profile/my").getJSONObject("data");
		assertEquals("2", me.getString("sex"));
		assertEquals(birthday, me.getString("birthday"));
		assertTrue(me.getString("avatar").contains("/pic/"));
	}

	@Test
	public void registerChecksToastInOrderAndServerRefusalClearsSession() throws Exception {
		// Registered first through the API, so the form's final submit meets a nickname already in
		// use.
		String taken = "taken" + System.nanoTime() % 1000000;
		api(null, "register/reg", "nickname", taken, "password", "secret123", "email", taken + "@mail.example",
				"birthday", "1995-06-01", "sex", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_login_account, "new" + taken + "@mail.example");
		login.findViewById(R.id.btn_login_register).performClick();
		waitFor(() -> login.findViewById(R.id.btn_login) != null);
		android.view.View submit = login.findViewById(R.id.btn_login);
		// Submit stays disabled until a password is typed; the test then fixes one field per
		// click, so each click shows the toast for the first check that still fails, in the app's
		// fixed order.
		assertFalse(submit.isEnabled());
		type(login, R.id.edit_person_password, "secret123");
		assertTrue(submit.isEnabled());
		submit.performClick();
		toast("昵称不能为空");
		// This name has 31 characters, one past the 30 named in the toast, so the length check
		// fails.
		type(login, R.id.edit_person_name, "n234567890123456789012345678901");
		submit.performClick();
		toast("用户名为1-30个字符");
		type(login, R.id.edit_person_name, taken);
		// secret1 has 7 characters, one below the range named in the toast, while secret123 with 9
		// passes.
		type(login, R.id.edit_person_password, "secret1");
		submit.performClick();
		toast("密码长度为8-15位");
		type(login, R.id.edit_person_password, "secret123");
		submit.performClick();
		toast("请勾选用户条款及隐私条款");
		((android.widget.CheckBox) login.findViewById(R.id.check_person_agree)).setChecked(true);
		submit.performClick();
		toast("请选择性别");
		login.findViewById(R.id.txt_sex_select).performClick();
		// Submitting the sex picker untouched keeps its first entry, 男.
		submitPopup();
		assertEquals("男", ((TextView) login.findViewById(R.id.txt_sex_select)).getText().toString());
		submit.performClick();
		toast("请上传头像");

		// avatar by camera: a cancelled shot changes nothing, then the camera and the crop app write the file
		ShadowActivity sa = shadowOf(login);
		login.findViewById(R.id.img_register_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_photo_camera).performClick();
		ShadowActivity.IntentForResult shot = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// A cancelled capture must not start the crop, so no further request for a result may be
		// pending.
		sa.receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertNull(sa.getNextStartedActivityForResult());
		// The test writes the picture where the capture request asked for output and replays the
		// same request with RESULT_OK; the crop must then take that file's URI as its data.
		File out = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePicture(out);
		sa.receiveResult(shot.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(out), crop.intent.getData());
		sa.receiveResult(crop.intent, Activity.RESULT_OK, null);
		// After the crop returns RESULT_OK with no data intent, the avatar view must hold a
		// drawable.
		assertNotNull(((android.widget.ImageView) login.findViewById(R.id.img_register_avatar)).getDrawable());
		submit.performClick();
		toast("请选择生日");

		login.findViewById(R.id.txt_register_birthday).performClick();
		submitPopup();
		// A stale session id is planted so the server's refusal can be seen clearing it to the
		// empty string.
		PreferencesManager.getInstance(login).saveString("KEY_SID", "old");
		while (sa.getNextStartedActivity() != null) {
		}
		submit.performClick();
		toast("该昵称已被使用");
		// The refusal leaves the session empty and starts no activity.
		assertEquals("", sid());
		assertNull(sa.getNextStartedActivity());

		// back from the form returns to the login form
		login.findViewById(R.id.layout_title_left).performClick();
		// Running pending main-looper work lets the back click's view change land before the
		// visibility check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.layout_login_form).getVisibility());
	}

	@Test
	public void loginForgotPasswordAndLogOut() throws Exception {
		String nick = "log" + System.nanoTime() % 1000000, email = nick + "@mail.example";
		api(null, "register/reg", "nickname", nick, "password", "secret123", "email", email,
				"birthday", "1995-06-01", "sex", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// The prefixed address is not registered, so the forgot-password link must report that;
		// the real address then gets the sent-mail toast.
		type(login, R.id.edit_login_account, "nobody" + email);
		login.findViewById(R.id.txt_login_forget).performClick();
		toast("该邮箱尚未注册");
		type(login, R.id.edit_login_account, email);
		login.findViewById(R.id.txt_login_forget).performClick();
		toast("重置密码的邮件已发送，请查收");

		type(login, R.id.edit_login_password, "wrongpass1");
		login.findViewById(R.id.btn_login_login).performClick();
		toast("用户名或密码错误");
		// A wrong password leaves no session and starts nothing.
		assertEquals("", sid());
		assertNull(nextStarted(login));

		// the server takes the pair but the chat login fails: the toast, no home page
		type(login, R.id.edit_login_password, "secret123");
		login.findViewById(R.id.btn_login_login).performClick();
		toast("用户名或密码错误");
		assertNull(nextStarted(login));

		// Creating the chat account lets the same credentials pass both the server and the chat
		// login, so this click reaches home.
		EMChatManager.getInstance().createAccountOnServer(nick, "secret123");
		login.findViewById(R.id.btn_login_login).performClick();
		waitFor(() -> nextStartedPeek(login) != null);
		Intent home = nextStarted(login);
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(nick, PersonManager.getInstances().getPersonInfo().nickname);
		assertEquals(nick, EMChatManager.getInstance().getCurrentUser());
		String sid = sid();
		// An ec of 0 from profile/my shows the saved session is accepted by the server.
		assertEquals(0, api(sid, "profile/my").getInt("ec"));

		// log out from the mine tab
		HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
		settle();
		page.findViewById(R.id.layout_home_mine).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(nick, ((TextView) page.findViewById(R.id.mine_name_tv)).getText().toString());
		page.findViewById(R.id.btn_mine_log_out).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertTrue(page.isFinishing());
		// Logging out empties the session and the persion preferences file; the server stops
		// accepting the old session, which the last line waits for because that may not happen at
		// once.
		assertEquals("", sid());
		assertTrue(page.getSharedPreferences("persion", Context.MODE_PRIVATE).getAll().isEmpty());
		waitFor(() -> api(sid, "profile/my").getInt("ec") != 0);
	}

	/**
	 * Peeks instead of taking, so waitFor can test the queue repeatedly without consuming the
	 * intent.
	 */
	private static Intent nextStartedPeek(Activity a) {
		return shadowOf(a).peekNextStartedActivity();
	}
}
