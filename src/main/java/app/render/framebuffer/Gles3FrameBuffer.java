/*
 * Keeps a set of OpenGL ES 3.0 offscreen framebuffers, one per slot, each with its own RGBA
 * texture as the color attachment and an optional renderbuffer for depth, stencil or both. When
 * both are requested, a single packed 24-bit depth and 8-bit stencil renderbuffer is attached at
 * both points. allocate creates every slot's objects; resize deletes and rebuilds them at a new
 * size or slot count, and on first use delegates to allocate and sets initialized. The inherited
 * currentIndex picks the slot whose texture getCurrentTexture returns and whose framebuffer
 * bindExternalTexture binds, while getNextTexture reads the following slot. All methods issue GL
 * calls and need the owning GL context current on the calling thread.
 */
package app.render.framebuffer;

import android.opengl.GLES30;

/**
 * Frame Buffer Object (FB0) 的 Open GL ES 3.0 的实现类
 */
class Gles3FrameBuffer extends AbstractFrameBuffer {

    /**
     * 纹理的标识符
     */
    private volatile int[] textureIds;

    /**
     * 渲染缓冲 (Render Buffer) 的标识符, 用于深度和/或模板附件
     */
    private volatile int[] renderbufferIds;

    /**
     * 缓冲区对象 (Frame Buffer) 的标识符
     */
    private volatile int[] framebufferIds;


    Gles3FrameBuffer(int width,
                     int height,
                     int bufferSize,
                     boolean color,
                     boolean depth,
                     boolean stencil) {

        // Only hands the arguments to the base class; GL objects are created later, by allocate.
        super(width, height, bufferSize, color, depth, stencil);

    }


    /**
     * 绑定 framebufferIds[index] 对应的 fbo, 并把纹理挂载到它的颜色附件上
     *
     * @param index           缓冲区对象的缓冲区的索引
     * @param externalTexture 外部的纹理, 不为 0 时使用它, 为 0 则使用 textureIds[index]
     * @return 操作结果 true 为操作成功
     */
    private boolean bindAttachment(int index, int externalTexture) {
        // The index is normalized by the inherited normalizeIndex before it selects a framebuffer,
        // and the normalized value becomes currentIndex below.
        index = normalizeIndex(index);
        // 绑定缓冲区对象, 使其成为当前的 Frame Buffer
        // GL_FRAMEBUFFER 其实是 GL_DRAW_FRAMEBUFFER 和 GL_READ_FRAMEBUFFER 的结合
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferIds[index]);

        // GL never generates texture name 0, so 0 is free to mean "use this slot's own texture"
        // instead of an external one.
        if (externalTexture != 0) {
            // 将外部的纹理附加到当前的颜色附件 (如果不想渲染到默认的缓冲区, 你需要将颜色附件关联到一个纹理)
            // 参数 attachment: GL_COLOR_ATTACHMENT0、GL_DEPTH_ATTACHMENT 或者
            // GL_STENCIL_ATTACHMENT, 也可以挂载深度和模板缓冲到一个纹理 GL_DEPTH_STENCIL_ATTACHMENT
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                    GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, externalTexture, 0);
            // 更新颜色、深度、模板缓冲的状态, 首参 false 表示使用的是外部纹理
            updateColorState(false, true,
                    true, true, true);
            // Only the color attachment is swapped here; any depth or stencil renderbuffer
            // attached to this framebuffer stays attached.
            updateDepthState(false, true);
            updateStencilState(false, true);
        } else {
            // 将缓冲区纹理附加到当前的颜色附件 (如果不想渲染到默认的缓冲区, 你需要将颜色附件关联到一个纹理)
            // 参数 attachment: GL_COLOR_ATTACHMENT0、GL_DEPTH_ATTACHMENT 或者
            // GL_STENCIL_ATTACHMENT, 也可以挂载深度和模板缓冲到一个纹理 GL_DEPTH_STENCIL_ATTACHMENT
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                    GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, textureIds[index], 0);
            // 更新颜色、深度、模板缓冲的状态, 首参 true 表示使用的是自有纹理
            updateColorState(true, true,
                    true, true, true);
            // Passing 0 through bindExternalTexture lands here and re-attaches the slot's own
            // texture after an external one was used.
            updateDepthState(true, true);
            updateStencilState(true, true);
        }
        // 切到 <index> 的颜色缓冲上, 准备进行读写操作
        currentIndex = index;

        // Always true once reached, so bindExternalTexture fails only when isAllocated is false.
        // The framebuffer remains bound after returning, so subsequent draws target it.
        return true;
    }

    /**
     * 判断帧缓存是否分配并创建
     */
    private boolean isAllocated() {
        // Requires both the initialized flag and a non-empty framebufferIds; with zero slots,
        // every getter reports 0 and bindExternalTexture returns false.
        return isInitialized()
                && framebufferIds != null
                && framebufferIds.length > 0;
    }


    /**
     * 绑定外部的纹理, 绑定到该 fbo 的当前颜色缓冲上, 这样会使用你传入的纹理作为颜色缓冲来进行操作
     *
     * @param externalTexture 外部需要绑定的纹理
     * @return 操作结果 true 为操作成功
     */
    @Override
    public boolean bindExternalTexture(int externalTexture) {
        // The && stops bindAttachment from running, and from indexing the id arrays, before
        // anything is allocated.
        return isAllocated()
                && bindAttachment(currentIndex, externalTexture);
    }


    /**
     * 释放帧缓冲、纹理和渲染缓冲
     */
    @Override
    public void release() {
        // Base-class cleanup runs first. The counts below use bufferSize, which allocate and
        // resize keep equal to each array's length.
        super.release();
        // 得到颜色缓冲区对象 Frame Buffer 的个数
        int bufferSize = this.bufferSize;
        // 删除颜色缓冲区对象
        if (this.framebufferIds != null) {
            // Under GL rules, deleting a bound framebuffer reverts the binding to the default
            // framebuffer, 0.
            GLES30.glDeleteFramebuffers(bufferSize, this.framebufferIds, 0);
        }
        // 删除纹理
        if (this.textureIds != null) {
            // Only textures created by this class are deleted; an external texture handed to
            // bindExternalTexture is never stored here.
            GLES30.glDeleteTextures(bufferSize, this.textureIds, 0);
        }
        // 删除渲染缓冲
        if (this.renderbufferIds != null) {
            // Skipped for color-only buffers, whose renderbufferIds was never created.
            GLES30.glDeleteRenderbuffers(bufferSize, this.renderbufferIds, 0);
        }
    }

    /**
     * 获取当前颜色缓冲的纹理 id
     */
    @Override
    public int getCurrentTexture() {
        // resize keeps currentIndex below the slot count, so this stays inside textureIds. The
        // slot's own texture is reported even while an external texture is attached.
        return isAllocated() ?
                this.textureIds[this.currentIndex]
                : 0;
    }

    /**
     * 获取下一个颜色缓冲的纹理 id
     */
    @Override
    public int getNextTexture() {
        // Returns 0 before allocation, matching getCurrentTexture.
        if (!isAllocated()) {
            return 0;
        }
        // Only looks up an id; currentIndex is not advanced and nothing is bound.
        final int nextIndex = getNextIndex(this.currentIndex);
        return textureIds[nextIndex];
    }

    /**
     * 分配 FrameBuffer 相关资源
     *
     * @param width      FrameBuffer 的宽度
     * @param height     FrameBuffer 的高度
     * @param bufferSize FrameBuffer 的缓冲区个数
     * @param color      是否要挂载颜色纹理 (8位色版本)
     * @param depth      是否要挂载深度缓冲附件
     * @param stencil    是否要挂载模板缓冲附件
     */
    @Override
    protected void allocate(int width,
                            int height,
                            int bufferSize,
                            boolean color,
                            boolean depth,
                            boolean stencil) {

        // Rejected before any glGen call, so no GL objects are left behind; a framebuffer with no
        // attachments could never be complete.
        if (!color && !depth && !stencil) {
            // 颜色、深度、模板 都缺失的情况下的 FrameBuffer
            throw new RuntimeException("构建一个颜色、深度、模板都没有挂载的 FrameBuffer 并没有意义");
        }

        // 生成帧缓存对象的 id 值
        this.framebufferIds = new int[bufferSize];
        // One framebuffer per slot; index i of each id array belongs to the same slot.
        GLES30.glGenFramebuffers(bufferSize, this.framebufferIds, 0);

        if (color) {
            // 申请离屏渲染纹理
            this.textureIds = new int[bufferSize];
            // Left null when color is off; later code checks the same flag before using it.
            GLES30.glGenTextures(bufferSize, this.textureIds, 0);
        }

        if (depth || stencil) {
            // 申请渲染缓冲区
            this.renderbufferIds = new int[bufferSize];
            // One renderbuffer per slot covers depth, stencil or both, because the combined case
            // uses one packed format.
            GLES30.glGenRenderbuffers(bufferSize, this.renderbufferIds, 0);
        }


        // Attachment calls act on the currently bound framebuffer, so each iteration binds its
        // slot first.
        for (int index = 0; index < bufferSize; index++) {

            // 绑定 FrameBuffer
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferIds[index]);

            if (color) {
                // 绑定纹理
                final int textureId = textureIds[index];
                // Non-mipmap linear filtering means the texture is complete without generating
                // mipmaps, and clamp-to-edge avoids sampling wrapped texels at the border. The
                // null data pointer reserves width × height × 4 bytes without uploading pixels;
                // for example, 720 × 1280 gives 3,686,400 bytes per slot.
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);

                // 设置缩小过滤为线性插值
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                // 设置放大过滤为线性插值
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

                // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

                // 设置图片
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D,
                        0, //基础 mipmap 层级
                        GLES30.GL_RGBA, width, height, 0,
                        GLES30.GL_RGBA,
                        GLES30.GL_UNSIGNED_BYTE,
                        null);


                // 将 fbo 的第一个颜色附件挂载到一个纹理上
                GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                        GLES30.GL_COLOR_ATTACHMENT0,
                        GLES30.GL_TEXTURE_2D,
                        textureId,
                        0);
            }

            if (depth || stencil) {

                // 绑定渲染缓冲区对象作为 FBO 深度和/或模板附件
                final int renderbufferId = renderbufferIds[index];
                // glRenderbufferStorage allocates for the renderbuffer currently bound, so this
                // bind must come first.
                GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderbufferId);

                // A DEPTH24_STENCIL8 renderbuffer takes 4 bytes per pixel; for example, 1080 ×
                // 1920 gives 8,294,400 bytes. Attaching the same renderbuffer at both the depth
                // and the stencil points gives one combined depth-stencil attachment; depth alone
                // uses 16 bits per pixel and stencil alone 8 bits.
                if (depth && stencil) {

                    // 为渲染缓冲区对象分配存储空间
                    GLES30.glRenderbufferStorage(
                            GLES30.GL_RENDERBUFFER,
                            GLES30.GL_DEPTH24_STENCIL8,
                            width,
                            height);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的深度缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_DEPTH_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的模板缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_STENCIL_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);
                } else if (depth) {
                    // 为渲染缓冲区对象分配存储空间
                    GLES30.glRenderbufferStorage(
                            GLES30.GL_RENDERBUFFER,
                            GLES30.GL_DEPTH_COMPONENT16,
                            width,
                            height);
                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的深度缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_DEPTH_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);
                } else {
                    // 为渲染缓冲区对象分配存储空间
                    GLES30.glRenderbufferStorage(
                            GLES30.GL_RENDERBUFFER,
                            GLES30.GL_STENCIL_INDEX8,
                            width,
                            height);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的模板缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_STENCIL_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);
                }
            }

        }

        // 纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        // 缓冲对象
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        // 渲染缓冲对象
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0);

    }

    /**
     * 重新改变缓冲的尺寸大小
     *
     * @param bufferSize FrameBuffer 的缓冲区个数
     * @param width      画面的宽度
     * @param height     画面的高度
     */
    @Override
    public void resize(int bufferSize,
                       int width,
                       int height) {

        // With the same size and slot count on an initialized buffer this returns at once, so
        // calling it every frame costs nothing extra.
        if (isInitialized()
                && width == this.width
                && height == this.height
                && this.bufferSize == bufferSize) {
            // 不改变尺寸
            return;
        }
        this.width = width;
        this.height = height;
        // Has to be read before bufferSize is replaced on the next line.
        boolean changeBufferSize = (this.bufferSize != bufferSize);
        this.bufferSize = bufferSize;
        // 缓冲区个数减少时, 当前索引可能已超出新的范围, 回到第一个缓冲
        if (this.currentIndex >= bufferSize) {
            this.currentIndex = 0;
        }
        // Which attachments exist comes from inherited flags, so resize changes dimensions and
        // slot count only.
        boolean hasColorAttr = hasColor;
        boolean has24DepthAtt = hasDepth;
        boolean has8StencilAtt = hasStencil;

        // On the first call the new dimensions are already stored. initialized is set after
        // allocate returns, so if allocate throws, the object stays uninitialized and a later call
        // tries again.
        if (!isInitialized()) {

            // 进行分配
            allocate(width,
                    height,
                    bufferSize,
                    hasColorAttr,
                    has24DepthAtt,
                    has8StencilAtt);
            // 标记已经初始化
            initialized = true;
            return;
        }

        if (this.textureIds != null) {
            // 先删除原来的纹理
            int currBufferSize = this.textureIds.length;
            // Deletion uses the old array length, which can differ from the new bufferSize; for
            // example, going from 3 to 2 slots deletes 3 ids and then generates 2.
            GLES30.glDeleteTextures(currBufferSize, this.textureIds, 0);

            // 清零原有的标识符
            for (int i = 0; i < currBufferSize; i++) {
                // Clearing leaves no stale names in the array between deletion and regeneration.
                this.textureIds[i] = 0;
            }
            // A changed count needs an array of the new length; otherwise the cleared array is
            // refilled in place.
            if (changeBufferSize) {
                // 缓冲区的个数修改了...
                this.textureIds = new int[bufferSize];
            }
            // 再重新生成纹理
            GLES30.glGenTextures(bufferSize, this.textureIds, 0);
        }

        if (this.renderbufferIds != null) {
            // 先删除原来的渲染缓冲区
            int currBufferSize = renderbufferIds.length;
            // Same delete, clear and regenerate steps as the textures, run only when renderbuffers
            // exist.
            GLES30.glDeleteRenderbuffers(currBufferSize, renderbufferIds, 0);

            // 清零原有的标识符
            for (int i = 0; i < currBufferSize; i++) {
                renderbufferIds[i] = 0;
            }

            if (changeBufferSize) {
                // 缓冲区的个数修改了...
                renderbufferIds = new int[bufferSize];
            }
            // 再重新生成渲染缓冲区
            GLES30.glGenRenderbuffers(bufferSize, renderbufferIds, 0);

        }


        // Framebuffers are regenerated last, and when the count is unchanged their array is reused
        // without clearing; glGenFramebuffers overwrites every entry.
        if (framebufferIds != null) {
            // 先删除原来的帧缓冲
            GLES30.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);

            if (changeBufferSize) {
                // 缓冲区的个数修改了...
                framebufferIds = new int[bufferSize];
            }

            // 再重新生成一个缓冲
            GLES30.glGenFramebuffers(bufferSize, framebufferIds, 0);
        }

        // New objects have neither storage nor attachments, so every slot is rebuilt with the new
        // width and height, the same way allocate builds it.
        for (int index = 0; index < bufferSize; index++) {
            // Frame Buffer 重新绑定
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferIds[index]);

            if (hasColorAttr) {
                // 绑定离屏纹理
                final int textureId = textureIds[index];
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);

                // 设置缩小过滤为线性插值
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                // 设置放大过滤为线性插值
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

                // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

                // 设置图片
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D,
                        0, //基础 mipmap 层级
                        GLES30.GL_RGBA, width, height, 0,
                        GLES30.GL_RGBA,
                        GLES30.GL_UNSIGNED_BYTE,
                        null);

                // 将 fbo 的第一个颜色附件挂载到一个纹理上
                GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                        GLES30.GL_COLOR_ATTACHMENT0,
                        GLES30.GL_TEXTURE_2D,
                        textureId,
                        0);

            }

            // The format choice matches allocate: packed depth-stencil for both, 16-bit depth
            // alone, or 8-bit stencil alone.
            if (has24DepthAtt || has8StencilAtt) {
                // 绑定渲染缓冲区对象作为FBO深度和/或模板附件
                final int renderbufferId = renderbufferIds[index];
                GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderbufferId);

                // The same renderbuffer is attached at both points so that depth and stencil share
                // one packed storage.
                if (has24DepthAtt && has8StencilAtt) {
                    // 为渲染缓冲区对象分配存储空间
                    GLES30.glRenderbufferStorage(
                            GLES30.GL_RENDERBUFFER,
                            GLES30.GL_DEPTH24_STENCIL8,
                            width,
                            height);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的深度缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_DEPTH_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的模板缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_STENCIL_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);
                } else if (has24DepthAtt) {
                    // 为渲染缓冲区对象分配存储空间
                    GLES30.glRenderbufferStorage(
                            GLES30.GL_RENDERBUFFER,
                            GLES30.GL_DEPTH_COMPONENT16,
                            width,
                            height);
                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的深度缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_DEPTH_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);
                } else {
                    // 为渲染缓冲区对象分配存储空间
                    GLES30.glRenderbufferStorage(
                            GLES30.GL_RENDERBUFFER,
                            GLES30.GL_STENCIL_INDEX8,
                            width,
                            height);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的模板缓冲区上
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER,
                            GLES30.GL_STENCIL_ATTACHMENT,
                            GLES30.GL_RENDERBUFFER,
                            renderbufferId);
                }
            }

        }


        // 纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        // Frame Buffer
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        // RBO
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0);
    }

}
