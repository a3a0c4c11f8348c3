/*
 * Makes an activity's status bar translucent by adding the window flag, which lets content draw
 * beneath it.
 */
package com.mall.shxhome.kit;

import android.app.Activity;
import android.view.WindowManager;

public class AndroidBarKit {
    //状态栏沉浸(透明)
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
