/*
 * Names the view ids used by the music screens. Many entries are aliases that hold exactly the
 * same id as another entry, so two names find one view. A layout must supply the target id, not
 * the alias name.
 */
package com.elnenor.beautymusiclibs;

import com.elnenor.camera21.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly. The list
 * adapters read a music row (ContentView) under their own names: those name the row's ids.
 */
public final class ViewIds {
    /**
     * actionText and finishView hold one id, so either finds the same view.
     */
    public static final int actionText = R.id.finishView;
    public static final int authorText = R.id.authorText;
    public static final int backButton = R.id.backButton;
    /**
     * bottomSpace is footerContainer's id under another name.
     */
    public static final int bottomSpace = R.id.footerContainer;
    public static final int contentLayout = R.id.contentLayout;
    public static final int coverBackground = R.id.coverBackground;
    public static final int coverFrame = R.id.coverFrame;
    public static final int coverImage = R.id.coverImage;
    /**
     * cutButton shares promptView's id. A layout with a promptView serves both names.
     */
    public static final int cutButton = R.id.promptView;
    public static final int cutCheck = R.id.cutCheck;
    public static final int cutScrollView = R.id.cutScrollView;
    public static final int endTime = R.id.endTime;
    /**
     * endTimeText equals endTime, as startTimeText equals startTime.
     */
    public static final int endTimeText = R.id.endTime;
    public static final int finishView = R.id.finishView;
    public static final int footerContainer = R.id.footerContainer;
    /**
     * infoRow is tagContainer's id and itemContainer is topContainer's. The adapters' names for
     * the row resolve to these.
     */
    public static final int infoRow = R.id.tagContainer;
    public static final int itemContainer = R.id.topContainer;
    public static final int labelItem = R.id.labelItem;
    public static final int labelText = R.id.labelText;
    public static final int labelsLayout = R.id.labelsLayout;
    public static final int musicName = R.id.musicName;
    public static final int musicProgress = R.id.musicProgress;
    public static final int nameText = R.id.songName;
    public static final int nullButton = R.id.nullButton;
    public static final int playButton = R.id.playButton;
    public static final int playIcon = R.id.playIcon;
    public static final int playState = R.id.playState;
    public static final int processNumber = R.id.processNumber;
    public static final int progressBar = R.id.progressBar;
    /**
     * progressLayout and progressText point at the timer ids (timerFrame, timerView), not at
     * progressBar or roundProgress.
     */
    public static final int progressLayout = R.id.timerFrame;
    public static final int progressText = R.id.timerView;
    public static final int promptView = R.id.promptView;
    /**
     * rectProgress and musicProgress are one id.
     */
    public static final int rectProgress = R.id.musicProgress;
    public static final int roundProgress = R.id.roundProgress;
    public static final int scrollLayout = R.id.scrollLayout;
    public static final int songName = R.id.songName;
    public static final int startTime = R.id.startTime;
    public static final int startTimeText = R.id.startTime;
    public static final int tabBar = R.id.tabBar;
    public static final int tabIndicator = R.id.tabIndicator;
    public static final int tabList = R.id.tabList;
    public static final int tabText = R.id.tabText;
    public static final int tagContainer = R.id.tagContainer;
    public static final int timerFrame = R.id.timerFrame;
    public static final int timerView = R.id.timerView;
    public static final int topContainer = R.id.topContainer;
    public static final int waveContainer = R.id.waveContainer;
    /**
     * waveIcon is coverImage's id and waveLayer is waveContainer's. Changing either resource id
     * moves both names.
     */
    public static final int waveIcon = R.id.coverImage;
    public static final int waveLayer = R.id.waveContainer;
    public static final int waveView = R.id.waveView;
}
