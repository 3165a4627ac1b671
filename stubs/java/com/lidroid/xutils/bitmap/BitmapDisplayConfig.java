// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: display settings. The
// stand-in has none; it is only handed to BitmapLoadCallBack.onLoadCompleted.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
