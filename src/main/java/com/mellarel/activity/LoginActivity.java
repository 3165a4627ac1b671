/*
 * Runs the login screen. Login is a chain of three asynchronous steps: server login, then a
 * profile fetch, then the chat-server login. Each step starts from the previous step's success
 * callback, and only the last one opens the home page and closes this activity. Registration first
 * checks the typed email with the server, then places a registration fragment in the in-page
 * container. Forgotten password sends the email and shows the reply. Each network step creates its
 * own loading dialog, hands it the request handle, and closes it in both the finish and the error
 * callback.
 */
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
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.YotaApplication;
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
        // The container must get the support FragmentManager here, before doAuthEmail calls
        // addFragment on it.
        mFragmentContainer.init(fragmentManager);
        // 注册页面显示时隐藏登录表单，返回后再显示
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The visibility follows the live back-stack count instead of being toggled.
                // Several pushes or pops in a row still leave the form correctly shown or hidden.
                mLayoutForm.setVisibility(fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in initViews send clicks here; any other id does
        // nothing.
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
        // The account is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        final String password = mEditPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Utils.showToast("请输入邮箱或用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Utils.showToast("密码不能为空");
            return;
        }

        // The dialog is created before the request so both callbacks can close it.
        final LoadingDialog dialog = new LoadingDialog(this);
        HttpHandler handler = NetManager.doLogin(account, password, new JSONObjectRequestCallBack<LoginParser>(
                new LoginParser()) {
            @Override
            public void onFinish(int retCode, String retMsg, LoginParser parser) {
                dialog.dismiss();
                if (retCode == 0) {
                    // retCode 0 means success. The typed password is carried forward because the
                    // chat login in the last step reuses it.
                    getPerson(password);
                } else {
                    // A refused login blanks the saved session id and clears the cached profile,
                    // so no half-finished login state is left behind.
                    PreferencesManager.getInstance(YotaApplication.getContext()).saveString("KEY_SID", "");
                    PersonManager.getInstances().getPersonInfo().clear();
                    Utils.showToast(retMsg);
                }
            }

            @Override
            public void onError(String msg) {
                // A transport error only closes the dialog and shows the message. Unlike a refused
                // login, stored state is left untouched.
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
                    // The chat account name is the username from the fetched profile, not the text
                    // the user typed. A user who logged in by email still signs into chat under
                    // the username.
                    loginHuanXin(parser.personInfo.username, password);
                } else {
                    // The cleanup matches the first step, so a failure at this stage also ends
                    // with no saved session.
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
     * 登陆环信，成功后进入主页
     */
    private void loginHuanXin(final String userName, final String psw) {
        // This dialog gets no request handle; only the chat callbacks below close it.
        final LoadingDialog dialog = new LoadingDialog(this);
        EMChatManager.getInstance().login(userName, psw, new EMCallBack() {

            @Override
            public void onSuccess() {
                // runOnUiThread makes the block run on the main thread, whichever thread the SDK
                // calls back on. Starting an activity and closing the dialog need that thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The id and password are stored only after the chat login succeeds.
                        // HXSDKHelper.isLogined reads them at the next start to log in again
                        // automatically.
                        YotaApplication.getInstance().setUserName(userName);
                        YotaApplication.getInstance().setPassword(psw);

                        // 加载所有本地群和会话
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        // 更新当前用户的nickname
                        EMChatManager.getInstance().updateCurrentUserNick(YotaApplication.currentUserNick.trim());
                        dialog.dismiss();
                        startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
                        // finish removes the login screen, so Back from the home page does not
                        // return here.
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
     * 注册：先验证邮箱，通过后显示注册页面
     */
    private void doAuthEmail() {
        // The account field is reused as the email. No format check happens here; the server
        // decides.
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
                    // The email that passed the check is given to the registration fragment, so
                    // the user does not type it again.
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
                // Success and failure are handled the same way: the server message is shown and
                // the user stays on this page.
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
