/*
 * Abstract per-page tab settings: a subclass supplies the tab text ColorStateList for a given
 * Context and says whether separators between tabs are shown.
 */
package com.elnenor.beautymusiclibs.bean;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beautymusiclibs.ColorIds;

import java.io.Serializable;

public abstract class PageTypeTabConfig implements Serializable, Cloneable {
    private static final long serialVersionUID = -6256929202668347111L;

    /**
     * Shared fallback that reads the tabTextSelector colour list from the Context's resources and
     * hides separators. The field is public, static and not final, so any code can replace it for
     * every later reader.
     */
    public static PageTypeTabConfig DEFAULT = new PageTypeTabConfig() {
        private static final long serialVersionUID = -6682924063742096870L;

        @Override
        public ColorStateList getTabTextViewColorStateList(@NonNull Context context) {
            return context.getResources().getColorStateList(ColorIds.tabTextSelector);
        }

        @Override
        public boolean isShowSeparator() {
            return false;
        }
    };

    @Nullable
    public abstract ColorStateList getTabTextViewColorStateList(@NonNull Context context);

    public abstract boolean isShowSeparator();
}
