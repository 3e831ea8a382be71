/*
 * BasePopup whose content is ResourceIds.popupDefault inflated with no parent, and that layout
 * must hold the close button BasePopup looks up.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.res.ResourceIds;

public class DefaultPopup extends BasePopup {

    public DefaultPopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(ResourceIds.popupDefault, null);
    }
}
