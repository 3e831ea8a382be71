/*
 * Template description for a music video: the music file, an optional entrance, tail, background
 * and foreground, scenes and filter settings, serialized to JSON with Gson. updateMusic builds the
 * audio track on demand. It clips the music to a range and, when an entrance file exists, prepends
 * the entrance's extracted audio. The result is cached in wholeMusic and reused while the
 * requested range matches. setEntrance recomputes duration so that it covers the entrance as well.
 */
package com.elnenor.videotemplatelibs.template.bean;

import android.text.TextUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.template.bean.info.ForegroundInfo;
import com.elnenor.videotemplatelibs.template.bean.info.Scene;
import com.elnenor.videotemplatelibs.template.bean.info.SourceFile;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MusicTemplateBean implements Serializable
{
    private static final long serialVersionUID = 3643072534659022630L;

    public String filterTableFilePath;
    public String music;
    public long duration;
    public int filterId;
    public SourceFile bg;
    public SourceFile tail;
    public SourceFile entrance;
    public ForegroundInfo fg;
    public ArrayList<Scene> sceneList;

    private MusicInfo wholeMusic;
    public int ratio;

    /**
     * As a side effect, duration is first set to the music length, then the entrance length is
     * added to the returned value, so 30000 plus 5000 gives 35000. If probing fails or throws, the
     * current duration is returned unchanged.
     */
    private long updateDuration()
    {
        try
        {
            AVInfo avInfo = new AVInfo();
            if (AVUtils.avInfo(music, avInfo, false))
            {
                duration = avInfo.duration;
                if (hasEntrance() && AVUtils.avInfo(entrance.file, avInfo, false))
                    return duration + avInfo.duration;
            }
        }catch (Exception e){e.printStackTrace();}
        return duration;
    }

    private MusicInfo updateMusic()
    {
        return updateMusic(0, (int)duration);
    }

    private boolean fileExists(String path)
    {
        // Operator precedence makes this (non-empty, existing and not a directory) or an
        // android_asset path, so asset paths pass without any file check.
        return !TextUtils.isEmpty(path) && new File(path).exists() && !new File(path).isDirectory() || isAssetFile(path);
    }

    private boolean isAssetFile(String path)
    {
        return !TextUtils.isEmpty(path) && path.startsWith("file:///android_asset/");
    }

    /**
     * Returns null when the music file is missing. Output files are written next to the music
     * file, and the clip name carries the current time, so each call writes a new clip file.
     */
    private MusicInfo updateMusic(int start, int end)
    {
        if (TextUtils.isEmpty(music) || !new File(music).exists()) return null;
        MusicInfo info = new MusicInfo();
        String name = music.substring(0, music.lastIndexOf("/") + 1);
        String extractMusic = name + "extract.aac";
        String outputMusic = null;
        if (hasEntrance())
        {
            try
            {
                if (AVUtils.avAudioExtract(entrance.file, extractMusic) && new File(music).exists())
                    outputMusic = extractMusic;
                // If extraction fails, extractMusic becomes null, which skips the concatenation
                // below.
                extractMusic = outputMusic;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        String wholeName = name + "wholeMusic.aac";
        String clipName = name + System.currentTimeMillis() + "clip.aac";
        boolean clipSuccess = AVUtils.avClip(music, start, end, clipName);
        File clipFile = new File(clipName);
        if (clipSuccess && clipFile.exists() && clipFile.length() > 0)
        {
            if (!TextUtils.isEmpty(extractMusic))
            {
                outputMusic = music;
                File extract = new File(extractMusic);
                if (extract.exists() && extract.length() > 0)
                {
                    // On a successful concatenation the intermediate files are deleted; on failure
                    // outputMusic stays as the original music.
                    if (AVUtils.avConcat(new String[]{ extractMusic, clipName }, wholeName ))
                    {
                        extract.delete();
                        clipFile.delete();
                        outputMusic = wholeName;
                    }
                }
                else outputMusic = clipName;
            }
            else outputMusic = clipName;
        }
        else outputMusic = music;
        // The original file carries the full 0..duration range; a clip or a concatenation keeps
        // the requested range.
        if (outputMusic.equals(music))
        {
            info.start = 0;
            info.end = (int) duration;
        }
        else
        {
            info.start = start;
            info.end = end;
        }
        info.music = outputMusic;
        AVInfo avInfo = new AVInfo();
        // duration is probed from the output file and stays 0 if probing fails.
        if (AVUtils.avInfo(info.music, avInfo, false))
            info.duration = avInfo.duration;
        return info;
    }

    public PictureRatio getPictureRatio()
    {
        return PictureRatio.getRatio(ratio);
    }

    public void setPictureRatio(PictureRatio ratio)
    {
        // A null ratio leaves the stored value unchanged.
        if (ratio != null) this.ratio = ratio.getValue();
    }

    public long getDuration()
    {
        return duration;
    }

    public boolean hasMusic()
    {
        return fileExists(music);
    }

    public boolean hasFg()
    {
        return fg != null && fg.hasContent();
    }

    public boolean hasBg()
    {
        return bg != null && fileExists(bg.file);
    }

    public boolean hasTail()
    {
        return tail != null && fileExists(tail.file);
    }

    public boolean hasEntrance()
    {
        return entrance != null && fileExists(entrance.file);
    }

    public void setEntrance(SourceFile entrance)
    {
        this.entrance = entrance;
        duration = updateDuration();
    }

    public String getWholeMusic()
    {
        if (wholeMusic == null || TextUtils.isEmpty(wholeMusic.music))
            wholeMusic = updateMusic();
        return wholeMusic == null ? null : wholeMusic.music;
    }

    public MusicInfo getWholeMusic(int start, int end)
    {
        // Rebuilds when the cached range differs from the request; callers receive the shared
        // cached object.
        if (wholeMusic == null || wholeMusic.start != start || wholeMusic.end != end || TextUtils.isEmpty(wholeMusic.music))
            wholeMusic = updateMusic(start, end);
        return wholeMusic;
    }

    public String toJson()
    {
        // Clearing the cache keeps it out of the JSON, because Gson skips null fields by default,
        // and it forces a rebuild on the next use.
        wholeMusic = null;
        return new Gson().toJson(this);
    }

    public static class MusicInfo implements Serializable
    {
        private static final long serialVersionUID = 8843325340547525908L;

        public String music;
        public int start;
        public int end;
        public int duration;
    }
}
