package com.elnenor.config;

import android.content.Context;

/** The addresses of the app's feature introduction pages. */
public class IntroduceManager {
    private static IntroduceManager instance;

    public static synchronized IntroduceManager GetInstance(Context context) {
        if (instance == null) {
            instance = new IntroduceManager();
        }
        return instance;
    }

    /** The page that explains screen recording with the composition lines. */
    public String GetRecordIntroduce() {
        return "http://wap.portal.example/index.php?r=Softtext/Feature&key=record";
    }
}
