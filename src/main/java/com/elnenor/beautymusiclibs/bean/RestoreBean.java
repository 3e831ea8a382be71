/*
 * Snapshot of a music selection to restore later: the chosen MusicAdapter, its type name, start
 * and selected length, list position and the wave, play and download states. Every numeric field
 * starts at -1, so a value that was never set reads -1 rather than 0. That keeps it apart from a
 * genuine zero start or first position.
 */
package com.elnenor.beautymusiclibs.bean;

public class RestoreBean {

    private String musicTypeName;
    /**
     * setMusic stores the reference given, not a copy, so later changes made to that MusicAdapter
     * also appear in this snapshot.
     */
    private MusicAdapter music;
    private long startDuration = -1;
    private int position = -1;
    private int waveShowState = -1;
    private int musicPlayState = -1;
    private int musicDownloadState = -1;
    private long selectDuration = -1;

    public MusicAdapter getMusic() {
        return music;
    }

    public int getMusicDownloadState() {
        return musicDownloadState;
    }

    public int getMusicPlayState() {
        return musicPlayState;
    }

    public String getMusicTypeName() {
        return musicTypeName;
    }

    public int getPosition() {
        return position;
    }

    public long getSelectDuration() {
        return selectDuration;
    }

    public long getStartDuration() {
        return startDuration;
    }

    public int getWaveShowState() {
        return waveShowState;
    }

    public void setMusic(MusicAdapter music) {
        this.music = music;
    }

    public void setMusicDownloadState(int musicDownloadState) {
        this.musicDownloadState = musicDownloadState;
    }

    public void setMusicPlayState(int musicPlayState) {
        this.musicPlayState = musicPlayState;
    }

    public void setMusicTypeName(String musicTypeName) {
        this.musicTypeName = musicTypeName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelectDuration(long selectDuration) {
        this.selectDuration = selectDuration;
    }

    public void setStartDuration(long startDuration) {
        this.startDuration = startDuration;
    }

    public void setWaveShowState(int waveShowState) {
        this.waveShowState = waveShowState;
    }

    /**
     * Prints the type name under the key musicType and leaves out music and selectDuration, so two
     * snapshots can print the same text yet hold different entries or lengths.
     */
    @Override
    public String toString() {
        return "RestoreBean{" +
                "musicType='" + musicTypeName + '\'' +
                ", startDuration=" + startDuration +
                ", position=" + position +
                ", waveShowState=" + waveShowState +
                ", musicPlayState=" + musicPlayState +
                ", musicDownloadState=" + musicDownloadState +
                '}';
    }
}
