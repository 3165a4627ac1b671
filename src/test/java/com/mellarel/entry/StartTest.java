/*
 * Covers where SplashActivity leads, the city file it fetches, and the WelcomeActivity guide.
 * splash builds a new splash, checks nothing starts before its delay, runs two seconds of
 * main-looper time and returns the intent it started. The route depends on state left by earlier
 * steps: the first run leads to welcome, later runs are decided by the session id and the chat
 * credentials. The welcome test clicks through all five pages, checking the button label, the
 * indicator dots and the page text.
 */
package com.mellarel.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarel.AppTestBase;
import com.mellarel.R;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.activity.LoginActivity;
import com.mellarel.activity.SplashActivity;
import com.mellarel.activity.WelcomeActivity;
import com.mellarel.chat.applib.controller.HXSDKHelper;
import com.mellarel.data.Province;
import com.mellarel.mine.PersonManager;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The splash's three ways out and the city file, the welcome guide. */
public class StartTest extends AppTestBase {

	private Intent splash() {
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(nextStarted(s));
		// Two seconds of posted main-looper work must be enough for the splash to finish and start
		// its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(s.isFinishing());
		return nextStarted(s);
	}

	@Test
	public void splashLeadsToWelcomeLoginOrHomeAndFetchesCityFile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final File city = Utils.getCityFile(app);
		// Deleting the city file makes the splash fetch it again; the wait passes once it parses
		// into at least one province.
		city.delete();
		assertEquals(WelcomeActivity.class.getName(), splash().getComponent().getClassName());
		waitFor(() -> !Province.getProvinces(Utils.readFile(city)).isEmpty());

		// later runs: no session -> login, cached profile cleared
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());

		// session and chat login -> home with the cached profile
		PreferencesManager.getInstance(app).saveString("KEY_SID", "sid-x");
		HXSDKHelper.getInstance().setHXId("cachedUser");
		HXSDKHelper.getInstance().setPassword("password1");
		// The profile is saved with a nickname and then blanked in memory, so the home route must
		// reload it from what was saved.
		PersonManager.getInstances().getPersonInfo().nickname = "缓存昵称";
		PersonManager.getInstances().getPersonInfo().save();
		PersonManager.getInstances().getPersonInfo().nickname = "";
		assertEquals(HomePageActivity.class.getName(), splash().getComponent().getClassName());
		assertEquals("缓存昵称", PersonManager.getInstances().getPersonInfo().nickname);

		// session but no chat login -> login
		HXSDKHelper.getInstance().setPassword(null);
		// Without a chat password the session alone no longer leads home.
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
	}

	private static java.util.List<String> pageTexts(ViewPager pager) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		// Only the pages the pager has laid out are children, so the checks ask whether a text is
		// among them, not at a fixed index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.txt_welcome_item)).getText().toString());
		}
		return texts;
	}

	@Test
	public void welcomeGuidePagesOnThenOpensLogin() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) w.findViewById(R.id.view_pager_welcome);
		LinearLayout dots = (LinearLayout) w.findViewById(R.id.layout_welcome_index);
		Button next = (Button) w.findViewById(R.id.btn_welcome_start);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		int[] txts = { R.string.index_1, R.string.index_2, R.string.index_3, R.string.index_4, R.string.index_5 };
		assertTrue(pageTexts(pager).contains(w.getString(txts[0])));
		String[] labels = { "下一步", "好的", "学会了", "注册！" };
		// Each click moves the pager one page: on reaching page i the button shows labels[i - 1],
		// dot i is selected and dot i - 1 unselected.
		for (int i = 1; i < 5; i++) {
			next.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(labels[i - 1], next.getText().toString());
			assertEquals(R.drawable.icon_welcome_index_select, shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.icon_welcome_index_unselect, shadowOf(((ImageView) dots.getChildAt(i - 1)).getDrawable()).getCreatedFromResId());
			assertTrue(pageTexts(pager).contains(w.getString(txts[i])));
		}
		assertNull(nextStarted(w));
		// On the last page nothing has started yet; one more click opens login and finishes the
		// guide.
		next.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(w).getComponent().getClassName());
		assertTrue(w.isFinishing());

		// A fresh guide's login button skips the pages and opens login directly.
		WelcomeActivity w2 = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		w2.findViewById(R.id.btn_welcome_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(w2).getComponent().getClassName());
	}
}
