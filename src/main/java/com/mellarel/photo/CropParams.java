/*
 * Holds the extras for the system crop intent, which CropHelper.buildCropFromUriIntent copies one
 * by one. The defaults ask for a square 300 by 300 JPEG, scaled, with face detection off and the
 * result written to uri. The constructor calls CropHelper.buildUri, so each instance gets its own
 * new cache file.
 */
package com.mellarel.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 拍照/裁剪参数. uri 既是相机的输出, 也是裁剪的输入和输出; 初始指向缓存目录里一个尚不存在的文件.
 */
public class CropParams {

    public static final int DEFAULT_OUTPUT = 300;

    public Uri uri;

    public String type = "image/*";
    public String outputFormat = Bitmap.CompressFormat.JPEG.toString();
    public String crop = "true";

    public boolean scale = true;
    public boolean returnData = false;
    public boolean noFaceDetection = true;
    public boolean scaleUpIfNeeded = true;

    public int aspectX = 1;
    public int aspectY = 1;

    public int outputX = DEFAULT_OUTPUT;
    public int outputY = DEFAULT_OUTPUT;

    public CropParams(Context context) {
        uri = CropHelper.buildUri(context);
    }
}
