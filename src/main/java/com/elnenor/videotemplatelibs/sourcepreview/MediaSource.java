/*
 * Describes one clip of a preview sequence (its image or video, its filters and the transition
 * into the next clip) and turns it into video scenes or audio segments that start at a time the
 * caller gives. Media info is probed lazily through getAvInfo and cached in a volatile field. When
 * no clip duration is set, clip length falls back to the probed duration minus the start offset.
 * toScene trims its end for the transition; toScene2 and toAudioScene do not.
 */
package com.elnenor.videotemplatelibs.sourcepreview;

import android.content.Context;

import app.video.decode.AudioSource;
import app.video.decode.SilenceSource;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.rhythm.provider.FragmentScene;
import com.elnenor.videotemplatelibs.rhythm.provider.FragmentScene2;
import com.elnenor.videotemplatelibs.rhythm.provider.FrameSegment;
import com.elnenor.videotemplatelibs.rhythm.provider.data.ImageSource;
import com.elnenor.videotemplatelibs.template.bean.info.FilterInfo;

import java.io.Serializable;
import java.util.List;

public class MediaSource implements Serializable
{
	private static final long serialVersionUID = 1466243112882955628L;

	public Image                    src;
	public List<FilterInfo>         filters;
	public int                      transitionId;
	public int                      transitionDuration;
	public boolean                  isBlendTransition = false;
	public Object                   transitionExtraData;
	public Object                   ref;

	public volatile AVInfo          avInfo;

	/**
	 * Synchronized so that concurrent first calls probe only once; a null result is not cached and
	 * is retried on the next call.
	 */
	public synchronized AVInfo getAvInfo() {

		if( this.avInfo == null ) {
			this.avInfo = AVInfoCache.getQuickAvInfo( this.src.getSourcePath() );
		}
		return this.avInfo;
	}

	/**
	 * An explicit clip duration wins; otherwise a file of duration 10000 starting at 2500 gives
	 * 7500. Without src the result is 0.
	 */
	public int getClipDuration() {

		if( this.src == null )
			return 0;
		else if( this.src.getClipDuration() > 0 )
			return this.src.getClipDuration();
		else
			return this.getAvInfo().duration - this.src.getStart();
	}

	/**
	 * A transition counts only when both its id and its duration are positive, so id 0 with
	 * duration 500 yields 0.
	 */
	public int getTransitionDuration() {

		return (this.transitionId <= 0 || this.transitionDuration <= 0) ? 0 : this.transitionDuration;
	}

	public FrameSegment toAudioScene( Context context, int startTime, int channels, int sampleRate, int fadeTime ) {

		FrameSegment scene;
		int transitionDuration = getTransitionDuration();

		if( this.src.isVideo() ) {

			AVInfo avInfo = getAvInfo();
			// Set to 2000 when probing failed; a positive clip duration overrides the probed
			// remainder.
			int exceptedDuration = (avInfo != null) ? avInfo.duration - this.src.getStart() : 2000;
			if( this.src.getClipDuration() > 0 )
				exceptedDuration = this.src.getClipDuration();

			// Real audio is opened only if the probe reports an audio codec and a positive audio
			// length. Otherwise silence of the same length fills the segment, just as images get a
			// fixed 2000.
			if( avInfo != null && avInfo.audioCodecId >= 0 && avInfo.audioDuration > 0 ) {

				AudioSource.AudioParams params = new AudioSource.AudioParams();
				params.channels = channels;
				params.sampleRate = sampleRate;
				params.path = this.src.getPath();
				params.start = this.src.getStart();
				params.duration = this.src.getClipDuration();
				params.fadeLength = fadeTime;

				AudioSource audio = new AudioSource( context );
				audio.open( params );
				scene = new FrameSegment( startTime, getAudioEndTime( startTime, exceptedDuration, transitionDuration ), audio );
			}

			else {
				SilenceSource silent = new SilenceSource( sampleRate, channels, exceptedDuration );
				scene = new FrameSegment( startTime, getAudioEndTime( startTime, exceptedDuration, transitionDuration ), silent );
			}
		} else {

			SilenceSource silent = new SilenceSource( sampleRate, channels, 2000 );
			scene = new FrameSegment( startTime, getAudioEndTime( startTime, 2000, transitionDuration), silent );
		}

		return scene;
	}

	public FragmentScene toScene( int startTime, int index, int frameInterval ) {

		FragmentScene scene = new FragmentScene();
		scene.transitionId = this.transitionId;
		scene.setTransitionDuration( this.transitionDuration );
		scene.filters = this.filters;
		scene.transitionExtraDate = this.transitionExtraData;

		int _duration = this.src.getClipDuration() > 0 ? this.src.getClipDuration() : this.getAvInfo().duration - this.src.getStart();
		ImageSource imageSource = new ImageSource(src, true );
		// Filled only if getAvInfo has run, which the duration line above does only when no clip
		// duration is set.
		imageSource.setAvInfo( avInfo );
		imageSource.setSlot( src.getStart() );
		imageSource.setDuration( _duration );

		scene.setSource( imageSource, index );
		// Ends early by half of the gated transition plus one frame interval: start 0, duration
		// 3000, transition 500 and interval 33 give 3000 - 533/2 = 2734.
		int _et = startTime + _duration - (getTransitionDuration() + frameInterval)/2;
		scene.setSceneTime( startTime, _et );

		return scene;
	}

	public FragmentScene2 toScene2( int startTime, int index ) {

		FragmentScene2 scene = new FragmentScene2();
		scene.transitionId = this.transitionId;
		scene.setTransitionDuration( this.transitionDuration );
		scene.filters = this.filters;
		scene.transitionExtraDate = this.transitionExtraData;

		int _duration = this.src.getClipDuration() > 0 ? this.src.getClipDuration() : this.getAvInfo().duration - this.src.getStart();
		ImageSource imageSource = new ImageSource(src, true );
		imageSource.setAvInfo( avInfo );
		imageSource.setSlot( src.getStart() );
		imageSource.setDuration( _duration );

		scene.setSource( imageSource, index );
		// Uses the full clip duration here, with no transition trim.
		int _et = startTime + _duration;
		scene.setSceneTime( startTime, _et );

		return scene;
	}

	public int getAudioEndTime( int startTime, int exceptedDuration, int transitionDuration ) {
		int _endTime = exceptedDuration + startTime;

		return _endTime;
	}
}
