/*
 * Static helpers with no shared state, each standing alone. The two share methods are the one
 * multi-step path: they show a LoadingDialog while NetManager fetches share info, and
 * ShareCallBack then closes the dialog and either opens ShareActivity or toasts the error text.
 */
package com.mellarel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.YotaApplication;
import com.mellarel.activity.ShareActivity;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.mine.activity.EditActivity;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.ShareParser;
import com.mellarel.net.parser.SimpParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class Utils {

    /**
     * 用应用的context弹出短提示
     */
    public static void showToast(String message) {
        // Uses the application context, so it can be called without an Activity.
        Toast.makeText(YotaApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5 + 0.5 = 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 生日的文字，例如 1990-05-01
     */
    public static String getTime(Date date) {
        // A fresh SimpleDateFormat per call means no formatter state is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    /**
     * 活动时间的文字，例如 05月01日 14:30
     */
    public static String getTimeMonthDayActive(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        return format.format(date);
    }

    /**
     * 打开编辑页面，请求码就是编辑类型，结果在onActivityResult里取KEY_RESULT_STRING
     */
    public static void openEditActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra(EditActivity.KEY_EDIT_TYPE, type);
        // Using the type as the request code lets onActivityResult tell edit types apart; a
        // negative type would start the page without delivering a result.
        activity.startActivityForResult(intent, type);
    }

    public static File getCityFile(Context context) {
        // Lives in the app's private files directory.
        return new File(context.getFilesDir(), Constant.FILE_CITY);
    }

    public static boolean cityFileExist(Context context) {
        return getCityFile(context).exists();
    }

    /**
     * 把文字（UTF-8）写入文件，覆盖原内容
     */
    public static void saveFile(String content, File file) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读出文件的文字（UTF-8），读不到时是空字符串
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 取最近一次的位置（任意定位方式）上传到服务器；没有位置时什么也不做
     */
    public static void getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Keeps the newest fix across all providers by its timestamp; providers without a
            // cached fix return null and are skipped.
            for (String provider : locationManager.getAllProviders()) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
            LogUtil.d("CRL", "no location permission");
        }
        // If a permission failure stops the loop part-way, any fix already found from earlier
        // providers is still uploaded.
        if (location == null) {
            return;
        }
        // The upload result is only logged; callers get no feedback.
        NetManager.doUpdateL(location.getLatitude(), location.getLongitude(),
                new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                    @Override
                    public void onFinish(int ec, String em, SimpParser simpParser) {
                        LogUtil.d("CRL", "update location " + ec + " " + em);
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtil.d("CRL", "update location error " + msg);
                    }
                });
    }

    /**
     * GPS没开时，提示去系统设置里打开
     */
    public static void checkGps(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so having network location alone still shows the prompt.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("GPS未开启，开启后才能匹配附近的人，是否去设置？")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 分享活动：取活动的分享信息，再打开分享页
     */
    public static void share(String eid, final Activity activity) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        // The request starts before the dialog is shown, and its HttpHandler is handed to the
        // dialog; a null title means ShareActivity gets no KEY_TITLE.
        HttpHandler handler = NetManager.doGetActiveShareInfo(eid, new ShareCallBack(activity, loadingDialog, null));
        loadingDialog.setHttpHandler(handler);
        loadingDialog.show();
    }

    /**
     * 分享（约会邀请）：取自己的分享信息，再打开标题为title的分享页
     */
    public static void share(final Activity activity, String title) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        HttpHandler handler = NetManager.doGetDateShareInfo(new ShareCallBack(activity, loadingDialog, title));
        loadingDialog.setHttpHandler(handler);
        loadingDialog.show();
    }

    /**
     * Completes both share flows: the loading dialog is dismissed on every outcome, ShareActivity
     * opens only when ec is 0 and share info was parsed, and otherwise the server message or error
     * text is toasted.
     */
    private static class ShareCallBack extends JSONObjectRequestCallBack<ShareParser> {
        private Activity activity;
        private LoadingDialog loadingDialog;
        private String title;

        ShareCallBack(Activity activity, LoadingDialog loadingDialog, String title) {
            super(new ShareParser());
            this.activity = activity;
            this.loadingDialog = loadingDialog;
            this.title = title;
        }

        @Override
        public void onFinish(int ec, String em, ShareParser parser) {
            loadingDialog.dismiss();
            // ec 0 alone is not enough: a missing share object also falls through to the toast.
            if (ec == 0 && parser.share != null) {
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra(ShareActivity.KEY_SHARE, parser.share);
                // Activity shares pass null here, so this extra is left out for them.
                if (title != null) {
                    intent.putExtra(ShareActivity.KEY_TITLE, title);
                }
                activity.startActivity(intent);
            } else {
                showToast(em);
            }
        }

        @Override
        public void onError(String msg) {
            loadingDialog.dismiss();
            showToast(msg);
        }
    }
}
