/*
 * Shows a splash layout for a fixed delay, then picks the next screen from stored preferences and
 * login state and closes itself. onCreate schedules the routing runnable on a shared handler and
 * starts a city-list request if the local city file is missing. onDestroy removes the pending
 * runnable. When it runs, the runnable reads the first-run flag and the saved sid, opens the
 * welcome, login or home screen, and then clears the first-run flag.
 */
package com.mellarel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.chat.chatuidemo.DemoHXSDKHelper;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.GetCityParser;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;
import com.mellarel.util.Utils;

import java.io.File;

/**
 * 启动界面
 */
public class SplashActivity extends Activity{

    // 启动页延迟时间
    private static final long DELAYED = 2000L;
    /**
     * Static, so every instance shares one handler; each instance must remove its own runnable in
     * onDestroy.
     */
    private static Handler mHandler = new Handler();

    private Runnable runnableStartActivity = new Runnable() {

        @Override
        public void run() {
            Intent intent = null;
            PreferencesManager preferencesManager = PreferencesManager.getInstance(YotaApplication.getContext());
            // The default is true, so a fresh install with no stored flag goes to the welcome
            // screen.
            boolean isFirst = preferencesManager.getBoolean("KEY_IS_FIRST", true);
            String sid;
            if (isFirst) {
                intent = new Intent(SplashActivity.this, WelcomeActivity.class);
            } else {
                sid = PreferencesManager.getInstance(YotaApplication.getContext()).getString("KEY_SID", null);
                // Home is opened only when a sid is stored and the chat helper reports a login; an
                // empty or missing sid, or no chat login, leads to the login screen.
                if (TextUtils.isEmpty(sid) || !DemoHXSDKHelper.getInstance().isLogined()) {
                    // 从开始页进入登录页时,清空用户信息
                    PersonManager.getInstances().getPersonInfo().clear();
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                } else {
                    // 进入主页之前先加载用户缓存
                    PersonManager.getInstances().getPersonInfo().loadPersonForNative();
                    intent = new Intent(SplashActivity.this, HomePageActivity.class);
                }
            }
            startActivity(intent);
            // The flag is cleared after every launch, so the welcome pages appear once and later
            // starts are routed by sid.
            preferencesManager.saveBoolean("KEY_IS_FIRST", false);
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The delay starts before the city check, and the splash never waits for that request.
        mHandler.postDelayed(runnableStartActivity, DELAYED);
        checkCityFile();

        MD5FileNameGenerator md5FileNameGenerator = new MD5FileNameGenerator();
        File file1 = new File(getCacheDir(), md5FileNameGenerator.generate("http://www.baidu.com"));

        LogUtil.d("CRL", "check " + file1.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, leaving the splash within the 2000 ms delay would still open the next
        // screen.
        mHandler.removeCallbacks(runnableStartActivity);
    }

    private void checkCityFile() {
        // Both callbacks ignore the outcome, so a failed download goes unreported here and is
        // tried again only on a later launch.
        if (!Utils.cityFileExist(getApplicationContext())) {
            NetManager.doGetAllCity(new JSONObjectRequestCallBack<GetCityParser>(new GetCityParser()) {
                @Override
                public void onFinish(int responseCode, String message, GetCityParser result) {

                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }
}
