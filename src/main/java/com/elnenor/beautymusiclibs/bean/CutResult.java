/*
 * Plain holder for a cut made on a music row, with getters and setters only. Nothing is checked,
 * so zero, negative or null values are kept as given.
 */
package com.elnenor.beautymusiclibs.bean;

/** The cut a user made on a music row: which row, where the cut starts and how long it is. */
public class CutResult {
    private int position;
    /**
     * With selectDuration, this can go to MusicUtils.calcStartPosition, which clamps the start so
     * the clip fits the track. For example, start 50000, select 30000 and duration 60000 give
     * 30000.
     */
    private long startDuration;
    private int musicPlayState;
    private int waveShowState;
    /**
     * Stores the row's music object by reference, not a copy.
     */
    private MusicAdapter music;
    private String musicTypeName;
    private long selectDuration;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public long getStartDuration() { return startDuration; }
    public void setStartDuration(long startDuration) { this.startDuration = startDuration; }
    public int getMusicPlayState() { return musicPlayState; }
    public void setMusicPlayState(int musicPlayState) { this.musicPlayState = musicPlayState; }
    public int getWaveShowState() { return waveShowState; }
    public void setWaveShowState(int waveShowState) { this.waveShowState = waveShowState; }
    public MusicAdapter getMusic() { return music; }
    public void setMusic(MusicAdapter music) { this.music = music; }
    public String getMusicTypeName() { return musicTypeName; }
    public void setMusicTypeName(String musicTypeName) { this.musicTypeName = musicTypeName; }
    public long getSelectDuration() { return selectDuration; }
    public void setSelectDuration(long selectDuration) { this.selectDuration = selectDuration; }
}
