/*
 * Builds and runs a fixed chain of OpenGL ES 2.0 image filters (skin smoothing, sharpening, teeth
 * whitening, face reshaping, crop, blur, color grading) over an input texture. The constructor
 * fills a map from integer slots to filters according to a RenderConfig, and the setters push
 * beauty, shape and color-filter parameters into the filters in those slots. Before drawing, the
 * caller gives a surface size, creates the framebuffer with initGLFramebuffer and may set a
 * texture rotation. drawFrame then enables filters from the current parameters and draws the
 * present filters in slot order, passing each result through the shared FrameBuffer until the last
 * one draws to the screen. release frees the GL programs and face data and leaves the map null.
 */
package com.elnenor.image;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.face.FaceManager;
import com.elnenor.gl.filter.CropFilter;
import com.elnenor.gl.filter.data.beauty.BeautyData;
import com.elnenor.gl.filter.data.color.ColorFilterRes;
import com.elnenor.gl.filter.data.shape.ShapeData;
import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.FrameBuffer;
import com.elnenor.gl.filter.base.TextureUtils;
import com.elnenor.gl.filter.base.VertexData;
import com.elnenor.gl.filter.beauty.BeautyFilterV3;
import com.elnenor.gl.filter.beauty.BeautySharpFilter;
import com.elnenor.gl.filter.color.CircleBlurFilter;
import com.elnenor.gl.filter.color.DynamicColorFilter;
import com.elnenor.gl.filter.composite.CompositeFilterGroup;
import com.elnenor.gl.filter.makeup.MakeUpFilterGroup;
import com.elnenor.gl.filter.makeup.MakeUpMouth;
import com.elnenor.gl.filter.makeup.MakeUpMouthV2;
import com.elnenor.gl.filter.shape.BeautifyFilter;
import com.elnenor.gl.filter.shape.BeautifyFilterGroup;
import com.elnenor.gl.filter.shape.WhitenTeethFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class GLBgRenderManger {
    /**
     * Slot numbers in the filter map, set in the constructor to 0 through 10; the chain runs in
     * ascending slot order, and initFilters uses the same numbers as literals, so changing one
     * here means changing both. indexEnd (10) only bounds the scan and never holds a filter, and
     * indexReserved (8) is never filled.
     */
    private final int indexOutput;
    private final int indexReserved;
    private final int indexEnd;
    private final int indexColor;
    private final int indexBlur;
    private final int indexCrop;
    private final int indexBeautify;
    private final int indexMakeUp;
    private final int indexSharp;
    private final int indexBeauty;
    private final int indexDefault;

    /**
     * Mirror of the last blend state applied by setBlendEnabled, used to skip repeated GL calls;
     * it starts false, matching GL's default of blending disabled.
     */
    private boolean blendEnabled;

    private RenderConfig config;
    private BeautyData beautyData;
    private Context context;
    /**
     * Maps slot number to filter; slots 0 and 9 hold the same DefaultFilter instance. release sets
     * it to null, after which getFilter returns null and putFilter does nothing.
     */
    private HashMap<Integer, AbstractFilter> filterMap;

    private final VertexData vertexData = new VertexData();

    /**
     * Passed as the vertex transform to every filter by drawFrame.
     */
    private float[] matrix;
    /**
     * Rotated texture coordinates built by setTextureFlipBuffer; while null, every filter uses the
     * vertex data's own coordinates.
     */
    private FloatBuffer flipTexCoordBuffer;

    private int surfaceWidth;
    private int surfaceHeight;
    private FrameBuffer frameBuffer;

    /**
     * Written only by setColorFilterRes and read each frame to switch the color slot on or off.
     */
    private boolean colorFilterEnabled;
    private ShapeData shapeData;
    private MakeUpFilterGroup makeUpGroup;
    private BeautifyFilterGroup beautifyGroup;
    private CompositeFilterGroup compositeGroup;

    public GLBgRenderManger(Context context) {
        this(context, null);
    }

    public GLBgRenderManger(Context context, RenderConfig config) {
        indexDefault = 0;
        indexBeauty = 1;
        indexSharp = 2;
        indexMakeUp = 3;
        indexBeautify = 4;
        indexCrop = 5;
        indexBlur = 6;
        indexColor = 7;
        indexReserved = 8;
        indexOutput = 9;
        indexEnd = 10;

        this.context = context;
        this.config = config;

        // identity matrix
        this.matrix = new float[] {1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f};
        this.filterMap = new HashMap<>();
        // With no config, every optional stage is switched on; the remaining fields stay as
        // RenderConfig creates them.
        if(this.config == null) {
            this.config = new RenderConfig();
            this.config.mBeautyEnable = true;
            this.config.mBeautyShapeEnable = true;
            this.config.mCropEnable = true;
            this.config.mBlurEnable = true;
            this.config.mColorFilterEnable = true;
        }
        initFilters();
    }

    private void initFilters(){
        // Each block builds a filter only when its slot is empty; a failing constructor is printed
        // and skipped, leaving the slot empty so drawFilters passes over it.
        if(getFilter(Integer.valueOf(0)) == null){
            try {
                DefaultFilter defaultFilter = new DefaultFilter(context);
                putFilter(Integer.valueOf(0), defaultFilter);
                putFilter(Integer.valueOf(9), defaultFilter);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        AbstractFilter beautyFilter = getFilter(Integer.valueOf(1));
        // Sharpening and the teeth-whitening slot are built only together with the skin filter, so
        // with mBeautyEnable false slots 1 to 3 stay empty.
        if(config.mBeautyEnable && beautyFilter == null){
            try {
                beautyFilter = new BeautyFilterV3(context);
                putFilter(Integer.valueOf(1), beautyFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AbstractFilter clarityFilter = getFilter(Integer.valueOf(2));
            if(clarityFilter == null){
                try {
                    clarityFilter = new BeautySharpFilter(context);
                    putFilter(Integer.valueOf(2), clarityFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(makeUpGroup == null) {
                // Slot 3 stays empty if the group cannot be built or preInitFilter returns null.
                AbstractFilter whitenFilter = null;
                try {
                    makeUpGroup = new MakeUpFilterGroup(context);
                    whitenFilter = makeUpGroup.preInitFilter(3);
                } catch (RuntimeException e){
                    e.printStackTrace();
                    makeUpGroup = null;
                }
                if(whitenFilter != null) {
                    putFilter(Integer.valueOf(3), whitenFilter);
                }
            }

            // Pushes the configured beauty values into the filters just created; a null
            // mBeautyData leaves their parameters untouched.
            setBeautyData(config.mBeautyData);
        }

        AbstractFilter beautifyFilter = getFilter(Integer.valueOf(4));
        if ((config.mBeautyEnable || config.mBeautyShapeEnable) && beautifyFilter == null) {
            try {
                beautifyFilter = new BeautifyFilter(context);
                putFilter(Integer.valueOf(4), beautifyFilter);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (beautifyFilter != null && beautifyGroup == null) {
                try {
                    beautifyGroup = new BeautifyFilterGroup(context);
                    beautifyGroup.preInitFilter(10);
                }catch (RuntimeException ex){
                    ex.printStackTrace();
                    beautifyGroup = null;
                }
                // The group is attached even when building it failed and it is null.
                beautifyFilter.setFilterGroups(beautifyGroup);
            }
            // setBeautyData runs again so slot 4, created after the first call, also receives the
            // beauty data; a non-null mShapeData makes setShapeData set mCropEnable to true before
            // the crop block below reads it.
            setBeautyData(config.mBeautyData);
            setShapeData(config.mShapeData);
        }

        AbstractFilter cropFilter = getFilter(Integer.valueOf(5));
        if (config.mCropEnable && cropFilter == null) {
            try {
                cropFilter = new CropFilter(context, 0.028F);
                putFilter(Integer.valueOf(5),cropFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AbstractFilter blurFilter = getFilter(Integer.valueOf(6));
        if (config.mBlurEnable && blurFilter == null) {
            try {
                blurFilter = new CircleBlurFilter(context);
                putFilter(Integer.valueOf(6),blurFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AbstractFilter colorFilter = getFilter(Integer.valueOf(7));
        // The color slot is built when a dark-mode setting other than -1 is given or color
        // filtering is enabled; the composite group is created even if the color filter itself
        // failed.
        if((config.mFilterDarkEnable != -1 || config.mColorFilterEnable) && colorFilter == null){
            try {
                colorFilter = new DynamicColorFilter(context);
            }catch (RuntimeException ex){
                ex.printStackTrace();
            }
            if(colorFilter != null) {
                ((DynamicColorFilter) colorFilter).setNeedInitAllBeforeDraw(true);
                putFilter(Integer.valueOf(7), colorFilter);
            }
            if(compositeGroup == null){
                try {
                    compositeGroup = new CompositeFilterGroup(context);
                }catch (RuntimeException ex){
                    ex.printStackTrace();
                    compositeGroup = null;
                }
            }
            // Decides colorFilterEnabled from the configured resource; with a null resource the
            // flag stays false.
            setColorFilterRes(config.mColorFilterRes);
        }
    }
    ///////////管理filter////////////////////
    private void putFilter(Integer key,AbstractFilter filter){
        if(filterMap != null) {
            filterMap.put(key,filter);
        }
    }
    private AbstractFilter getFilter(Integer key){
        return filterMap == null ? null : filterMap.get(key);
    }

    /**
     * Returns false for an empty slot, so enable rules for slots that failed to build have no
     * effect.
     */
    private boolean setFilterEnabled(Integer key,boolean enabled){
        AbstractFilter filter = getFilter(key);
        if(filter != null){
            filter.setFilterEnable(enabled);
            return true;
        }
        return false;
    }

    public void setSurfaceSize(int width, int height) {
        // Non-positive sizes are ignored and the previous size kept. The shared DefaultFilter gets
        // setViewSize once for each slot it occupies; the groups are not in the map and are sized
        // separately.
        if (width > 0 && height > 0) {
            this.surfaceWidth = width;
            this.surfaceHeight = height;

            if(filterMap != null){
                for(Map.Entry<Integer,AbstractFilter> data : filterMap.entrySet()){
                    AbstractFilter filter = data.getValue();
                    if(filter != null) {
                        filter.setViewSize(width,height);
                    }
                }
            }
            if(makeUpGroup != null){
                makeUpGroup.setViewSize(width,height);
            }
            if(beautifyGroup != null){
                beautifyGroup.setViewSize(width,height);
            }
            if(compositeGroup != null){
                compositeGroup.setViewSize(width,height);
            }
        }

    }

    public void initGLFramebuffer(int width,int height){
        if(width > 0 && height > 0){
            // Each valid call replaces the framebuffer reference; non-positive sizes keep the
            // current one, and until one exists drawFilters draws nothing.
            frameBuffer = new FrameBuffer(5,width,height);
        }
    }

    public void setTextureFlipBuffer(int degree) {
        // Rotation by degree with no mirroring; the floats go into a direct, native-order buffer
        // of 4 bytes each so GL can read them, and the position is reset to 0 so reading starts at
        // the first coordinate.
        float[] textureCoords = TextureUtils.getRotation(degree, false, false);
        FloatBuffer flipTexCoord = ByteBuffer
                .allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) flipTexCoord.put(textureCoords)).position(0);
        this.flipTexCoordBuffer = flipTexCoord;
    }

    public void drawFrame(int texture, float[] matrixTexture){
        // Draws the whole quad from the default VertexData with the identity transform, starting
        // at vertex 0; matrixTexture goes unchanged to each filter as the texture transform.
        drawFilters(this.matrix,
                vertexData.getVertexArray(),
                0,
                vertexData.getVertexCount(),
                vertexData.getCoordsPerVertex(),
                vertexData.getVertexStride(),
                matrixTexture,
                vertexData.getTexCoordArray(),
                texture,
                vertexData.getTexCoordStride());
    }

    private int resolveTextureId(int texture){
        int textureId = texture;
        // After a filter has rendered into the framebuffer, its texture becomes the next filter's
        // input; ids below 1 count as no previous output, so the caller's texture is used instead.
        if (frameBuffer != null) {
            int previousTexture = frameBuffer.getPreviousTextureId();
            if (previousTexture >= 1) {
                textureId = previousTexture;
            }
        }
        return textureId;
    }

    private void drawFilters(float[] matrix, FloatBuffer vertexData, int offset,
                             int count, int coordsPerVertex, int vertexStride, float[] texMatrix,
                             FloatBuffer texData, int textureId, int texStride) {
        // Enable rules are recomputed every frame: skin for smoothing or whitening above 0,
        // sharpening for clarity above 0, slot 3 for teeth whitening above 0, reshaping whenever
        // beauty or shape data is set. Slots 0, 5, 6 and 9 keep whatever enable state their
        // filters already hold.
        setFilterEnabled(Integer.valueOf(indexBeauty), this.beautyData != null && (this.beautyData.getSmoothSkin() > 0 || this.beautyData.getSkinWhitening() > 0));
        setFilterEnabled(Integer.valueOf(indexSharp), this.beautyData != null && this.beautyData.getClarityAlpha() > 0);
        setFilterEnabled(Integer.valueOf(indexMakeUp), this.beautyData != null && this.beautyData.getTeethWhitening() > 0);
        setFilterEnabled(Integer.valueOf(indexBeautify), this.beautyData != null || this.shapeData != null);

        setFilterEnabled(Integer.valueOf(indexColor), this.colorFilterEnabled);

        GLES20.glViewport(0, 0, this.surfaceWidth, this.surfaceHeight);

        // config is never null after the constructor, so the config's face data reaches
        // FaceManager each frame, and setCanClear(false) here is undone only by release.
        if(config != null) {
            FaceManager.getInstance().setCanClear(false);
            FaceManager.getInstance().setFaceData(config.mFaceData);
        }
        FaceManager.getInstance().checkAndConvertData();

        // Without a framebuffer the loop is skipped and nothing is drawn this frame.
        Integer index = indexDefault;
        if (this.frameBuffer != null) {
            this.frameBuffer.reset();
            FloatBuffer flipBuffer = this.flipTexCoordBuffer;
            int i = 0;
            // i caps the iterations at indexEnd; after each off-screen draw index jumps to the
            // next enabled filter, and a lookup of slot 10 or above returns null and ends the
            // loop.
            while (i < indexEnd && index <= indexEnd) {
                AbstractFilter filter = filterMap.get(index);
                // The current slot's filter draws whatever its own enable flag says; only the
                // filters after it must be enabled to be chosen. Trace with smoothing 50 and no
                // other data: slot 0 finds slot 1 enabled and draws into the framebuffer, then
                // slot 1 skips the disabled slots 2 and 3 and hands over to slot 4, which is
                // enabled because beauty data is set.
                if (filter != null) {
                    boolean bindNextFlag = false;
                    Integer tempIndex = index + 1;
                    // find the next enabled filter; if there is one, render into the framebuffer
                    for (int j = tempIndex; j < indexEnd && tempIndex <= indexEnd; j++) {
                        AbstractFilter nextFilter = filterMap.get(tempIndex);
                        if (nextFilter != null && nextFilter.isFilterEnable() && frameBuffer != null) {
                            if (index == indexBeauty) {
                                filter.setFramebuffer(frameBuffer);
                            } else if (index == indexSharp) {
                                filter.setFramebuffer(frameBuffer);
                            } else if (index == indexMakeUp) {
                                filter.setFramebuffer(frameBuffer);
                            } else if (index == indexBeautify) {
                                filter.setFramebuffer(frameBuffer);
                            } else if (index == indexColor) {
                                // The color filter receives the composite group just before its
                                // off-screen draw.
                                filter.setFilterGroups(compositeGroup);
                                filter.setFramebuffer(frameBuffer);
                            }
                            // bindNext's result decides the target: true draws into the
                            // framebuffer, false sends this filter to the screen below.
                            bindNextFlag = frameBuffer.bindNext(true);
                            break;
                        }
                        tempIndex += 1;
                    }
                    setBlendEnabled(filter.isNeedBlend());
                    // Slots 0 and 9 always request the rotated coordinates, other filters decide
                    // through isNeedFlipTexture; with no rotation set the vertex data's
                    // coordinates are used either way.
                    FloatBuffer textureBuffer = selectFlipBuffer(texData, flipBuffer, (index == indexDefault || index == indexOutput) ? true : filter.isNeedFlipTexture());
                    int textureIdTemp = resolveTextureId(textureId);
                    if (!bindNextFlag) {
                        // last filter draws to the screen
                        if (frameBuffer != null) {
                            // Marks the framebuffer unbound to match the switch to framebuffer 0;
                            // the viewport is set again for the final on-screen draw.
                            frameBuffer.setHasBind(false);
                        }
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                        filter.onDraw(matrix, vertexData, offset, count, coordsPerVertex, vertexStride, texMatrix, textureBuffer, textureIdTemp, texStride);
                        setBlendEnabled(false);
                        break;
                    } else {
                        filter.onDraw(matrix, vertexData, offset, count, coordsPerVertex, vertexStride, texMatrix, textureBuffer, textureIdTemp, texStride);
                        // Jumps straight to the slot found by the scan, skipping the disabled ones
                        // in between.
                        index = tempIndex;
                        i++;
                    }
                }else{
                    index += 1;
                    i++;
                }
            }
        }
        // Leaves blending off after every frame, also when the loop ends without a screen draw.
        setBlendEnabled(false);
    }

    private void setBlendEnabled(boolean enabled){
        // The cache matches GL only if nothing else changes GL_BLEND or the depth mask between
        // calls.
        if (enabled == this.blendEnabled) return;
        this.blendEnabled = enabled;
        if (enabled) {
            GLES20.glDepthMask(false);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            // Premultiplied-alpha blending: color = src + dst × (1 − srcAlpha), alpha = srcAlpha +
            // dstAlpha; depth writes stay off while blending.
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                    GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);
        }
    }

    public void release() {
        // The shared DefaultFilter receives releaseProgram for both slots 0 and 9. The map is not
        // rebuilt afterwards, since initFilters runs only from the constructor.
        if(frameBuffer != null){
            frameBuffer.destroy();
            frameBuffer = null;
        }
        if(this.filterMap != null){
            for (Map.Entry<Integer,AbstractFilter> data : filterMap.entrySet()){
                AbstractFilter filter = data.getValue();
                if(filter != null){
                    filter.releaseProgram();
                }
            }
            this.filterMap.clear();
            this.filterMap = null;
        }
        // Re-allows clearing that drawFilters turned off, then clears the face data.
        FaceManager.getInstance().setCanClear(true);
        FaceManager.getInstance().clearAll();
    }

    public void setBeautyData(BeautyData beautyData){
        // Null data is stored but leaves the filters' parameters as they were; the next frame then
        // disables slots 1 to 3.
        this.beautyData = beautyData;
        if(this.beautyData != null){
            AbstractFilter beautySkinFilter = getFilter(Integer.valueOf(indexBeauty));
            // Smoothing 0–100 maps onto 0.10–1.00: smooth 50 gives (45 + 10) / 100 = 0.55, smooth
            // 0 gives 0.10; whitening is scaled by 1/100, so 30 becomes 0.30.
            if(beautySkinFilter != null && beautySkinFilter instanceof BeautyFilterV3) {
                ((BeautyFilterV3)beautySkinFilter).setBeautyParams((this.beautyData.getSmoothSkin()*0.9f + 10.0f) / 100f,
                        this.beautyData.getSkinWhitening() / 100f);
            }

            // Clarity is passed unscaled, only converted to float.
            AbstractFilter clarityFilter = getFilter(Integer.valueOf(indexSharp));
            if(clarityFilter != null && clarityFilter instanceof BeautySharpFilter){
                ((BeautySharpFilter)clarityFilter).setClarityAlpha(1f * this.beautyData.getClarityAlpha());
            }

            // Slot 3 holds whatever MakeUpFilterGroup.preInitFilter returned, so each
            // teeth-whitening type it may hold gets the value; any other type is left alone.
            AbstractFilter whitenFilter = getFilter(Integer.valueOf(indexMakeUp));
            if(whitenFilter != null && whitenFilter instanceof WhitenTeethFilter) {
                ((WhitenTeethFilter)whitenFilter).setWhitenTeethParams(this.beautyData.getTeethWhitening());
            } else if(whitenFilter != null && whitenFilter instanceof MakeUpMouth) {
                ((MakeUpMouth)whitenFilter).setWhitenTeethParams(this.beautyData.getTeethWhitening());
            } else if(whitenFilter != null && whitenFilter instanceof MakeUpMouthV2){
                ((MakeUpMouthV2)whitenFilter).setWhitenTeethParams(this.beautyData.getTeethWhitening());
            }
            AbstractFilter beautifyFilter = getFilter(Integer.valueOf(indexBeautify));
            if(beautifyFilter != null && beautifyFilter instanceof BeautifyFilter){
                ((BeautifyFilter)beautifyFilter).setMakeUpsData(this.beautyData);
            }
        }
    }

    public void setShapeData(ShapeData shapeData){
        this.shapeData = shapeData;
        if(this.shapeData != null){
            // initFilters reads mCropEnable only during construction, where setShapeData runs
            // before the crop block, so this flag decides crop creation only then.
            if(config != null){
                config.mCropEnable = true;
            }
            AbstractFilter beautifyFilter = getFilter(Integer.valueOf(indexBeautify));
            if (beautifyFilter != null && beautifyFilter instanceof BeautifyFilter) {
                ((BeautifyFilter)beautifyFilter).setShapeData(this.shapeData);
            }
        }
    }

    public void setColorFilterRes(ColorFilterRes colorFilterRes){
        // A null resource leaves colorFilterEnabled unchanged.
        if(colorFilterRes == null){
            return;
        }
        // Enabled by a first filter entry with a resource, by a vignette, or by a configured dark
        // mode (not -1); when disabled, the filter's data is not touched.
        if((colorFilterRes.getFilterData() != null && colorFilterRes.getFilterData().length >= 1 && colorFilterRes.getFilterData()[0] != null && colorFilterRes.getFilterData()[0].getRes() != null)){
            this.colorFilterEnabled = true;
        }else if(colorFilterRes.hasVignette() || (config != null && config.mFilterDarkEnable != -1)){
            this.colorFilterEnabled = true;
        } else {
            this.colorFilterEnabled = false;
        }
        if(this.colorFilterEnabled){
            AbstractFilter colorFilter = getFilter(Integer.valueOf(indexColor));
            if(colorFilter != null) {
                // mFilterDarkEnable 1 selects dark, any other value but -1 selects light, and -1
                // uses the single-argument form; an mFilterAlpha of -1 leaves the alpha as is. The
                // casts rely on initFilters putting only a DynamicColorFilter in slot 7.
                if(config != null && config.mFilterDarkEnable != -1) {
                    ((DynamicColorFilter)colorFilter).setFilterData(colorFilterRes,config.mFilterDarkEnable == 1 ? true : false);
                }else {
                    ((DynamicColorFilter)colorFilter).setFilterData(colorFilterRes);
                }
                if(config != null && config.mFilterAlpha != -1) {
                    ((DynamicColorFilter)colorFilter).setFilterAlpha(config.mFilterAlpha);
                }
            }
        }
    }

    private FloatBuffer selectFlipBuffer(FloatBuffer textureBuffer,FloatBuffer flipTextureBuffer,boolean isNeedFlipTexture){
        // Falls back to the normal coordinates when no rotation buffer has been set.
        if(isNeedFlipTexture && flipTextureBuffer != null){
            return flipTextureBuffer;
        }else{
            return textureBuffer;
        }
    }
}
