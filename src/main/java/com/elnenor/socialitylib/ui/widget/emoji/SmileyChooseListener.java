package com.elnenor.socialitylib.ui.widget.emoji;

/**
 * Fed by SmileyViewPagerItem: onDelete for the delete cell, onChoose for every other cell.
 */
public interface SmileyChooseListener {
    void onChoose(SmileyItem emoji);

    void onDelete();
}
