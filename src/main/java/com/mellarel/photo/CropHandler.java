/*
 * Callback contract for a photo crop flow: it supplies the crop parameters and an Activity, then
 * receives the cropped Uri, a cancellation or a failure message.
 */
package com.mellarel.photo;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
    /**
     * 得到裁剪参数
     */

    CropParams getCropParams();

    /**
     * 设置Uri
     */
    void onPhotoCropped(Uri uri);

    /**
     * 取消裁剪
     */

    void onCropCancel();

    /**
     * 裁剪失败
     */
    void onCropFailed(String message);

    /**
     * 得到Activity上下文
     */
    Activity getContext();
}
