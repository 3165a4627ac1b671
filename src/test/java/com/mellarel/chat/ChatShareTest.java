/*
 * Drives whole screens against the API server through Robolectric: web pages and the share screen,
 * the chat list and a conversation through the chat library's client, the connection error bar and
 * conflict dialog, and pushed activities that arrive as chat messages and go into the card stack.
 * Each test creates its own users with newUser and logs in with chatLogin before any home screen
 * is built. settle and waitFor run the main looper while replies arrive on other threads.
 */
package com.mellarel.chat;

import static com.mellarel.mine.MineProfileTest.loadAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.mellarel.AppTestBase;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.activity.LoginActivity;
import com.mellarel.activity.ShareActivity;
import com.mellarel.activity.WebViewActivity;
import com.mellarel.chat.applib.controller.HXSDKHelper;
import com.mellarel.chat.chatuidemo.activity.ChatActivity;
import com.mellarel.dao.PushDB;
import com.mellarel.mine.MineProfileTest;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.parser.ActivityParser;
import com.mellarel.util.PreferencesManager;
import com.mellarel.view.flingswipe.SwipeFlingAdapterView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** Web pages and share, chat, and the pushed activity. */
public class ChatShareTest extends AppTestBase {

	/**
	 * Username of the session's user; chat conversations and incoming messages are addressed by
	 * it.
	 */
	private static String nick(String sid) throws Exception {
		return api(sid, "profile/my").getJSONObject("data").getString("username");
	}

	/** The app's session and chat login for that user, as LoginActivity leaves them. */
	private static String chatLogin(String sid) throws Exception {
		// Loads this user's profile into PersonManager, where the username below is read from.
		loadAs(sid);
		final String user = PersonManager.getInstances().getPersonInfo().username;
		// The account is created before login so that a freshly registered user can log in to
		// chat.
		EMChatManager.getInstance().createAccountOnServer(user, "pw123456");
		final AtomicBoolean done = new AtomicBoolean();
		// Login is asynchronous. waitFor turns the main looper until onSuccess sets the flag, and
		// onError leaves it unset, so a failure ends in waitFor's ten-second timeout.
		EMChatManager.getInstance().login(user, "pw123456", new EMCallBack() {
			public void onSuccess() {
				done.set(true);
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitFor(done::get);
		// Puts the credentials on the application object, where a real login leaves them.
		YotaApplication.getInstance().setUserName(user);
		YotaApplication.getInstance().setPassword("pw123456");
		return user;
	}

	@Test
	public void webPagesAndShare() throws Exception {
		String sid = newUser("web", "1", "pw123456");
		// The first page's URL carries the sid from preferences, so the sid is saved before any
		// activity starts.
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveString("KEY_SID", sid);
		String[] urls = { "http://api.portal.example//wallet.php?sid=" + sid,
				"http://api.portal.example//help.php?c=wenti", "http://www.hudongba.mobi/party/r3bg" };
		WebViewActivity web = null;
		// Types 0, 1 and 2 each load the URL at the same index, and the last activity is kept for
		// the checks below.
		for (int type = 0; type < 3; type++) {
			web = Robolectric.buildActivity(WebViewActivity.class,
					new Intent().putExtra(WebViewActivity.KEY_TYPE, type)).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(urls[type], shadowOf((WebView) web.findViewById(R.id.webview_activity)).getLastLoadedUrl());
		}
		// the page's pictures load once the page itself has
		WebView view = (WebView) web.findViewById(R.id.webview_activity);
		// Images stay blocked until onPageFinished runs; the test calls it directly because no
		// page actually loads here.
		assertTrue(view.getSettings().getBlockNetworkImage());
		shadowOf(view).getWebViewClient().onPageFinished(view, urls[2]);
		assertFalse(view.getSettings().getBlockNetworkImage());
		// the page's script calls Yota.share(text, title, desc, pic, link)
		WebViewActivity.JSInterface js = (WebViewActivity.JSInterface) shadowOf(
				(WebView) web.findViewById(R.id.webview_activity)).getJavascriptInterface("Yota");
		// The text sent out is the first argument and the link joined by a space, and the subject
		// is the second argument.
		js.share("来Yota", "Yota约会", "描述", "", "http://yota.example/s/1");
		Intent shareIntent = nextStarted(web);
		assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());

		// Every target should end the same way: an intent wrapped with the subject and text, a
		// success toast, and the activity finishing.
		int[] targets = { R.id.layout_share_wx_friend_cricle, R.id.layout_share_wx, R.id.layout_share_qq,
				R.id.layout_share_qq_zone, R.id.layout_share_sina_weibo };
		for (int target : targets) {
			// A new activity is built for each target because every click finishes the one it was
			// made on.
			ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
			share.findViewById(target).performClick();
			Intent sent = nextStarted(share).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("Yota约会", sent.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("来Yota http://yota.example/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			assertTrue(share.isFinishing());
		}
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
		share.findViewById(R.id.btn_share_cancel).performClick();
		assertTrue(share.isFinishing());
		// Cancel finishes the activity without starting anything.
		assertEquals(null, nextStarted(share));
	}

	@Test
	public void chatListSendReceiveAndConnection() throws Exception {
		// The peer gets a nickname different from its username, so the list row can be checked
		// against the edited profile.
		String peerSid = newUser("peer", "2", "pw123456");
		String peer = nick(peerSid);
		api(peerSid, "profile/edit", "nickname", "小美" + peer.length());
		MineProfileTest.uploadAvatar(peerSid);
		// A second sender whose messages the app is expected to hide.
		String blocked = nick(newUser("blk", "2", "pw123456"));
		chatLogin(newUser("chat", "1", "pw123456"));
		// blocked in UserInfoActivity earlier
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean(blocked + "delete", true);

		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = c.get();
		// Lets the home screen's start-up requests get their replies before the message tab is
		// opened.
		settle();
		home.findViewById(R.id.layout_home_message).performClick();
		final ListView list = (ListView) home.findViewById(R.id.list_chat_history);
		// the other side writes while the list is showing
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceivedTextMessage(blocked, "在吗"));
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceivedTextMessage(peer, "你好"));
		// Waits until the only row shows the peer's edited nickname and a decoded avatar, both of
		// which need replies from the server; the blocked sender must not add a row.
		waitFor(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)
				.findViewById(R.id.txt_chat_history_name)).getText().toString().equals("小美" + peer.length())
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.img_chat_history_avatar))
						.getDrawable() instanceof BitmapDrawable);
		TextView badge = (TextView) home.findViewById(R.id.img_message_red);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// One unread message is expected, since the blocked sender's message is not counted.
		assertEquals("1", badge.getText().toString());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification carries the message text in the standard text extra.
		assertEquals("你好", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));

		// open the conversation, read it and answer
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chatIntent = nextStarted(home);
		// The conversation is opened by the peer's username, not by the nickname shown in the
		// list.
		assertEquals(peer, chatIntent.getStringExtra("userId"));
		// Home is paused and stopped as if covered by the conversation, so its restart later
		// refreshes the badge.
		c.pause().stop();
		ActivityController<ChatActivity> cc = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
		ChatActivity chat = cc.get();
		((EditText) chat.findViewById(R.id.edit_chat_content)).setText("你好呀");
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.list_chat_message);
		shadowOf(messages).populateItems();
		// Two messages are expected: the received greeting, then the sent reply at index 1.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("你好呀", ((EMMessage) messages.getAdapter().getItem(1)).getBody().getMessage());
		assertEquals(EMMessage.Direct.SEND, ((EMMessage) messages.getAdapter().getItem(1)).direct);
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceivedTextMessage(peer, "吃饭吗"));
		// A message that arrives while the conversation is open appears in the adapter at once.
		assertEquals(3, messages.getAdapter().getCount());
		cc.pause().stop().destroy();
		// Coming back to home after the conversation was read should hide the badge.
		c.restart().resume();
		settle();
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// the connection: a plain disconnect shows the bar; -1014 the conflict dialog and the way out
		TextView errorText = (TextView) home.findViewById(R.id.txt_chat_error_msg);
		EMChatManager.getInstance().disconnect(-1003);
		settle();
		// With a network present, the disconnect shows the bar with the server message.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_chat_error_item).getVisibility());
		assertEquals(home.getString(R.string.Less_than_chat_server_connection), errorText.getText().toString());
		// Once the active network is removed, the same disconnect shows the no-network message
		// instead.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		EMChatManager.getInstance().disconnect(-1003);
		settle();
		assertEquals(home.getString(R.string.the_current_network), errorText.getText().toString());
		EMChatManager.getInstance().disconnect(-1014);
		settle();
		AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.connect_conflict), shadowOf(conflict).getMessage().toString());
		// The conflict logs the chat helper out before the user answers the dialog.
		assertFalse(HXSDKHelper.getInstance().isLogined());
		conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog finishes home and starts LoginActivity.
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		c.pause().stop().destroy();
	}

	@Test
	public void pushedActivityShowsFirst() throws Exception {
		// Another user's ordinary activity makes sure the card stack has content before any push
		// arrives.
		String other = newUser("pub", "2", "pw123456");
		api(other, "event/add", "topic", "看电影", "desc", "一起", "place", "南山", "time", "1900000000");
		chatLogin(newUser("push", "1", "pw123456"));
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = c.get();
		final SwipeFlingAdapterView fling = (SwipeFlingAdapterView) home.findViewById(R.id.fling_active);
		// Waits until the stack's adapter holds the activities fetched from the server.
		waitFor(() -> fling.getAdapter() != null && fling.getAdapter().getCount() > 0);
		JSONObject push = new JSONObject().put("type", "active").put("content", new JSONObject()
				.put("id", "9001").put("topic", "推送的活动").put("time", "1900000000").put("place", "福田")
				.put("desc", "快来").put("status", 0)
				.put("user", new JSONObject().put("nickname", "阿强").put("username", "aqiang").put("uid", "1")));
		// A push comes as a chat text from the sender "yota" with a JSON body of type active, and
		// it is expected in PushDB as soon as it is received.
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceivedTextMessage("yota", push.toString()));
		assertEquals("推送的活动", PushDB.getInstance().getAllActive().get(0).getTopic());
		// 300 ms of looper time lets the stack refresh, after which the pushed activity is
		// expected at position 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ActivityParser.Active first = (ActivityParser.Active) fling.getAdapter().getItem(0);
		assertEquals("推送的活动", first.topic);
		assertEquals("9001", first.id);

		// a second push: each pushed activity shows once, the newer on top
		push.getJSONObject("content").put("id", "9002");
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceivedTextMessage("yota", push.toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		StringBuilder pushed = new StringBuilder();
		for (int i = 0; i < fling.getAdapter().getCount(); i++) {
			ActivityParser.Active card = (ActivityParser.Active) fling.getAdapter().getItem(i);
			// Cards with yotaStatus 5 are taken to be the pushed ones, and listing their ids in
			// order checks both that there are no duplicates and that the newest comes first.
			pushed.append(card.yotaStatus == 5 ? card.id + " " : "");
		}
		assertEquals("9002 9001 ", pushed.toString());

		// pushes without their user or without their content are kept as far as they go
		push.getJSONObject("content").put("id", "9003").remove("user");
		// This push has content but no user.
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceivedTextMessage("yota", push.toString()));
		// This push has no content at all.
		EMChatManager.getInstance().receiveMessage(EMMessage.createReceivedTextMessage("yota", "{\"type\":\"active\"}"));
		// Both partial pushes are still stored, which with the two complete ones makes four
		// records.
		assertEquals(4, PushDB.getInstance().getAllActive().size());
		c.pause().stop().destroy();
	}
}
