/*
 * Receives picker events that PhotoPager forwards: preview requests, camera taps, selection-count
 * changes, and the last visible position after scrolling stops, tagged with the pager's type.
 */
package com.elnenor.album2;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

abstract class PickCallback extends ContextBase {
    PickCallback(Context context) {
        super(context);
    }

    abstract void onPreview(@NonNull HashMap<String, Object> map, int index);

    abstract void onCameraClick(int index);

    abstract void onSelectionChanged(int count);

    abstract public boolean onScrolled(int type, int position);
}
