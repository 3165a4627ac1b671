/*
 * Wraps the API-16 View.postOnAnimation call, which schedules a Runnable to run on the next
 * animation frame.
 */
package com.mellarel.chat.chatuidemo.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	   public static void postOnAnimation (View view, Runnable r) {
		   view.postOnAnimation(r);
	    }
}
