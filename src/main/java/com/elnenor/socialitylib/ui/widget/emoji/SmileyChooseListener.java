package com.elnenor.socialitylib.ui.widget.emoji;

/**
 * Fed by SmileyViewPagerItem: onDeleteClick for the delete cell, onEmojiSelected for every other cell.
 */
public interface SmileyChooseListener {
    void onEmojiSelected(SmileyItem emoji);

    void onDeleteClick();
}
