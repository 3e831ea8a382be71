/*
 * Turns one frame source into data for a texture, together with its size, plane count and pixel
 * format. The data is a Bitmap, a set of copied plane buffers, or a decoder's texture IDs. process
 * runs decode, which picks a branch by source type, fills the volatile fields and swallows any
 * throwable. deliver calls onConfigure with the size, count and format before the data callback,
 * so the listener can set up textures first. Plane buffers are cached per index and reused across
 * decodes, so the buffers the listener receives are overwritten by the next decode.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import app.video.decode.BitmapFrame;
import app.video.decode.FrameData;

import cn.garmevio.imagecore.Utils;

import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.v3.video.decode.TextureFrameData;
import com.elnenor.videotemplatelibs.v3.video.decode.texture.FramePacket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * load byteBuffer or bitmap
 */
public class TextureLoadTask extends LoadTask {

    private volatile TextureListener listener;
    private volatile Object result;
    private volatile TextureFilter.Format format;
    /**
     * Number of leading non-empty planes for a FrameData source; 1 for every other source.
     */
    private volatile int planeCount;

    private volatile int width;
    private volatile int height;

    private volatile Object source;

    /**
     * Per-index cache of plane buffers, which result points to after a FrameData decode.
     */
    private volatile SparseArray<ByteBuffer> planes;

    public TextureLoadTask(Context context, TextureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
        if (this.result != null) {
            this.result = null;
        }
        // Clearing the cache also empties the SparseArray that result referred to after a
        // FrameData decode.
        if (this.planes != null) {
            this.planes.clear();
        }
        this.listener = null;
    }

    @Override
    public void deliver() {
        if (this.listener == null) {
            return;
        }
        // 配置纹理
        this.listener.onConfigure(this.width, this.height, this.planeCount, this.format);
        // onConfigure runs even without a result, so a failed decode still reports the last size
        // and format.
        if (this.result != null) {
            if (this.result instanceof Bitmap) {
                this.listener.onBitmap((Bitmap) this.result);
            } else if (this.result instanceof SparseArray) {
                SparseArray planes = (SparseArray) this.result;
                // The plane indices read follow the format: NV12 reads 0 and 1, I420 reads 0, 1
                // and 2, and any other format reads 0; an index never filled yields null.
                if (this.format == TextureFilter.Format.NV12) {
                    this.listener.onNV12Planes((ByteBuffer) planes.get(0), (ByteBuffer) planes.get(1));
                } else if (this.format == TextureFilter.Format.I420) {
                    this.listener.onI420Planes((ByteBuffer) planes.get(0), (ByteBuffer) planes.get(1), (ByteBuffer) planes.get(2));
                } else {
                    this.listener.onSinglePlane((ByteBuffer) planes.get(0));
                }
            } else if (this.result instanceof TextureFrameData) {
                TextureFrameData frameData = (TextureFrameData) this.result;
                // Type 1 sends the first ID with oes set, type 0 sends the first three IDs as
                // packed planes, and type 2 sends the first ID with oes cleared; any other type
                // sends nothing after onConfigure.
                if (frameData.textureType == 1) {
                    this.listener.onTexture(frameData.textureIds[0], true);
                } else if (frameData.textureType == 0) {
                    this.listener.onPackedPlanes(frameData.textureIds[0], frameData.textureIds[1], frameData.textureIds[2]);
                } else if (frameData.textureType == 2) {
                    this.listener.onTexture(frameData.textureIds[0], false);
                }
            }
        }
    }

    @Override
    public void process() {
        try {
            decode();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void decode() {
        // planeCount is reset for every decode, but format is not. Branches that leave format
        // unset keep the previous one, such as a packet whose type is neither 0 nor 1.
        this.planeCount = 1;
        if (this.source == null) {
            return;
        }
        if (this.source instanceof String) {
            this.format = TextureFilter.Format.RGBA;
            // Only asset URLs are read from assets here; any other string, relative or absolute,
            // must pass FileUtils2.exists.
            if (((String) this.source).startsWith("file:///android_asset/")) {
                InputStream is = null;
                try {
                    int index = ((String) this.source).indexOf("/android_asset/");
                    is = getContext().getAssets().open(((String) this.source).substring(index + "/android_asset/".length()));
                    this.result = BitmapFactory.decodeStream(is);
                    this.width = ((Bitmap) this.result).getWidth();
                    this.height = ((Bitmap) this.result).getHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != is) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (FileUtils2.exists((String) this.source)) {
                    // DecodeShowImage is given the context cast to Activity; if the cast fails,
                    // process catches it.
                    this.result = Utils.DecodeShowImage((Activity) getContext(), this.source, 0, -1, 0);
                    this.width = ((Bitmap) this.result).getWidth();
                    this.height = ((Bitmap) this.result).getHeight();
                }
            }
        } else if (this.source instanceof Bitmap) {
            this.format = TextureFilter.Format.RGBA;
            this.result = this.source;
            this.width = ((Bitmap) this.source).getWidth();
            this.height = ((Bitmap) this.source).getHeight();
        } else if (this.source instanceof BitmapFrame) {
            if (((BitmapFrame) this.source).getBitmap() != null) {
                this.format = TextureFilter.Format.RGBA;
                this.result = ((BitmapFrame) this.source).getBitmap();
                this.width = ((Bitmap) this.result).getWidth();
                this.height = ((Bitmap) this.result).getHeight();
            } else {
                this.format = TextureFilter.Format.RGBA;
                // A BitmapFrame without a bitmap yields a new blank 256x256 ARGB_8888 bitmap, so
                // the listener still gets an RGBA image of known size.
                this.result = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                this.width = ((Bitmap) this.result).getWidth();
                this.height = ((Bitmap) this.result).getHeight();
            }
        } else if (this.source instanceof FrameData) {
            FrameData frameData = (FrameData) this.source;
            // A FrameData with no planes array or a width or height of zero or less is ignored,
            // which keeps the previous result, size and format while planeCount is 1.
            if (frameData.getPlanes() != null && frameData.getWidth() > 0 && frameData.getHeight() > 0) {
                if (this.planes == null) {
                    this.planes = new SparseArray<>();
                }
                this.width = frameData.getWidth();
                this.height = frameData.getHeight();
                // The stride value picks the layout: 0 maps to I420, 25 to NV12, and any other
                // value stays RGBA.
                int dataType = frameData.getStride();
                // default rgba
                this.format = TextureFilter.Format.RGBA;
                if (dataType == 0) {
                    this.format = TextureFilter.Format.I420;
                }
                if (dataType == 25) {
                    this.format = TextureFilter.Format.NV12;
                }
                int size = frameData.getPlanes() != null ? frameData.getPlanes().length : 0;
                byte[] buffer;
                int length;
                ByteBuffer byteBuffer;
                int validCount = 0;
                if (size > 0) {
                    // 正常的plane必须是有值的
                    for (int j = 0; j < size; j++) {
                        if (frameData.getPlanes()[j] != null && frameData.getPlanes()[j].length > 0) {
                            validCount++;
                            continue;
                        }
                        break;
                    }
                }
                // validCount counts only the leading non-empty planes: lengths 10, 5 and then null
                // give 2, while 10, 0 and 5 give 1, even though the loop below copies all three.
                this.planeCount = validCount;
                for (int i = 0; i < size; i++) {
                    buffer = frameData.getPlanes()[i];
                    // Copying stops at the first null plane; cached buffers at later indices are
                    // left as they were.
                    if (buffer == null) {
                        break;
                    }
                    length = buffer.length;
                    // A new index gets a buffer of exactly the plane's length, flipped so that
                    // position is 0 and limit equals length for reading.
                    if (i >= this.planes.size()) {
                        byteBuffer = ByteBuffer.allocate(length).put(buffer, 0, length);
                        byteBuffer.flip();
                        this.planes.put(i, byteBuffer);
                    } else {
                        byteBuffer = this.planes.get(i);
                        // 缓存buffer大于需要的， 才复用
                        if (length <= byteBuffer.capacity()) {
                            // capacity 代表容量， 不会减小，
                            // 此处直接复用了， 然后重新设定限制位[0:length]
                            byteBuffer.clear();
                            byteBuffer.put(buffer, 0, length);
                            byteBuffer.flip();
                        } else {
                            // A plane larger than the cached capacity gets a new buffer of exact
                            // size, which replaces the cache entry. With capacity 100, a plane of
                            // length 80 reuses the buffer with limit 80, while length 120
                            // allocates a new 120-byte buffer.
                            byteBuffer.clear();
                            byteBuffer = ByteBuffer.allocate(length).put(buffer);
                            byteBuffer.flip();
                            this.planes.put(i, byteBuffer);
                        }
                    }
                }
                // result points at the cache itself, so deliver passes the listener the same
                // buffers that the next FrameData decode refills.
                this.result = this.planes;
            }
        } else if (this.source instanceof Integer) {
            this.format = TextureFilter.Format.RGBA;
            // Integer sources also go through DecodeShowImage with the Activity cast.
            this.result = Utils.DecodeShowImage((Activity) getContext(), this.source, 0, -1, 0);
            this.width = ((Bitmap) this.result).getWidth();
            this.height = ((Bitmap) this.result).getHeight();
        } else if (this.source instanceof FramePacket) {
            FramePacket packet = (FramePacket) this.source;
            if (packet.getFrame() != null) {
                TextureFrameData frameData = packet.getFrame();
                this.result = frameData;
                // The size comes from the crop rectangle: cropLeft 0 and cropRight 720 give width
                // 720.
                this.width = frameData.cropRight - frameData.cropLeft;
                this.height = frameData.cropBottom - frameData.cropTop;
                // Type 1 is configured as RGBA_OES and type 0 as I420, matching the oes and
                // packed-plane callbacks in deliver.
                if (frameData.textureType == 1) {
                    this.format = TextureFilter.Format.RGBA_OES;
                } else if (frameData.textureType == 0) {
                    // force I420
                    this.format = TextureFilter.Format.I420;
                }
            }
        }
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public interface TextureListener {

        /**
         * 配置纹理
         */
        void onConfigure(int width, int height, int count, TextureFilter.Format format);

        /**
         * 单通道数据 (rgba)
         */
        void onSinglePlane(ByteBuffer buffer);

        /**
         * 双通道数据
         */
        void onNV12Planes(ByteBuffer u, ByteBuffer v);

        /**
         * 三通道数据
         */
        void onI420Planes(ByteBuffer y, ByteBuffer u, ByteBuffer v);


        /**
         * 紧密型数据
         */
        void onPackedPlanes(int y, int u, int v);

        /**
         * 纹理
         */
        void onTexture(int textureId, boolean oes);

        void onBitmap(Bitmap bitmap);
    }

}
