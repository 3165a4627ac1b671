/*
 * Shows a web page inside the app, with the title and address chosen by an integer type passed in
 * the intent. initViews fills the type-to-address map and sets up the WebView with JavaScript, DOM
 * storage and a script bridge. It then picks the title and url, shows a loading dialog and posts
 * the load. The WebViewClient keeps link navigation inside the view, turns network images back on
 * and closes the dialog when a page finishes or fails. Back steps through the web history first,
 * and JSInterface lets page scripts open the share screen.
 */
package com.mellarel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.net.parser.ShareParser;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;

import java.util.HashMap;

/**
 *
 * WebViewActivity 网页浏览器
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Filled by initUrl, which must run before the switch in initViews reads from it.
     */
    private HashMap<Integer, String> mUrlMap = new HashMap<>();

    /**
     * Web Activity打开的类型
     */
    public static final String KEY_TYPE = "KEY_TYPE";

    /**
     * 高级功能
     */
    public static final int TYPE_ADAVANCED = 0;

    /**
     * 常见问题
     */
    public static final int TYPE_QUESTION = 1;

    /**
     * 了解Yota
     */
    public static final int TYPE_UNDERSTAND_YOTA = 2;

    /**
     * 联系我们
     */
    public static final int TYPE_CONTACT = 3;

    private TextView mTxtTitle;
    private WebView mWebView;

    private String title;
    private String url;

    private static final String URL = "http://api.portal.example//wallet.php";
    private static final String URL_QUESTION = "http://api.portal.example//help.php?c=wenti";
    private static final String URL_UNDERSTAND_YOTA = "http://www.hudongba.mobi/party/r3bg";
    private static final String URL_CONTACT = "http://api.portal.example//help.php?c=contact";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
        initData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // Must come first because the type lookups below read mUrlMap.
        initUrl();
        mTxtTitle = (TextView) findViewById(R.id.txt_title_title);
        findViewById(R.id.layout_title_left).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webview_activity);
        // Page scripts can call JSInterface's annotated share method through the object name given
        // here.
        mWebView.addJavascriptInterface(new JSInterface(this), "Yota");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent)); // 屏蔽webview黑屏

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // A missing extra falls back to the advanced type.
        int type = getIntent().getIntExtra(KEY_TYPE, TYPE_ADAVANCED);

        // Types without a case here, such as TYPE_CONTACT, leave title and url null.
        switch (type) {
            case TYPE_ADAVANCED:
                title = "高级功能";
                String sid = PreferencesManager.getInstance(YotaApplication.getContext()).getString("KEY_SID", null);
                // With no stored sid, url stays null for this type; with sid "abc" it becomes the
                // wallet address plus "?sid=abc".
                if (!TextUtils.isEmpty(sid)) {
                    url = mUrlMap.get(type) + "?sid=" + sid;
                    LogUtil.d("CRL", "url " + mUrlMap.get(type));
                }
                break;
            case TYPE_UNDERSTAND_YOTA:
                title = "了解Yota";
                url = mUrlMap.get(type);
                break;
            case TYPE_QUESTION:
                title = "常见问题";
                url = mUrlMap.get(type);
                break;
        }

        mTxtTitle.setText(title);
        // Shown before loading and closed by either onPageFinished or onReceivedError; it is final
        // so the anonymous client can reach it.
        final LoadingDialog dialog = new LoadingDialog(WebViewActivity.this);
        dialog.show();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Network images wait until the page itself has loaded.
                view.getSettings().setBlockNetworkImage(false);
                // The guard is needed because onPageFinished runs for each later page, after the
                // dialog is already gone.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The message includes the WebView's own error description.
                Toast.makeText(WebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        // Posting defers the load to the view's message queue, so it runs after all the setup
        // above and after onCreate returns.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    private void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_left:
                finish();
                break;
        }
    }

    /**
     * Static, so it holds only the activity passed in and uses it to start the share screen.
     */
    public static class JSInterface {
        private Activity activity;

        public JSInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void share(String text, String title, String desc, String pic, String link) {
            ShareParser.ShareInfo shareInfo = new ShareParser.ShareInfo();
            shareInfo.mText = text;
            shareInfo.mTitle = title;
            shareInfo.desc = desc;
            shareInfo.pic = pic;
            shareInfo.link = link;

            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("KEY_SHARE", shareInfo);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            // After stepping back, calls the page's own onBackPressed only if the page defines it
            // as a function.
            mWebView.loadUrl("javascript:if(onBackPressed && onBackPressed instanceof Function) onBackPressed();");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps each TYPE_ constant to its base address; for TYPE_ADAVANCED, initViews appends the sid
     * query.
     */
    private void initUrl() {
        mUrlMap.put(TYPE_ADAVANCED, URL);
        mUrlMap.put(TYPE_QUESTION, URL_QUESTION);
        mUrlMap.put(TYPE_UNDERSTAND_YOTA, URL_UNDERSTAND_YOTA);
        mUrlMap.put(TYPE_CONTACT, URL_CONTACT);
    }
}
