/*
 * Serializable MediaSource2 describing a mix of several audio clips: output sample rate and
 * channel count (44100 and 2 by default), fade lengths, an averaging switch and a list of
 * AudioInfo entries. AudioInfo records one clip's path, clip window, start time, volume and timing
 * values. It can be chained into a doubly linked track through asTrack, setNext, setPrev and swap.
 * AudioInfoImpl holds similar clip values and exposes them through getters only.
 */
package com.elnenor.videotemplatelibs.player.entry;

import android.text.TextUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class MultiAudioTrackData implements MediaSource2, Serializable
{
	private static final long serialVersionUID = 1430701988806105831L;
	private ArrayList<AudioInfo> tracksData;
	private int sampleRate = 44100;
	private int channels = 2;
	private int fadeInDuration;
	private int fadeOutDuration;
	private boolean avgVolumesEnable;

	public int getChannels()
	{
		return channels;
	}

	public int getFadeInDuration()
	{
		return fadeInDuration;
	}

	public int getFadeOutDuration()
	{
		return fadeOutDuration;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller are seen through this object.
	 */
	public ArrayList<AudioInfo> getTracksData()
	{
		return tracksData;
	}

	public boolean isAvgVolumesEnable()
	{
		return avgVolumesEnable;
	}

	public void setAvgVolumesEnable(boolean avgVolumesEnable)
	{
		this.avgVolumesEnable = avgVolumesEnable;
	}

	public void setChannels(int channels)
	{
		this.channels = channels;
	}

	public void setFadeInDuration(int fadeInDuration)
	{
		this.fadeInDuration = fadeInDuration;
	}

	public void setFadeOutDuration(int fadeOutDuration)
	{
		this.fadeOutDuration = fadeOutDuration;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public void setTracksData(ArrayList<AudioInfo> tracksData)
	{
		this.tracksData = tracksData;
	}

	/**
	 * 音频信息类
	 */
	public static class AudioInfo implements Serializable
	{
		private static final long serialVersionUID = -5852527378384115318L;
		/**
		 * Stays -1 until set, as does sceneTime, while clipStart, startTime and the fades start at
		 * 0.
		 */
		private int clipDuration = -1;
		private int clipStart;
		private float volume = 1.0f;
		private int startTime;
		private String path;
		/**
		 * Transient, so it is not written when this object is serialized and reads back as null
		 * after deserialization.
		 */
		private transient AVInfo avInfo;
		private boolean useSelfVolumeOnSave;
		private boolean isNullAudio = false;
		private int transitionDuration;
		private int sceneTime = -1;
		private int index;// 音乐索引
		private boolean isLoop;
		private int fragmentCount;
		private int fadeInDuration;
		private int fadeOutDuration;
		/**
		 * Every new instance, including one built by the copy constructor, gets a fresh random
		 * UUID from this initializer.
		 */
		private String uuid = UUID.randomUUID().toString();
		/**
		 * Ordinary fields, so serializing one AudioInfo also writes every node reachable through
		 * prev and next.
		 */
		private AudioInfo prev, next;

		public AudioInfo()
		{
		}

		/**
		 * Links the list's elements in order through prev and next and returns the first. For [A,
		 * B, C] it sets A.next=B, B.prev=A, B.next=C and C.prev=B, then returns A. Null or empty
		 * input returns null, head.prev and the last node's next are left as they were, and index
		 * is not assigned here.
		 */
		public static AudioInfo asTrack(ArrayList<AudioInfo> list)
		{
			if (list == null || list.isEmpty())
			{
				return null;
			}
			AudioInfo head = list.get(0);
			AudioInfo prev = head;
			for (int i = 1; i < list.size(); ++i)
			{
				AudioInfo cur = list.get(i);
				cur.prev = prev;
				prev.next = cur;
				prev = cur;
			}
			return head;
		}

		/**
		 * Copies path, volume, start time, clip window, transition length, the save-volume flag
		 * and the same AVInfo reference. Other fields keep their defaults, so the copy is unlinked
		 * and has index 0, sceneTime -1, isNullAudio false and a new uuid.
		 */
		public AudioInfo(AudioInfo audioInfo)
		{
			this.path = audioInfo.path;
			this.volume = audioInfo.volume;
			this.startTime = audioInfo.startTime;
			this.clipStart = audioInfo.clipStart;
			this.clipDuration = audioInfo.clipDuration;
			this.transitionDuration = audioInfo.transitionDuration;
			this.useSelfVolumeOnSave = audioInfo.useSelfVolumeOnSave;
			this.avInfo = audioInfo.avInfo;
		}

		public AVInfo getAvInfo()
		{
			return avInfo;
		}

		public int getClipDuration()
		{
			return clipDuration;
		}

		public int getClipStart()
		{
			return clipStart;
		}

		public int getFadeInDuration()
		{
			return fadeInDuration;
		}

		public int getFadeOutDuration()
		{
			return fadeOutDuration;
		}

		public int getFragmentCount()
		{
			return fragmentCount;
		}

		public AudioInfo getNext()
		{
			return next;
		}

		public String getPath()
		{
			// A node marked as null audio reports the literal "empty" in place of its stored path,
			// which is kept unchanged.
			return isNullAudio ? "empty" : path;
		}

		public AudioInfo getPrev()
		{
			return prev;
		}

		public int getSceneTime()
		{
			return sceneTime;
		}

		public int getStartTime()
		{
			return startTime;
		}

		public int getTransitionDuration()
		{
			return transitionDuration;
		}

		public String getUuid()
		{
			return uuid;
		}

		public float getVolume()
		{
			return volume;
		}

		public boolean isAVRes()
		{
			// Case-sensitive suffix test on the stored path: "a.mp3" matches, while "a.MP3" and
			// null or empty paths do not.
			return !TextUtils.isEmpty(path) && (path.endsWith(".aac") || path.endsWith(".mp3") || path.endsWith(".wav") || path.endsWith(".mp4") || path.endsWith(".h264") || path.endsWith
			(".h265"));
		}

		public boolean isLoop()
		{
			return isLoop;
		}

		public boolean isNullAudio()
		{
			return isNullAudio;
		}

		public boolean isSame(String path)
		{
			// True only when both paths are non-empty and equal, so two empty paths never count as
			// the same.
			return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(this.path) && this.path.equals(path);
		}

		public boolean isUseSelfVolumeOnSave()
		{
			return useSelfVolumeOnSave;
		}

		public void setAvInfo(AVInfo avInfo)
		{
			this.avInfo = avInfo;
		}

		public void setClipDuration(int clipDuration)
		{
			this.clipDuration = clipDuration;
		}

		public void setClipStart(int clipStart)
		{
			this.clipStart = clipStart;
		}

		public void setFadeInDuration(int fadeInDuration)
		{
			this.fadeInDuration = fadeInDuration;
		}

		public void setFadeOutDuration(int fadeOutDuration)
		{
			this.fadeOutDuration = fadeOutDuration;
		}

		public void setFragmentCount(int fragmentCount)
		{
			this.fragmentCount = fragmentCount;
		}

		public void setLoop(boolean loop)
		{
			isLoop = loop;
		}

		public void setNext(AudioInfo next)
		{
			// The new neighbour's index becomes this index plus one, so 2 gives 3. A null argument
			// throws NullPointerException, and the neighbour's prev is not set here.
			next.index = index + 1;
			this.next = next;
		}

		public void setNullAudio(boolean nullAudio)
		{
			isNullAudio = nullAudio;
		}

		public void setPath(String path)
		{
			this.path = path;
		}

		public void setPrev(AudioInfo prev)
		{
			this.prev = prev;
		}

		public void setSceneTime(int sceneTime)
		{
			this.sceneTime = sceneTime;
		}

		public void setStartTime(int startTime)
		{
			this.startTime = startTime;
		}

		public void setTransitionDuration(int transitionDuration)
		{
			this.transitionDuration = transitionDuration;
		}

		public void setUseSelfVolumeOnSave(boolean useSelfVolumeOnSave)
		{
			this.useSelfVolumeOnSave = useSelfVolumeOnSave;
		}

		public void setUuid(String uuid)
		{
			this.uuid = uuid;
		}

		public void setVideo(boolean b)
		{
		}

		public void setVolume(float volume)
		{
			// Clamps into the range 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
			this.volume = Math.min(1f, Math.max(0, volume));
		}

		/**
		 * Exchanges index, prev and next between this node and the given one; a null argument
		 * changes nothing.
		 */
		public void swap(AudioInfo next)
		{
			if (next != null)
			{
				int nextIndex = next.index;
				AudioInfo nextPrev = next.prev;
				AudioInfo nextNext = next.next;
				next.index = index;
				next.prev = prev;
				next.next = this.next;
				index = nextIndex;
				prev = nextPrev;
				this.next = nextNext;
			}
		}

	}

	public static class AudioInfoImpl implements Serializable
	{
		private static final long serialVersionUID = -1134766392757378537L;
		private int clipDuration = -1;
		private int clipStart;
		private float volume = 1.0f;
		private int startTime;
		private String path;
		private boolean isAvRes;
		private boolean useSelfVolumeOnSave;
		private int transitionDuration;

		public int getClipDuration()
		{
			return clipDuration;
		}

		public int getClipStart()
		{
			return clipStart;
		}

		public String getPath()
		{
			return path;
		}

		public int getStartTime()
		{
			return startTime;
		}

		public int getTransitionDuration()
		{
			return transitionDuration;
		}

		public float getVolume()
		{
			return volume;
		}

		public boolean isAVRes()
		{
			// Returns a stored flag instead of testing the path suffix as AudioInfo.isAVRes does.
			return isAvRes;
		}

		public boolean isUseSelfVolumeOnSave()
		{
			return useSelfVolumeOnSave;
		}

	}
}
