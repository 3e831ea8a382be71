/*
 * Site for the full-size photo viewer. It builds AlbumViewBigPage with itself as the site and
 * gives the page two exits: back with no arguments, or opening EditPageSite with the page's map.
 */
package com.elnenor.album.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.AlbumViewBigPage;
import com.elnenor.edit.site.EditPageSite;
import com.elnenor.framework.MyFramework;

import java.util.HashMap;

public class AlbumViewBigPageSite extends BaseSite {

    public AlbumViewBigPageSite() {
        // The value 18 goes to BaseSite as is, and AlbumViewBigPageSite2 keeps it.
        super(18);
    }

    @Override
    public IPage createPage(Context context) {
        return new AlbumViewBigPage(context, this);
    }

    /**
     * 返回上一页
     * @param context
     */
    public void onBack(Context context) {
        MyFramework.SITE_Back(context, null, 0);
    }

    public void goToEditPage(Context context, HashMap<String, Object> outputArgs) {
        MyFramework.SITE_Open(context, EditPageSite.class, outputArgs, 0);
    }
}
