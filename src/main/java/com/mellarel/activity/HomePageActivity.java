/*
 * Hosts three bottom tabs (the match container, the chat history list and the personal page) as
 * fragments added once to one container and switched by hiding all and showing one, so each keeps
 * its state. It also ties the screen to the chat SDK. A connection listener lives from onCreate to
 * onDestroy and drives either the chat list's error row or a forced-logout dialog. The message
 * event listener is registered only between onResume and onStop and routes each message either to
 * the push-active store or to the chat list. On start it checks for an app update at most once a
 * day and offers a download.
 */
package com.mellarel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.chat.applib.controller.HXSDKHelper;
import com.mellarel.chat.chatuidemo.DemoHXSDKHelper;
import com.mellarel.chat.chatuidemo.activity.ChatAllHistoryFragment;
import com.mellarel.dao.PushDB;
import com.mellarel.dialog.YotaDialog;
import com.mellarel.fragment.container.FragmentContainer;
import com.mellarel.fragment.home.MineFragment;
import com.mellarel.match.fragment.MatchContainerFragment;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.UpdateParser;
import com.mellarel.util.DownloadUtil;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class HomePageActivity extends FragmentActivity implements
        View.OnClickListener, EMEventListener {
    private FragmentContainer mFragmentContainer;
    private FragmentManager mFragmentManager;

    private FrameLayout mLayoutFragment;

    private LinearLayout mLayoutBottom;
    private LinearLayout mLayoutMain;
    private RelativeLayout mLayoutMessage;
    private LinearLayout mLayoutMine;

    private RadioButton mRadioMain;
    private RadioButton mRadioMessage;
    private RadioButton mRadioMine;
    private TextView mTxtUnreadCount;

    /**
     * Assigned only in initViews, so once onCreate has run, later callbacks can rely on all three
     * being set.
     */
    private MatchContainerFragment home1Fragment;
    private ChatAllHistoryFragment chatAllHistoryFragment;
    private MineFragment mineFragment;
    /**
     * Time in ms of the last back press that showed the exit toast; 0 means no such press yet.
     */
    private long lastBackTime = 0;
    /**
     * Kept as one final instance so onDestroy removes exactly the listener that init added.
     */
    private final MyConnectionListener connectionListener = new MyConnectionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews adds the three tabs anew, so the fragments saved with an earlier instance are
        // not restored beside them.
        super.onCreate(null);
        setContentView(R.layout.activity_home_page);
        // initViews must run before init, because the connection listener registered in init
        // writes into chatAllHistoryFragment, which initViews creates.
        initViews();
        init();
        // 检测更新
        checkUpdateVersion();
        // 获取当前位置
        Utils.getLocation(getApplicationContext());
        //提示消息的根据界面，查看gps是否开启
        Utils.checkGps(this);

    }

    private void init() {
        // 注册一个监听连接状态的listener
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        // 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
        // 注意，应该在HomePageActivity的onCreate中调用
        EMChat.getInstance().setAppInited();
    }

    private void initViews() {
        mFragmentContainer = (FragmentContainer) findViewById(R.id.layout_home_fragment_container);
        mFragmentManager = getSupportFragmentManager();
        mFragmentContainer.init(mFragmentManager);

        mLayoutFragment = (FrameLayout) findViewById(R.id.layout_home);

        mLayoutBottom = (LinearLayout) findViewById(R.id.layout_home_bottom);
        mLayoutMain = (LinearLayout) findViewById(R.id.layout_home_main);
        mLayoutMain.setOnClickListener(this);
        mLayoutMessage = (RelativeLayout) findViewById(R.id.layout_home_message);
        mLayoutMessage.setOnClickListener(this);
        mLayoutMine = (LinearLayout) findViewById(R.id.layout_home_mine);
        mLayoutMine.setOnClickListener(this);

        mRadioMain = (RadioButton) findViewById(R.id.radio_home_main);
        mRadioMessage = (RadioButton) findViewById(R.id.radio_home_message);
        mRadioMine = (RadioButton) findViewById(R.id.radio_home_mine);
        mTxtUnreadCount = (TextView) findViewById(R.id.img_message_red);

        home1Fragment = new MatchContainerFragment();
        chatAllHistoryFragment = new ChatAllHistoryFragment();
        mineFragment = MineFragment.newInstance(null, null);
        // All three tabs go into the same container in one transaction, and selectRadio then hides
        // two of them, so switching tabs never recreates a fragment.
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mTransaction.add(R.id.layout_home, home1Fragment);
        mTransaction.add(R.id.layout_home, chatAllHistoryFragment);
        mTransaction.add(R.id.layout_home, mineFragment);
        mTransaction.commit();
        // Starts on the match tab, which also leaves its radio as the only one checked.
        selectRadio(R.id.layout_home_main);
    }

    @Override
    public void onBackPressed() {
        // Back first closes whatever the match tab has open: the publish panel if it is visible,
        // otherwise the create view. Only when neither is showing does it consider leaving the
        // app.
        if (!home1Fragment.getMatchFragment().mPublishFragment.isHidden()) {
            home1Fragment.getMatchFragment().closePublish();
        } else if (home1Fragment.isShowCreate()) {
            home1Fragment.getmFragmentCreate().backPer();
        } else {
            int count = mFragmentManager.getBackStackEntryCount();
            // With more than one back-stack entry, the press is consumed here with no action.
            if (count == 1 || count == 0) {
                // Double-press exit: a press at 5000 ms sets lastBackTime and shows the toast, and
                // a second press at 5600 ms (gap under 1000) finishes. A second press at 6200 ms
                // would instead toast again and restart the window.
                if (lastBackTime == 0
                        || System.currentTimeMillis() - lastBackTime >= 1000) {
                    lastBackTime = System.currentTimeMillis();
                    Utils.showToast("再按一次退出YOTA");
                } else {
                    finish();
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked layout's id is itself the tab key that selectRadio switches on, so all three
        // cases forward it unchanged.
        switch (v.getId()) {
            case R.id.layout_home_main:
                selectRadio(v.getId());
                break;
            case R.id.layout_home_message:
                selectRadio(v.getId());
                break;
            case R.id.layout_home_mine:
                selectRadio(v.getId());
                break;
        }
    }

    private void selectRadio(int id) {
        // Clears every radio and hides every fragment first, so exactly one tab ends up checked
        // and visible whichever was shown before. Callers pass only the three tab layout ids.
        mRadioMain.setChecked(false);
        mRadioMessage.setChecked(false);
        mRadioMine.setChecked(false);
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mTransaction.hide(home1Fragment);
        mTransaction.hide(chatAllHistoryFragment);
        mTransaction.hide(mineFragment);
        Fragment fragment = null;
        switch (id) {
            case R.id.layout_home_main:
                mRadioMain.setChecked(true);
                fragment = home1Fragment;
                break;
            case R.id.layout_home_message:
                mRadioMessage.setChecked(true);
                fragment = chatAllHistoryFragment;

                break;
            case R.id.layout_home_mine:
                mRadioMine.setChecked(true);
                fragment = mineFragment;
                break;

        }

        mTransaction.show(fragment);
        mTransaction.commit();
    }

    /**
     * 环信事件回调
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Messages from the user name "yota" are kept apart from chat: they go to the push-active
        // store and the match tab refreshes. All other messages raise the notifier and refresh the
        // chat list.
        switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
            {
                EMMessage emMessage = (EMMessage) event.getData();
                LogUtil.d("CRL", "home page ");
                if ("yota".equals(emMessage.getUserName())) {
                    DemoHXSDKHelper.addPushActiveMessage(emMessage);
                    home1Fragment.refreshPushActive();
                } else {
                    // 提示新消息
                    HXSDKHelper.getInstance().getNotifier()
                            .onNewMsg(emMessage);

                    refreshUI();
                }
            }

            break;
            case EventOfflineMessage: {
                LogUtil.d("CRL", "home page ");
                // Offline batches store each "yota" message the same way, but no notifier is
                // raised, and the chat list is refreshed once after the loop rather than once per
                // message.
                List<EMMessage> messages = (List<EMMessage>) event.getData();
                for (EMMessage emMessage : messages
                        ) {
                    LogUtil.d("CRL", "home page ");
                    if ("yota".equals(emMessage.getUserName())) {
                        DemoHXSDKHelper.addPushActiveMessage(emMessage);
                        home1Fragment.refreshPushActive();
                    }
                }
                refreshUI();
            }
            break;


            // A change to the conversation list only refreshes the chat history tab.
            case EventConversationListChanged:
                refreshUI();
                break;

            default:
                break;
        }

    }

    /**
     * 刷新页面
     */
    private void refreshUI() {
        // The refresh is posted with runOnUiThread, so the fragment's views are touched on the
        // main thread whichever thread onEvent was called on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 刷新聊天历史页面
                if (chatAllHistoryFragment != null) {
                    chatAllHistoryFragment.refresh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        EMChatManager.getInstance().activityResumed();

        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
                .getInstance();
        // pushActivity here and popActivity in onStop bracket the same span as the event listener
        // registration below, so onEvent receives messages only from resume until the activity
        // stops.
        sdkHelper.pushActivity(this);

        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(
                this,
                new EMNotifierEvent.Event[]{
                        EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventConversationListChanged});
    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
                .getInstance();
        sdkHelper.popActivity(this);

        super.onStop();
    }

    /**
     * Set as soon as the matching dialog is requested, whereas isConflict and
     * isCurrentAccountRemoved are set only after a dialog has actually been shown.
     */
    private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;
    /**
     * Builders are cached across calls and set back to null when the user confirms.
     */
    private android.app.AlertDialog.Builder conflictBuilder;
    private android.app.AlertDialog.Builder accountRemovedBuilder;

    /**
     * 显示帐号已被移除dialog
     */
    private void showAccountRemovedDialog() {
        isAccountRemovedDialogShow = true;
        // Logout happens before the dialog and even when the activity is already finishing, so the
        // session ends whether or not the dialog can appear.
        YotaApplication.getInstance().logout(null);
        String st5 = getResources().getString(R.string.Remove_the_notification);
        if (!HomePageActivity.this.isFinishing()) {
            try {
                if (accountRemovedBuilder == null)
                    accountRemovedBuilder = new android.app.AlertDialog.Builder(
                            HomePageActivity.this);
                accountRemovedBuilder.setTitle(st5);
                accountRemovedBuilder.setMessage(R.string.em_user_remove);
                accountRemovedBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                accountRemovedBuilder = null;
                                HomePageActivity.this.finish();
                                startActivity(new Intent(
                                        HomePageActivity.this,
                                        LoginActivity.class));
                            }
                        });
                // The dialog is not cancelable, so the only way out is OK, which finishes this
                // screen and opens LoginActivity.
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                // Reached only if create().show() did not throw; any exception from building or
                // showing the dialog is swallowed and leaves the flag false.
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
            }

        }

    }

    /**
     * 显示帐号在另一设备登录dialog
     */
    private void showConflictDialog() {
        isConflictDialogShow = true;
        YotaApplication.getInstance().logout(null);
        String st = getResources().getString(R.string.Logoff_notification);
        if (!HomePageActivity.this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new android.app.AlertDialog.Builder(
                            HomePageActivity.this);
                conflictBuilder.setTitle(st);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                conflictBuilder = null;

                                // Unlike the removed-account path, confirming here also clears the
                                // stored person info before returning to login.
                                PersonManager.getInstances().getPersonInfo().clear();
                                HomePageActivity.this.finish();
                                startActivity(new Intent(HomePageActivity.this,
                                        LoginActivity.class));
                            }
                        });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                // As with the removed-account dialog, this is set only when show() completed
                // without an exception.
                isConflict = true;
            } catch (Exception e) {

            }

        }

    }

    /**
     * 连接监听listener
     */
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            HomePageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the chat list's error row once the connection is back; the change is
                    // posted to the UI thread because it touches a view.
                    chatAllHistoryFragment.errorItem.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            // Both strings are read before posting, so the runnable only has to pick one of them.
            final String st1 = getResources().getString(
                    R.string.Less_than_chat_server_connection);
            final String st2 = getResources().getString(
                    R.string.the_current_network);
            HomePageActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // These two codes lead to forced-logout dialogs; any other code shows the chat
                    // list's error row instead.
                    if (error == -1023) {
                        // 显示帐号已经被移除
                        showAccountRemovedDialog();
                    } else if (error == -1014) {
                        // 显示帐号在其他设备登录dialog
                        showConflictDialog();
                    } else {
                        chatAllHistoryFragment.errorItem.setVisibility(View.VISIBLE);
                        // With a network present, the text reports the chat server connection;
                        // without one, it reports the network itself.
                        if (NetUtils.hasNetwork(HomePageActivity.this))
                            chatAllHistoryFragment.errorText.setText(st1);
                        else
                            chatAllHistoryFragment.errorText.setText(st2);

                    }
                }
            });
        }
    }

    /**
     * Set true once the conflict dialog has been shown. It is public, unlike
     * isCurrentAccountRemoved.
     */
    public boolean isConflict = false;

    private boolean isCurrentAccountRemoved = false;

    /**
     * 显示未读消息数
     */
    public void refreshUnRead(int size) {
        // INVISIBLE rather than GONE keeps the badge's space, so the tab layout does not shift.
        // For example, 3 shows "3" and 0 hides the badge.
        if (size == 0) {
            mTxtUnreadCount.setVisibility(View.INVISIBLE);
        } else {
            mTxtUnreadCount.setVisibility(View.VISIBLE);
            mTxtUnreadCount.setText("" + size);
        }
    }

    private void checkUpdateVersion() {
        // Throttles update checks to once per 24 * 60 * 60 * 1000 = 86,400,000 ms. After a check
        // at time T, a launch at T+23h skips it and a launch at T+25h checks again.
        long lastTime = PreferencesManager.getInstance(YotaApplication.getContext()).getLong("KEY_LAST_UPDATE", 0);
        if (lastTime == 0 || System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000) {
            NetManager.doCheckVersion(new JSONObjectRequestCallBack<UpdateParser>(new UpdateParser()) {
                @Override
                public void onFinish(int retCode, String retMsg, UpdateParser parser) {
                    if (retCode == 0) {
                        // The timestamp is saved only when retCode is 0, so a failed or errored
                        // check is retried on the next launch.
                        PreferencesManager.getInstance(YotaApplication.getContext()).saveLong("KEY_LAST_UPDATE", System.currentTimeMillis());
                        // The dialog appears only when both the feature text and the link are
                        // non-empty; a successful reply without them just records the check time.
                        if (!TextUtils.isEmpty(parser.feature) && !TextUtils.isEmpty(parser.link)) {
                            showUpdate(parser.feature, parser.link);
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    private void showUpdate(String content, final String url) {
        final YotaDialog dialog = new YotaDialog(this);
        dialog.setTitle("版本更新");
        dialog.setContent(content);
        dialog.setOnClickYotaDialogListener(new YotaDialog.OnClickYotaDialogListener() {
            @Override
            public void onClickLeft() {
                dialog.dismiss();
            }

            @Override
            public void onClickRight() {
                dialog.dismiss();
                try {
                    // The cache file is named from the URL by the MD5 file-name generator, so the
                    // same link always maps to the same file under getCacheDir().
                    MD5FileNameGenerator generator = new MD5FileNameGenerator();
                    File file = new File(getCacheDir(), generator.generate(url));
                    if (!file.exists()) {
                        // Makes sure the cache directory exists before downloading into it.
                        file.getParentFile().mkdirs();
                    }
                    DownloadUtil.download(url, file.getAbsolutePath());
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        // isChangingConfigurations is true when the activity is being recreated for a
        // configuration change, so push-active entries are cleared only when it is really going
        // away.
        if (!isChangingConfigurations()) {
            PushDB db = PushDB.getInstance();
            db.removeAllActive();
        }
    }
}
