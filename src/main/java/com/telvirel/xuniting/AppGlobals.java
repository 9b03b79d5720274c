package com.telvirel.xuniting;

/**
 * App-wide values shared by MainActivity and Main2Activity.
 */
public class AppGlobals {

    // URL handed back by the second screen, loaded in MainActivity.onResume
    public static String nextUrl = "";

    // base64 of the last image sent to the page
    public static String imageData;

    // set when the second screen returns from a social login
    public static boolean reloadLoginInfo;

    /**
     * Request code of the image picker intent; ImagesTest expects exactly 2888.
     */
    public static int selectPictureRequestCode = 2888;
}
