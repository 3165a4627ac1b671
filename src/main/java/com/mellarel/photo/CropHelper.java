/*
 * Builds the intents for taking a photo with the system camera and cropping it with the system
 * crop activity, then reads and removes the resulting file. buildUri names a fresh file in a cache
 * directory, and the camera writes to it. The crop intent reads and overwrites that same uri,
 * decodeUriAsBitmap loads the result, and clearCachedCropFile deletes it afterwards.
 */
package com.mellarel.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 调用系统相机和系统裁剪的工具. 请求码: 128 拍照, 129 图库, 127 裁剪完成.
 */
public class CropHelper {

    public static final String CROP_FILE_PREFIX = "crop_cache_";

    /**
     * 缓存目录(优先外部缓存, 相机应用才能写入)下的新文件, 每次一个新名字, 以免覆盖之前裁剪的照片
     */
    public static Uri buildUri(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, so the app's
        // internal cache dir is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The millisecond timestamp gives each call a new name; two calls in the same millisecond
        // would get the same file.
        return Uri.fromFile(new File(dir, CROP_FILE_PREFIX + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * 系统相机, 照片写到 uri
     */
    public static Intent buildCaptureIntent(Uri uri) {
        // EXTRA_OUTPUT makes the camera write the full image to uri instead of returning only a
        // thumbnail in the result.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    /**
     * 系统裁剪, 输入和输出都是 params.uri
     */
    public static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(params.uri, params.type);
        intent.putExtra("crop", params.crop);
        intent.putExtra("scale", params.scale);
        intent.putExtra("aspectX", params.aspectX);
        intent.putExtra("aspectY", params.aspectY);
        intent.putExtra("outputX", params.outputX);
        intent.putExtra("outputY", params.outputY);
        // returnData is false by default, so the crop result is read from the output uri rather
        // than from the result Intent.
        intent.putExtra("return-data", params.returnData);
        intent.putExtra("outputFormat", params.outputFormat);
        intent.putExtra("noFaceDetection", params.noFaceDetection);
        intent.putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        // The read and write grants let the crop activity open a content uri that it both reads
        // and overwrites.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 读取 uri 的图片, 读不到返回 null
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data is not a decodable image, so callers get
            // null both for unreadable and for missing files.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 删除 buildUri 生成的缓存文件; 图库里选的原图不删
     */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        // The prefix check comes first, so a file not named by buildUri, such as a gallery pick,
        // is never deleted; the result is also false when the file is already gone or the delete
        // fails.
        return file.getName().startsWith(CROP_FILE_PREFIX) && file.exists() && file.delete();
    }
}
