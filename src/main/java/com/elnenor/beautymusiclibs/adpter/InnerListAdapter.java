/*
 * Adds no behaviour to its superclass: the constructor passes the context, colour id, music list,
 * cut result, tag flag and handler to it unchanged.
 */
package com.elnenor.beautymusiclibs.adpter;

import android.content.Context;
import android.os.Handler;

import com.elnenor.beautymusiclibs.bean.RestoreBean;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;

import java.util.ArrayList;

public class InnerListAdapter extends AbsInnerListAdapterV2 {
    public InnerListAdapter(Context context, String colorId, ArrayList<MusicAdapter> musicList,
                            RestoreBean cutResult, boolean isTag, Handler handler) {
        super(context, colorId, musicList, cutResult, isTag, handler);
    }
}
