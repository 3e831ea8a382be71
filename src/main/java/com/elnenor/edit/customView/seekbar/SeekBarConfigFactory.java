package com.elnenor.edit.customView.seekbar;

public class SeekBarConfigFactory {
    /**
     * Any type other than 1 yields a SeekBarConfig (type 0 a LineSeekBarConfig), so the result is never
     * null.
     */
    public static SeekBarConfigBase create(int type) {
        SeekBarConfigBase config = null;
        switch (type) {
            case 0:
                config = new LineSeekBarConfig();
                break;
            case 1:
                config = new BitmapUtil();
                break;
            default:
                config = new SeekBarConfig();
                break;
        }
        return config;
    }
}
