/*
 * Wraps an Image and adds face-detection state: a face position in which -1 means none, a flag
 * saying whether a face check is still needed, and an optional ImageCache source. Size, path,
 * rotation and duration getters, along with the start and end setters, all delegate to the wrapped
 * Image. Because of this, calling setImage changes what every one of those calls reports.
 */
package com.elnenor.vlog.track;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.rhythm.entity.Image;

import java.io.Serializable;
import java.util.Locale;

public class FaceDetectImage
    implements Serializable
{
    private static final long serialVersionUID = 6759665788291354238L;
    /**
     * -1 is the "no position" marker that hasFacePosition tests against.
     */
    private long facePosition;
    @Nullable
    private ImageCache source;
    @NonNull
    private Image image;
    /**
     * 是否需要做人脸检测判断
     */
    private boolean isNeedCheckFace;

    public FaceDetectImage(@NonNull Image image)
    {
        // A new wrapper always starts out needing a face check and having no face position.
        isNeedCheckFace = true;
        facePosition = -1;
        this.image = image;
    }

    public int getDuration()
    {
        return image.getDuration();
    }

    @NonNull
    public Image getEx()
    {
        return image;
    }

    public long getFacePosition()
    {
        return facePosition;
    }

    public int getHeight()
    {
        return image.getHeight();
    }

    public String getPath()
    {
        return image.getPath();
    }

    public int getRotate()
    {
        return image.getRotate();
    }

    @Nullable
    public ImageCache getSource()
    {
        return source;
    }

    public int getWidth()
    {
        return image.getWidth();
    }

    public boolean hasFacePosition()
    {
        return facePosition != -1;
    }

    public boolean isNeedCheckFace()
    {
        return isNeedCheckFace;
    }

    public boolean isVideo()
    {
        return image.isVideo();
    }

    public void setEnd(int end)
    {
        // Writes through to the wrapped Image, so any other holder of that Image sees the new end.
        image.setEnd(end);
    }

    public void setFacePosition(long facePosition)
    {
        this.facePosition = facePosition;
    }

    public void setImage(@NonNull Image image)
    {
        this.image = image;
    }

    public void setNeedCheckFace(boolean needCheckFace)
    {
        isNeedCheckFace = needCheckFace;
    }


    public void setSource(@Nullable ImageCache source)
    {
        this.source = source;
    }

    @Override
    public String toString()
    {
        // Uses the default locale, so the %d digits may differ between devices.
        return String.format(Locale.getDefault(), "FaceDetectImage{path=%s, facePosition=%d}", getPath(), facePosition);
    }

    public void setStart(int start)
    {
        image.setStart(start);
    }
}
