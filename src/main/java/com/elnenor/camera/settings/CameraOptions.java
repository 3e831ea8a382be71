/*
 * Holds one set of camera settings in plain fields that start at their declared defaults, with
 * nothing read from or written to storage. Most boolean toggles have a matching getter and setter,
 * while the flash and filter modes are read and written through getOption and setOption by a
 * numeric type code.
 */
package com.elnenor.camera.settings;

import android.content.Context;

public class CameraOptions {
	private boolean soundEnabled    = true;
	private boolean gridEnabled     = true;
	private boolean faceEnabled     = true;
	private boolean mirrorEnabled   = true;
	private boolean timerEnabled    = true;
	@Deprecated
	private boolean flashEnabled    = true;
	private boolean hdrEnabled      = false;
	private boolean macroEnabled    = false;
	private boolean burstEnabled    = false;
	private boolean smileEnabled    = false;
	private boolean lockEnabled     = false;
	private boolean vlogEnabled     = true;
	private boolean albumEnabled    = true;

	private int     exposureLevel   = -1;
	
	private String flashMode 		= "off";
	private String filterMode 		= "off";
	
	private int    delaySeconds = 0;
	private int    quality 		= 1;
	
	/**
	 * The context is neither stored nor used, so every instance starts from the field defaults.
	 */
	public CameraOptions(Context context){
	}
	
	/**
	 * Type 1 is the flash mode and type 2 is the filter mode; any other type returns "off" and
	 * does not read either field.
	 */
	public String getOption (int type) {
		switch (type) {
			case 1:
				return flashMode;
			case 2:
				return filterMode;
			default:
				return "off";
		}
	}
	
	/**
	 * Ignores the context and returns this, so the only effect is to allow call chaining.
	 */
	public CameraOptions setContext (Context context) {
		return this;
	}
	
	public int getDelaySeconds () {
		return delaySeconds;
	}

	public boolean isGridEnabled(){
		return gridEnabled;
	}

	public boolean isSmileEnabled(){
		return smileEnabled;
	}

	public boolean isSoundEnabled(){
		return soundEnabled;
	}

	public boolean isTimerEnabled(){
		return timerEnabled;
	}

	public boolean isHdrEnabled(){
		return hdrEnabled;
	}

	public boolean isBurstEnabled(){
		return burstEnabled;
	}

	public boolean isFaceEnabled(){
		return faceEnabled;
	}

	public void setLockEnabled(boolean lockEnabled){
		this.lockEnabled = lockEnabled;
	}

	public void setExposureLevel(int exposureLevel){
		this.exposureLevel = exposureLevel;
	}

	public void setGridEnabled(boolean gridEnabled){
		this.gridEnabled = gridEnabled;
	}

	public void setSmileEnabled(boolean smileEnabled){
		this.smileEnabled = smileEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled){
		this.soundEnabled = soundEnabled;
	}

	/**
	 * Uses the same type codes as getOption and ignores any other type; the option is stored as
	 * given, so a null later comes back from getOption.
	 */
	public void setOption(int type, String option){
		switch(type)
		{
			case 1:
				flashMode = option;
				break;
			case 2:
				filterMode = option;
				break;
		}
	}

	public void setTimerEnabled(boolean timerEnabled){
		this.timerEnabled = timerEnabled;
	}

	public void setHdrEnabled(boolean hdrEnabled){
		this.hdrEnabled = hdrEnabled;
	}

	/**
	 * Stored without any check, so a zero or negative value reaches getDelaySeconds unchanged.
	 */
	public void setDelaySeconds(int delaySeconds){
		this.delaySeconds = delaySeconds;
	}

	public void setBurstEnabled(boolean burstEnabled){
		this.burstEnabled = burstEnabled;
	}

	public void setFaceEnabled(boolean faceEnabled){
		this.faceEnabled = faceEnabled;
	}

	public void setQuality(int quality){
		this.quality = quality;
	}
	

	public boolean isVlogEnabled(){
		return vlogEnabled;
	}

	public void setVlogEnabled(boolean vlogEnabled){
		this.vlogEnabled = vlogEnabled;
	}

	public boolean isAlbumEnabled(){
		return albumEnabled;
	}

	public void setAlbumEnabled(boolean albumEnabled){
		this.albumEnabled = albumEnabled;
	}
}
