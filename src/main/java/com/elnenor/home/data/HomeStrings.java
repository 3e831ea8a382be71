package com.elnenor.home.data;

/** Texts of the app share that the unlock/guide share sheet sends to WeChat. */
public class HomeStrings {
    public static String shareTitle = "Beauty camera";
    public static String shareContent = "Take prettier photos and vlogs. Come and try it!";
}
