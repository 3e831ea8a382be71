/*
 * Plays one local video file in a TextureView that fills this layout, and scales the picture in
 * one of three modes. setVideoPath reads the file's size and rotation. Once the texture is
 * available, prepareOn wraps it in a Surface and hands it to the player. The prepared, playing and
 * playPending flags let start be called before preparation or across a loss of the texture; a
 * waiting start is replayed right after the next prepare.
 */
package com.elnenor.videosupportlibs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.elnenor.videosupportlibs.player.PlayerImpl;
import com.elnenor.videosupportlibs.player.VideoPlayer;

import java.io.File;

public class CoverVideoView extends FrameLayout implements TextureView.SurfaceTextureListener
{
    private Context context;
    private TextureView textureView;

    private VideoPlayer player;
    private Surface surface;

    //变换类型：1 拉伸铺满 | 2 裁剪铺满 | 3 适配
    private int scaleType = 1;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;

    private String videoPath;

    /**
     * prepared is set by prepareOn and cleared when the texture is destroyed. playPending records
     * a start that came before preparation, or playback cut off by losing the texture, so that
     * prepareOn can resume it.
     */
    private boolean prepared;
    private boolean playing;
    private boolean playPending;


    public CoverVideoView(@NonNull Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    private void init()
    {
        player = new PlayerImpl(context);
        player.create();

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textureView, lp);
    }

    /**
     * Width, height and rotation are set in that order. If a key is missing, Integer.valueOf
     * throws and the exception is printed and swallowed, so that field and the ones after it keep
     * their old values. The retriever is released in every case.
     */
    private void loadMetadata(String videoPath)
    {
        MediaMetadataRetriever metadataRetriever = null;
        try
        {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);
            String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            videoWidth = Integer.valueOf(width);
            videoHeight = Integer.valueOf(height);
            videoRotation = Integer.valueOf(rotation);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (metadataRetriever != null)
            {
                try { metadataRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        }
    }

    private void releaseSurface()
    {
        if (surface != null)
        {
            surface.release();
            surface = null;
        }
    }

    /**
     * Mode 1 sets the identity matrix, which stretches the texture to the view. Other modes do
     * nothing until the view has a size and the video ratio is known. A scaleType other than 1, 2
     * or 3 ends with scale 1 and no shift.
     */
    private void updateTransform()
    {
        Matrix m = new Matrix();
        if (scaleType == 1)
        {
            //拉伸铺满
            textureView.setTransform(m);
        }
        else
        {
            int viewWidth = textureView.getWidth();
            int viewHeight = textureView.getHeight();
            float videoRatio = getVideoRatio();
            if (viewWidth == 0 || viewHeight == 0 || videoRatio == 0)
            {
                return;
            }

            float viewRatio = viewWidth / (float) viewHeight;
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            // Crop scales up the axis that falls short, so the picture overflows the view. For
            // example, a 1080x1080 view (ratio 1) with a 16:9 video (ratio 1.78) gets scaleX 1.78.
            if (scaleType == 2)
            {
                //裁剪铺满
                if (viewRatio > videoRatio)
                {
                    scaleY = viewRatio / videoRatio;
                }
                else
                {
                    scaleX = videoRatio / viewRatio;
                }
            }
            else if (scaleType == 3)

            {
                //适配
                if (viewRatio > videoRatio)
                {
                    scaleX = videoRatio / viewRatio;
                }
                else
                {
                    scaleY = viewRatio / videoRatio;
                }
            }

            //中心点处理
            m.setScale(scaleX, scaleY);
            // Scaling is about the origin, so shifting by (1 - scale) / 2 of the view size
            // re-centres the picture. In the crop example x moves by about -421 px. In fit mode
            // the same view gets scaleY 0.5625 and moves down about 236 px.
            m.postTranslate((1.0f - scaleX) / 2 * viewWidth, (1.0f - scaleY) / 2 * viewHeight);
            textureView.setTransform(m);
        }
    }

    /**
     * Returns display width over display height. For rotation 0 or 180 the swap below gives stored
     * width / stored height; for 90 or 270 it gives height / width, so a 1920x1080 clip rotated 90
     * gives 0.5625. Zero means the size is unknown.
     */
    private float getVideoRatio()
    {
        int tmp = 0;
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;

        if (videoRotation % 180 == 0)
        {
            tmp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tmp;
        }

        return videoWidth == 0 ? 0 : videoHeight / (float) videoWidth;
    }

    /**
     * Before preparation this only marks the start as pending, and prepareOn calls it again once
     * the player is ready.
     */
    public void start()
    {
        if (prepared)
        {
            playing = true;
            playPending = false;
            if (player != null)
            {
                player.start();
            }
        }
        else
        {
            playPending = true;
        }

    }

    public Bitmap getBitmap()
    {
        return textureView.getBitmap();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // setVideoPath prepares by itself when the texture is already available, so this covers
        // only a texture that appears after the path is set.
        if (prepared || player == null || videoPath == null) return;
        prepareOn(surface);
    }

    /** Prepares the player on the texture's surface, and plays if a start waits for it. */
    private void prepareOn(SurfaceTexture texture)
    {
        // The transform uses the current view size. The old player state and Surface are dropped
        // before a new Surface is wrapped around the texture.
        updateTransform();
        player.reset();
        releaseSurface();
        this.surface = new Surface(texture);
        player.prepare(videoPath, this.surface);
        prepared = true;
        if (playPending) start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Playback cut off here becomes a pending start that the next prepareOn resumes. Returning
        // true lets the TextureView release the SurfaceTexture.
        prepared = false;
        if (playing) playPending = true;
        playing = false;
        if (player != null) player.reset();
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    public void setLooping(boolean loop)
    {
        if (player != null)
        {
            player.setLooping(loop);
        }
    }

    public void setScaleType(int scaleType)
    {
        // If the texture is not yet available, the new mode is applied later by prepareOn.
        if (this.scaleType != scaleType)
        {
            this.scaleType = scaleType;
            if (textureView.isAvailable()) updateTransform();
        }
    }

    public void setVideoPath(String videoPath)
    {
        if (TextUtils.isEmpty(videoPath))
        {
            throw new IllegalArgumentException("the videoPath is null.");
        }

        File file = new File(videoPath);
        // Empty paths, missing files and zero-length files throw before any state changes. A new
        // path on an available texture is prepared at once and resets current playback.
        if (!file.exists() || file.length() <= 0L)
        {
            throw new RuntimeException("the file: " + videoPath + " is not exist.");
        }

        this.videoPath = videoPath;
        loadMetadata(videoPath);

        if (textureView.isAvailable())
        {
            prepareOn(textureView.getSurfaceTexture());
        }
    }

    public void setVolume(@FloatRange(from = 0f, to = 1f) float volumeScale)
    {
        if (player != null)
        {
            player.setVolume(volumeScale);
        }
    }
}
