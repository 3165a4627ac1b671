package com.mellarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.chat.chatuidemo.db.UserDao;
import com.mellarel.chat.chatuidemo.domain.User;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.fragment.container.FragmentContainer;
import com.mellarel.fragment.login.RegisterFragment;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.LoginParser;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页：登录、注册(先验证邮箱，再在本页显示RegisterFragment)、忘记密码
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {

    private View mLayoutForm;// 登录表单
    private EditText mEditAccount;// 邮箱或用户名
    private EditText mEditPassword;// 密码
    private FragmentContainer mFragmentContainer;// 注册页面的容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        mLayoutForm = findViewById(R.id.layout_login_form);
        mEditAccount = (EditText) findViewById(R.id.edit_login_account);
        mEditPassword = (EditText) findViewById(R.id.edit_login_password);
        findViewById(R.id.btn_login_login).setOnClickListener(this);
        findViewById(R.id.btn_login_register).setOnClickListener(this);
        findViewById(R.id.txt_login_forget).setOnClickListener(this);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        mFragmentContainer = (FragmentContainer) findViewById(R.id.layout_login_fragment_container);
        mFragmentContainer.init(fragmentManager);
        // 注册页面显示时隐藏登录表单，返回后再显示
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mLayoutForm.setVisibility(fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_login:
                doLogin();
                break;
            case R.id.btn_login_register:
                doAuthEmail();
                break;
            case R.id.txt_login_forget:
                doFindPassword();
                break;
        }
    }

    /**
     * 登录：login/login 保存sid(LoginParser)，再获取个人信息，再登录环信
     */
    private void doLogin() {
        final String account = mEditAccount.getText().toString().trim();
        final String password = mEditPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast("请输入邮箱或用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Utils.showToast("密码不能为空");
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(this);
        HttpHandler handler = NetManager.doLogin(account, password, new JSONObjectRequestCallBack<LoginParser>(
                new LoginParser()) {
            @Override
            public void onFinish(int retCode, String retMsg, LoginParser parser) {
                dialog.dismiss();
                if (retCode == 0) {
                    getPerson(password);
                } else {
                    PreferencesManager.getInstance(YotaApplication.getContext()).saveString("KEY_SID", "");
                    PersonManager.getInstances().getPersonInfo().clear();
                    Utils.showToast(retMsg);
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                Utils.showToast(msg);
            }
        });
        dialog.setHttpHandler(handler);
        dialog.show();
    }

    /**
     * 获取个人信息
     */
    private void getPerson(final String password) {
        final LoadingDialog dialog = new LoadingDialog(this);
        HttpHandler handler = NetManager.doGetPersonInfo(new JSONObjectRequestCallBack<PersionInfoParser>(
                new PersionInfoParser()) {
            @Override
            public void onFinish(int retCode, String retMsg, PersionInfoParser parser) {
                dialog.dismiss();
                if (retCode == 0) {
                    loginHuanXin(parser.personInfo.username, password);
                } else {
                    PreferencesManager.getInstance(YotaApplication.getContext()).saveString("KEY_SID", "");
                    PersonManager.getInstances().getPersonInfo().clear();
                    Utils.showToast(retMsg);
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                Utils.showToast(msg);
            }
        });
        dialog.setHttpHandler(handler);
        dialog.show();
    }

    /**
     * 登陆环信(与RegisterFragment相同)
     */
    private void loginHuanXin(final String userName, final String psw) {
        final LoadingDialog dialog = new LoadingDialog(this);
        EMChatManager.getInstance().login(userName, psw, new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        YotaApplication.getInstance().setUserName(userName);
                        YotaApplication.getInstance().setPassword(psw);

                        try {
                            // 加载所有本地群和会话，并获取好友list
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();
                            processContactsAndGroups();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 更新当前用户的nickname
                        EMChatManager.getInstance().updateCurrentUserNick(YotaApplication.currentUserNick.trim());
                        dialog.dismiss();
                        startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Utils.showToast(message);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 好友list存入内存和db，再获取黑名单和群聊(与RegisterFragment相同)
     */
    private void processContactsAndGroups() throws EaseMobException {
        List<String> usernames = EMContactManager.getInstance().getContactUserNames();
        Map<String, User> userlist = new HashMap<String, User>();
        for (String username : usernames) {
            User user = new User();
            user.setUsername(username);
            setUserHearder(username, user);
            userlist.put(username, user);
        }
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        newFriends.setNick(getString(R.string.Application_and_notify));
        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        groupUser.setUsername("item_groups");
        groupUser.setNick(getString(R.string.group_chat));
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);
        // 添加"聊天室"
        User chatRoomItem = new User();
        chatRoomItem.setUsername("item_chatroom");
        chatRoomItem.setNick(getString(R.string.chat_room));
        chatRoomItem.setHeader("");
        userlist.put("item_chatroom", chatRoomItem);

        // 存入内存
        YotaApplication.getInstance().setContactList(userlist);
        // 存入db
        new UserDao(this).saveContactList(new ArrayList<User>(userlist.values()));

        // 获取黑名单列表
        List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
        EMContactManager.getInstance().saveBlackList(blackList);

        // 获取群聊列表
        EMGroupManager.getInstance().getGroupsFromServer();
    }

    /**
     * 好友的首字母(与RegisterFragment相同)
     */
    private void setUserHearder(String username, User user) {
        String headerName = TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
        if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    /**
     * 注册：先验证邮箱，通过后显示注册页面
     */
    private void doAuthEmail() {
        final String email = mEditAccount.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Utils.showToast("请输入邮箱");
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(this);
        HttpHandler handler = NetManager.doAuthEmail(email, new JSONObjectRequestCallBack<SimpParser>(
                new SimpParser()) {
            @Override
            public void onFinish(int retCode, String retMsg, SimpParser parser) {
                dialog.dismiss();
                if (retCode == 0) {
                    mFragmentContainer.addFragment(RegisterFragment.newInstance(email, null), "register");
                } else {
                    Utils.showToast(retMsg);
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                Utils.showToast(msg);
            }
        });
        dialog.setHttpHandler(handler);
        dialog.show();
    }

    /**
     * 忘记密码
     */
    private void doFindPassword() {
        String email = mEditAccount.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Utils.showToast("请输入邮箱");
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(this);
        HttpHandler handler = NetManager.doFindPassword(email, new JSONObjectRequestCallBack<SimpParser>(
                new SimpParser()) {
            @Override
            public void onFinish(int retCode, String retMsg, SimpParser parser) {
                dialog.dismiss();
                Utils.showToast(retMsg);
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                Utils.showToast(msg);
            }
        });
        dialog.setHttpHandler(handler);
        dialog.show();
    }
}
