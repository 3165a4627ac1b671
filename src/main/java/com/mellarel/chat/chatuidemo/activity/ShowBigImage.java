/*
 * Shows one image full screen and closes when it is tapped. A local image comes from the "uri"
 * extra, which may be a Uri object or a string parsed into one, and the "remotepath" extra is used
 * only when there is no local uri. File-scheme uris and remote paths go to xUtils BitmapUtils, and
 * any other uri, such as a content uri, goes straight to ImageView.setImageURI.
 */
package com.mellarel.chat.chatuidemo.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.mellarel.R;

/**
 * 全屏显示大图：extra "uri" 为本地图片(Uri或路径字符串)，"remotepath" 为网络图片；点击关闭
 */
public class ShowBigImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window so the image gets the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_big_image);

        ImageView image = (ImageView) findViewById(R.id.img_show_big_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // PersonSettingActivity 传的是 Uri，也接受路径字符串
        Bundle extras = getIntent().getExtras();
        // get() is used instead of a typed getter so both a Uri and a String value can be read; a
        // missing Bundle leaves local null.
        Object local = extras == null ? null : extras.get("uri");
        Uri uri = null;
        if (local instanceof Uri) {
            uri = (Uri) local;
        } else if (local instanceof String) {
            uri = Uri.parse((String) local);
        }
        String remotePath = getIntent().getStringExtra("remotepath");
        if (uri != null && "file".equals(uri.getScheme())) {
            // 本地文件也像网络图片一样在工作线程上解码
            new BitmapUtils(this).display(image, uri.getPath());
        } else if (uri != null) {
            image.setImageURI(uri);
        } else if (!TextUtils.isEmpty(remotePath)) {
            new BitmapUtils(this).display(image, remotePath);
        }
    }
}
