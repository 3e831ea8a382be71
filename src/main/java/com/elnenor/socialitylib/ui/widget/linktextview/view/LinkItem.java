/*
 * Holds one tag's text; two items are equal when their texts are equal, with both null counting as
 * equal, so list removal finds items by text.
 */
package com.elnenor.socialitylib.ui.widget.linktextview.view;

import androidx.annotation.Nullable;

import java.util.Objects;

public class LinkItem {
    private String text;

    private final String prefix = "#";

    public LinkItem() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof LinkItem)) return false;
        LinkItem linkItem = (LinkItem) obj;
        return Objects.equals(text, linkItem.text);

    }
}
