/*
 * Shows a full-width panel pinned to the bottom of the screen with one button per social share
 * target, titled from the intent. It reads a ShareInfo from the intent and builds a single share
 * content from its title, text and link plus the launcher icon. Each target button passes that
 * same content to the social share API with its own media type. A reported success shows a toast
 * and closes the panel.
 */
package com.mellarel.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.mellarel.R;
import com.mellarel.net.parser.ShareParser.ShareInfo;
import com.mellarel.util.Utils;

public class ShareActivity extends Activity implements OnClickListener, FrontiaSocialShareListener {
    /**
     * Intent extra keys: KEY_TITLE carries the header text, and KEY_SHARE carries a parcelable
     * ShareInfo whose title, text and link fill the shared content.
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_SHARE = "KEY_SHARE";
    private TextView mTxtTitle;

    /**
     * Both objects are created when the activity is constructed; init fills the content, and every
     * target button shares this same object.
     */
    private FrontiaSocialShare mSocialShare = Frontia.getSocialShare();
    private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
    private ShareInfo shareInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // initView runs first and reads KEY_TITLE; init then reads KEY_SHARE and prepares the
        // content and client ids.
        initView();
        init();
    }

    private void init() {
        if (getIntent() != null) {
            shareInfo = (ShareInfo) getIntent().getParcelableExtra(KEY_SHARE);
        }
        mSocialShare.setContext(ShareActivity.this);
        // Client ids are registered per media type before any share happens; QQFRIEND and QZONE
        // are given the same id value.
        mSocialShare.setClientId(MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
        mSocialShare.setClientId(MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_KEY");
        mSocialShare.setClientId(MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientId(MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");

        mImageContent.setTitle(shareInfo.mTitle);
        mImageContent.setContent(shareInfo.mText);
        mImageContent.setLinkUrl(shareInfo.link);
        // The image is always the launcher icon, whatever the ShareInfo holds.
        mImageContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
    }

    private void initView() {
        mTxtTitle = (TextView) findViewById(R.id.txt_share_title);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // A missing or empty title falls back to the default text "分享活动".
        if (TextUtils.isEmpty(title)) {
            mTxtTitle.setText("分享活动");
        } else {
            mTxtTitle.setText(title);
        }
        findViewById(R.id.layout_share_wx_friend_cricle).setOnClickListener(this);
        findViewById(R.id.layout_share_wx).setOnClickListener(this);
        findViewById(R.id.layout_share_qq).setOnClickListener(this);
        findViewById(R.id.layout_share_qq_zone).setOnClickListener(this);
        findViewById(R.id.layout_share_sina_weibo).setOnClickListener(this);
        findViewById(R.id.btn_share_cancel).setOnClickListener(this);

        // 让对话框显示在ShareActivity页面的最下方
        // 获取窗格
        Window mWindow = getWindow();
        // 获取布局参数
        WindowManager.LayoutParams mParam = mWindow.getAttributes();
        // 宽和屏幕一样
        mParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full-width layout params plus bottom gravity make the window sit as a sheet along the
        // bottom edge of the screen.
        mWindow.setAttributes(mParam);
        mWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_share_wx_friend_cricle:// 朋友圈
                // Each button passes the same content with its own media type and this activity as
                // listener, so the result arrives in onSuccess, onFailure or onCancel.
                mSocialShare.share(mImageContent, MediaType.WEIXIN_TIMELINE.toString(), this);
                break;
            case R.id.layout_share_wx:// 微信
                mSocialShare.share(mImageContent, MediaType.WEIXIN_FRIEND.toString(), this);
                break;
            case R.id.layout_share_qq:// qq好友
                mSocialShare.share(mImageContent, MediaType.QQFRIEND.toString(), this);
                break;
            case R.id.layout_share_qq_zone:// qq空间
                mSocialShare.share(mImageContent, MediaType.QZONE.toString(), this);
                break;
            case R.id.layout_share_sina_weibo:// 新浪微博
                mSocialShare.share(mImageContent, MediaType.SINAWEIBO.toString(), this);
                break;
            case R.id.btn_share_cancel:
                // Cancel closes the panel without sharing anything.
                finish();
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Only a reported success closes the panel on its own.
        Utils.showToast("分享成功");
        finish();
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
    }

    @Override
    public void onCancel() {

    }

}
