/*
 * Records the default display's width and height and the path of the app's internal files
 * directory in static fields when the process starts, so other code can read them.
 */
package com.telririx.lib.activity;

import android.app.Application;
import android.view.WindowManager;

public class BaseApplication extends Application {
    public static int screenWidth,screenHeight;
    public static String filesPath;
    @Override
    public void onCreate() {
        super.onCreate();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();// 屏幕宽度
        screenHeight = windowManager.getDefaultDisplay().getHeight();// 屏幕高度
        filesPath=getFilesDir().getPath();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
