/*
 * Styled effect whose image comes from one of three sources. These are frame groups of images laid
 * end to end in time and requested through FrameLoader, an SVGA animation parsed by SVGAParser and
 * drawn frame by frame into a bitmap, or a single SVG or bitmap file decoded by getImage. When
 * there are no keyframes, the base update calls applyImageFrame with a local time; it requests the
 * matching frame image and, once the SVGA drawable exists, renders that frame into renderedImage.
 * computeTotalTime reports the longest of the three lengths, and reset drops the decoded image,
 * the cached bytes and the frame group resources.
 */
package cn.garmevio.character.special_effect.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import cn.garmevio.character.ColorParser;
import cn.garmevio.character.resource.ResourceLoader;
import cn.garmevio.character.videotext.FrameEntry;
import cn.garmevio.character.videotext.FrameGroup;
import cn.garmevio.character.videotext.FrameLoader;
import cn.garmevio.svg.SvgParser;
import cn.garmevio.svg.SvgResult;
import cn.garmevio.tianutils.FileUtils2;
import common.app.helper.file.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class SvgaEffectInfo extends StyledEffectInfo {
    public float offsetYf;
    public float offsetXf;

    public FrameEntry currentEntry;
    /**
     * Last image produced, either a Bitmap or a Picture; getImage returns it for as long as it is
     * set.
     */
    public Object renderedImage;
    public FrameGroup[] frameData;
    /**
     * File bytes kept so that repeated SVG decodes with dirty set do not read the file again.
     */
    protected byte[] rawBytes;
    private SVGAVideoEntity svgaEntity;
    private SVGADrawable svgaDrawable;

    private FrameLoader.FrameListener imageListener = new FrameLoader.FrameListener() {
        @Override
        public void onLoaded(String string, Bitmap bitmap) {
            // The text is split on line breaks, and its second and third parts are read as the
            // group and entry indexes, the layout of the key built in applyImageFrame; the path
            // part is ignored.
            if (!TextUtils.isEmpty(string)) {
                String tmp[] = string.split("\n");
                int group = Integer.parseInt(tmp[1]);
                int frameEntry = Integer.parseInt(tmp[2]);
                // Every frame group is released before the new bitmap replaces the rendered image.
                releaseFrames();
                renderedImage = bitmap;
                if (group >= 0 && group < frameData.length) {
                    if (frameData[group] != null) {
                        currentEntry = frameData[group].getEntry(frameEntry);
                    }
                }
            }
        }

        @Override
        public Bitmap decode(Context context, String path) {
            // Frame images are read fresh on each decode and are not stored as the rendered image.
            return (Bitmap) decodeImage(context, path, false, false);
        }
    };

    private long getSvgaDuration() {
        long duration = 0;
        if (svgaEntity != null) {
            // The time per frame uses integer division, so at 30 fps a frame counts as 33 ms and
            // 90 frames give 2970 ms rather than 3000. The length is 0 until the animation has
            // been parsed.
            duration += svgaEntity.getFrames() * (1000 / svgaEntity.getFPS());
        }
        return duration;
    }

    /**
     * Returns null when the file is missing or cannot be opened; the error is only printed.
     */
    private InputStream openFileStream(String absolutePath) {
        File file = new File(absolutePath);
        FileInputStream inputStream = null;
        if (file.exists() && (int) file.length() >= 0) {
            try {
                inputStream = new FileInputStream(file);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }


    private void releaseFrames() {
        if (frameData != null) {
            for (FrameGroup frameGroup : frameData) {
                if (frameGroup != null) {
                    frameGroup.release();
                }
            }
        }
    }


    /**
     * Sums the durations of all entries in all groups, and adds 40 ms when the effect does not
     * loop.
     */
    private long computeFramesDuration() {
        long duration = 0;
        if (frameData != null) {
            for (FrameGroup group : frameData) {
                if (group != null) {
                    if (group != null && group.entries != null) {
                        for (FrameEntry entry : group.entries) {
                            if (entry != null) {
                                duration += entry.duration;
                            }
                        }
                    }
                }
            }
        }
        if (loopMode == 0) {
            duration += 40;
        }
        return duration;
    }

    public FrameEntry getCurrentEntry() {
        return currentEntry;
    }

    protected String resolvePath(String fileName) {
        String result = null;
        // Without a folder there is no path, and callers treat null as no file.
        if (!TextUtils.isEmpty(folderPath)) {
            result = folderPath + File.separator + fileName;
        }
        return result;
    }


    protected void loadSvga(Context context) {
        // Parses only when a path exists and no animation is loaded yet, so after an error the
        // entity stays null and the next call tries again. Once parsing completes, the drawable is
        // created with anti-aliasing and CENTER scaling.
        if (svgaEntity == null && resolvePath(fileName3) != null) {
            InputStream stream = openFileStream(resolvePath(fileName3));
            SVGAParser parser = new SVGAParser(context);
            parser.decodeFromInputStream(stream, resolvePath(fileName3), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoEntity) {
                    svgaEntity = videoEntity;
                    if (svgaEntity != null) {
                        svgaEntity.setAntiAlias(true);
                        svgaDrawable = new SVGADrawable(svgaEntity, new SVGADynamicEntity());
                        svgaDrawable.setCleared(false);
                        svgaDrawable.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }

                @Override
                public void onError() {
                }
            }, true);
        }

    }

    @Override
    protected boolean applyImageFrame(Context context, long frameTimeMills, long tailAlphaFrameTime, int width, int height) {
        // Alpha is forced to 255. When frame groups exist, the previous image is cleared until the
        // listener stores a new one.
        alpha = 255;
        boolean result = false;
        if (frameData != null) {
            renderedImage = null;
            // Entries of all groups lie end to end on one timeline. With durations 100 and 200 in
            // group 0, time 150 falls in [100, 300) and selects group 0, entry 1.
            int timeOffset = 0;
            for (int i = 0; i < frameData.length; i++) {
                FrameGroup group = frameData[i];
                if (group != null && group.entries != null) {
                    for (int j = 0; j < group.entries.length; j++) {
                        FrameEntry entry = group.entries[j];
                        if (entry != null) {
                            int startOffset = timeOffset;
                            int endOffset = startOffset + entry.duration;
                            if (frameTimeMills >= startOffset && frameTimeMills < endOffset) {
                                String fileName = resolvePath(group.path);
                                String cacheKey = fileName + "\n" + i + "\n" + j;
                                FrameLoader frameLoader = FrameLoader.getInstance();
                                frameLoader.setListener(imageListener);
                                frameLoader.load(context, cacheKey, fileName);
                                // The result is true as soon as a request is issued, before the
                                // image arrives, and both loops stop at the first matching entry.
                                result = true;
                                break;
                            }
                            timeOffset = endOffset;
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
        }

        if (svgaDrawable != null && bounds.width() > 0 && bounds.height() > 0) {
            // The frame index is the time divided by whole milliseconds per frame, so at 25 fps
            // (40 ms each) 1000 ms gives frame 25. A new bitmap, sized to the bounds and rounded
            // up, is drawn on every call.
            int frameIndex = (int) (frameTimeMills / (1000 / svgaEntity.getFPS()));
            svgaDrawable.setCurrentFrame(frameIndex);
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            svgaDrawable.draw(canvas);
            renderedImage = bitmap;
            result = true;
        }
        return result;
    }

    @Override
    public boolean isActive() {
        if (alpha > 0) {
            return true;
        } else {
            return super.isActive();
        }
    }

    @Override
    public long computeTotalTime(Context context) {
        long imageDuration = computeDuration(context);
        long framesDuration = computeFramesDuration();
        long svgaDuration = getSvgaDuration();
        // Returns the largest of the keyframe, frame group and SVGA lengths; ties go to the
        // earlier one in that order, which gives the same value.
        if (imageDuration >= framesDuration && imageDuration >= svgaDuration) {
            return imageDuration;
        } else if (framesDuration >= imageDuration && framesDuration >= svgaDuration) {
            return framesDuration;
        } else {
            return svgaDuration;
        }
    }

    @Override
    protected boolean hasOwnFrames() {
        // Frame groups count as content, so the base update still runs for an effect without
        // keyframes.
        if (frameData != null && frameData.length > 0) {
            return true;
        } else {
            return super.hasOwnFrames();
        }
    }

    @Override
    public void reset() {
        // After the base clears the keyframes, the cached image and bytes are dropped so the next
        // getImage decodes again, and each frame group is released.
        super.reset();
        renderedImage = null;
        rawBytes = null;
        releaseFrames();
    }


    public Object getImage(Context context) {
        if (renderedImage != null) {
            return renderedImage;
        } else {
            boolean dirty = true;
            boolean cached = false;
            String relativePath = resolvePath(fileName3);
            // An SVG file with keyframes is decoded on every call, with its bytes kept in
            // rawBytes, so each decode uses the current alpha. Any other file is decoded once and
            // stored as renderedImage.
            if (relativePath == null || !relativePath.endsWith(".svg") || !hasFrames(context)) {
                dirty = false;
                cached = true;
            }
            return decodeImage(context, relativePath, cached, dirty);
        }
    }

    public Object decodeImage(Context context, String path, boolean cached, boolean dirty) {
        Object obj = null;
        if (!TextUtils.isEmpty(path)) {
            // Bytes come from rawBytes when reused, else from the file system, else from
            // ResourceLoader for a path not starting with '/'; only a dirty decode stores them.
            byte[] bytes = dirty ? rawBytes : null;
            if (bytes == null) {
                if (FileHelper.exists(path)) {
                    bytes = FileUtils2.readBytes(path);
                } else if (!path.startsWith("/")) {
                    bytes = ResourceLoader.loadBytes(context, path);
                }
                if (dirty) {
                    rawBytes = bytes;
                }
            }

            if (bytes != null && bytes.length > 0) {
                if (path.endsWith(".svg")) {
                    int blur = ColorParser.resolveBlur(blurType);
                    Integer color = null;
                    // A color of zero passes no color to the parser; otherwise the color is
                    // combined with the current alpha.
                    if (this.color != 0) {
                        color = ColorParser.applyAlpha(this.alpha, this.color);
                    }
                    HashMap<String, Object> filterParams = new HashMap<>();
                    filterParams.put("shadow_c", ColorParser.shadowColor(alpha, blur, blurType));
                    filterParams.put("shadow_x", shadowDx);
                    filterParams.put("shadow_y", shadowDy);
                    filterParams.put("shadow_r", shadowBlur);
                    SvgResult svgResult = SvgParser.parse(new String(bytes), null, color, true, filterParams);
                    RectF bounds = svgResult.getBounds();
                    Picture picture = svgResult.getPicture();
                    // When the parsed content does not start at the origin, it is re-recorded
                    // shifted by the bounds' left and top so that it starts at (0, 0), keeping the
                    // original picture's width and height.
                    if (bounds != null && (bounds.left != 0 || bounds.top != 0)) {
                        picture = new Picture();
                        Canvas canvas = picture.beginRecording(svgResult.getPicture().getWidth(), svgResult.getPicture().getHeight());
                        canvas.translate(-bounds.left, -bounds.top);
                        svgResult.getPicture().draw(canvas);
                        picture.endRecording();
                    }
                    obj = picture;
                } else {
                    obj = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }

                if (cached) {
                    renderedImage = obj;
                }
            }
        }
        return obj;
    }


    public int[] getImageSize(Context context) {
        int[] size = new int[2];
        // The size comes from the first entry of the first frame group, else from the SVGA video
        // size, else from the decoded image. A new array is returned each time, and it stays 0, 0
        // when no source gives a size.
        if (frameData != null && frameData.length > 0) {
            if (frameData[0] != null && frameData[0].entries != null) {
                size[0] = frameData[0].entries[0].width;
                size[1] = frameData[0].entries[0].height;
            }
        } else if(fileName3.endsWith(".svga")) {
            // The size is read only if the animation is already set when loadSvga returns.
            loadSvga(context);
            if(svgaEntity != null){
                size[0] = (int) svgaEntity.getVideoSize().getWidth();
                size[1] = (int) svgaEntity.getVideoSize().getHeight();
            }
        } else {
            Object object = getImage(context);
            if (object instanceof Bitmap) {
                size[0] = ((Bitmap) object).getWidth();
                size[1] = ((Bitmap) object).getHeight();
            } else if (object instanceof Picture) {
                size[0] = ((Picture) object).getWidth();
                size[1] = ((Picture) object).getHeight();
            }
        }
        return size;
    }
}
