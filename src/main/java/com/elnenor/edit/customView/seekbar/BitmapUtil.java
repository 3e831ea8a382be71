package com.elnenor.edit.customView.seekbar;

/**
 * Config of factory type 1 (a seek bar drawn from bitmaps). No bar in the app reads any setting
 * from it yet, so it holds none.
 */
public class BitmapUtil implements SeekBarConfigBase
{
}
