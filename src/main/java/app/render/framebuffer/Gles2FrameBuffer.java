/*
 * Keeps a set of OpenGL ES 2.0 offscreen framebuffers, one per slot, each with its own RGBA
 * texture as the color attachment and optionally one renderbuffer used as either a depth or a
 * stencil attachment, never both. allocate generates all ids in bulk and then wires each slot's
 * framebuffer in one loop. resize deletes and regenerates the same objects at a new size or slot
 * count; on first use it hands off to allocate and then marks the object initialized. The
 * inherited currentIndex picks the slot that getCurrentTexture reports and bindExternalTexture
 * rebinds, while getNextTexture reads the slot after it. Every method issues GL calls, so it must
 * run on the thread whose GL context owns these objects.
 */
package app.render.framebuffer;

import android.opengl.GLES20;

/**
 * Frame Buffer Object (FB0) 的 Open GL ES 2.0 的实现类
 */
class Gles2FrameBuffer extends AbstractFrameBuffer {

    /**
     * 纹理的标识符
     */
    private volatile int[] textureIds;

    /**
     * 渲染缓冲 (Render Buffer) 的标识符, 用于深度或模板附件
     */
    private volatile int[] renderbufferIds;

    /**
     * 缓冲区对象 (Frame Buffer) 的标识符
     */
    private volatile int[] framebufferIds;

    /**
     * 构造函数
     * Open GL ES 2.0 下不能在同一个 FrameBuffer 上同时挂载深度和模板缓冲
     *
     * @param width      FrameBuffer 的宽度
     * @param height     FrameBuffer 的高度
     * @param bufferSize FrameBuffer 的缓冲区个数
     * @param color      是否要挂载颜色纹理 (8位色版本)
     * @param depth      是否要挂载深度缓冲附件
     * @param stencil    是否要挂载模板缓冲附件
     */
    Gles2FrameBuffer(int width,
                     int height,
                     int bufferSize,
                     boolean color,
                     boolean depth,
                     boolean stencil) {

        // Only forwards the arguments, and no GL object is created here. The ES 2.0 rule against
        // depth plus stencil is enforced later, when allocate throws.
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
        // The caller's index goes through the inherited normalizeIndex before it selects a
        // framebuffer, and that normalized value is what is stored in currentIndex at the end.
        index = normalizeIndex(index);
        // 绑定缓冲区对象, 使其成为当前的 Frame Buffer
        // GL_FRAMEBUFFER 其实是 GL_DRAW_FRAMEBUFFER 和 GL_READ_FRAMEBUFFER 的结合
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[index]);

        // Zero is the GL name reserved for no texture object and is never returned by
        // glGenTextures, so it serves as the signal to fall back to this slot's own texture.
        if (externalTexture != 0) {
            // 将外部的纹理附加到当前的颜色附件 (如果不想渲染到默认的缓冲区, 你需要将颜色附件关联到一个纹理)
            // 参数 attachment: 三种
            // (1) GL_COLOR_ATTACHMENT0,
            // (2) GL_DEPTH_ATTACHMENT,
            // (3) GL_STENCIL_ATTACHMENT
            // 也可以挂载深度和模板缓冲到一个纹理, 在 ES 2.0中不支持
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, externalTexture, 0);
            // 更新颜色、深度、模板缓冲的状态, 首参 false 表示使用的是外部纹理
            updateColorState(false, true,
                    true, true, true);
            // Only the color attachment changes in this branch; the depth or stencil renderbuffer
            // that allocate or resize attached to this framebuffer is left in place.
            updateDepthState(false, true);
            updateStencilState(false, true);
        } else {
            // 将缓冲区纹理附加到当前的颜色附件 (如果不想渲染到默认的缓冲区, 你需要将颜色附件关联到一个纹理)
            // 参数 attachment: 三种
            // (1) GL_COLOR_ATTACHMENT0,
            // (2) GL_DEPTH_ATTACHMENT,
            // (3) GL_STENCIL_ATTACHMENT
            // 也可以挂载深度和模板缓冲到一个纹理, 在 ES 2.0中不支持
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureIds[index], 0);
            // 更新颜色、深度、模板缓冲的状态, 首参 true 表示使用的是自有纹理
            updateColorState(true, true,
                    true, true, true);
            updateDepthState(true, true);
            updateStencilState(true, true);
        }
        // 切到 <index> 的颜色缓冲上, 准备进行读写操作
        currentIndex = index;

        // Reaching this point always yields true, so the only false result of bindExternalTexture
        // comes from isAllocated. The slot's framebuffer is left bound, so later draws go into it
        // until another framebuffer is bound.
        return true;
    }

    /**
     * 判断帧缓存是否分配并创建
     */
    private boolean isAllocated() {
        // True only after initialized is set and framebufferIds holds at least one id. A slot
        // count of zero therefore reads as not allocated, and both texture getters return 0.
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
        // The short-circuit keeps bindAttachment from indexing framebufferIds before allocation.
        // Only the current slot's color attachment is replaced, and other slots keep their own
        // textures; passing 0 re-attaches the slot's own texture.
        return isAllocated()
                && bindAttachment(currentIndex, externalTexture);
    }


    /**
     * 释放帧缓冲、纹理和渲染缓冲
     */
    @Override
    public void release() {
        // allocate and resize keep every id array at exactly bufferSize entries, so this count
        // matches the array lengths used below.
        super.release();
        // 得到颜色缓冲区对象 Frame Buffer 的个数
        int bufferSize = this.bufferSize;
        // 删除颜色缓冲区对象
        if (this.framebufferIds != null) {
            // Under GL rules, deleting the framebuffer that is currently bound makes the default
            // framebuffer, name 0, bound again.
            GLES20.glDeleteFramebuffers(bufferSize, this.framebufferIds, 0);
        }
        // 删除纹理
        if (this.textureIds != null) {
            // Only textures generated here are deleted. A texture passed to bindExternalTexture is
            // never stored in textureIds and stays owned by the caller.
            GLES20.glDeleteTextures(bufferSize, this.textureIds, 0);
        }
        // 删除渲染缓冲
        if (this.renderbufferIds != null) {
            // renderbufferIds is null when neither depth nor stencil was requested, so color-only
            // buffers skip this step.
            GLES20.glDeleteRenderbuffers(bufferSize, this.renderbufferIds, 0);
        }
    }

    /**
     * 获取当前颜色缓冲的纹理 id
     */
    @Override
    public int getCurrentTexture() {
        // resize resets currentIndex to 0 when the slot count drops to or below it, which keeps
        // this lookup inside textureIds. While an external texture is attached, this still returns
        // the slot's own texture id.
        return isAllocated() ?
                this.textureIds[this.currentIndex]
                : 0;
    }

    /**
     * 获取下一个颜色缓冲的纹理 id
     */
    @Override
    public int getNextTexture() {
        // Before allocation this returns 0, the same no-texture value that getCurrentTexture uses.
        if (!isAllocated()) {
            return 0;
        }
        // Only reads an id: currentIndex is not advanced and nothing is bound.
        final int nextIndex = getNextIndex(this.currentIndex);
        return textureIds[nextIndex];
    }

    /**
     * 分配 FrameBuffer 相关资源
     *
     * @param width          FrameBuffer 的宽度
     * @param height         FrameBuffer 的高度
     * @param bufferSize     FrameBuffer 的缓冲区个数
     * @param hasColorAttr   是否要挂载颜色纹理 (8位色版本)
     * @param has24DepthAtt  是否要挂载深度缓冲附件
     * @param has8StencilAtt 是否要挂载模板缓冲附件
     */
    @Override
    protected void allocate(int width,
                            int height,
                            int bufferSize,
                            boolean hasColorAttr,
                            boolean has24DepthAtt,
                            boolean has8StencilAtt) {

        // Core ES 2.0 offers no packed depth-stencil renderbuffer format, so one renderbuffer
        // cannot serve both attachments. The check runs before any glGen call, so a rejected
        // request leaves no GL objects behind.
        if (has24DepthAtt && has8StencilAtt) {
            // Open GL es2.0 版本不能在同一个 FrameBuffer 上同时挂载深度和模板附件
            throw new RuntimeException("Open GL ES2.0 不能在同一个 FrameBuffer 上同时挂载深度和模板缓冲区 \n" +
                    "(原因: fbo 同时挂载深度、模板rbo, 需要的格式是 GLES30.GL_DEPTH24_STENCIL8) \n" +
                    "如需必要, 请使用 TextureFboMgr30, 使用前请确保手机支持 Open GL ES 3.0或以上 \n " +
                    "详情请参考: https://www.khronos.org/opengl/wiki/Common_Mistakes");
        }

        // Also thrown before any GL object exists, because a framebuffer with no attachment at all
        // could never be complete.
        if (!hasColorAttr && !has24DepthAtt && !has8StencilAtt) {
            // 颜色、深度、模板 都缺失的情况下的 FrameBuffer
            throw new RuntimeException("构建一个颜色、深度、模板都没有挂载的 FrameBuffer 并没有意义");
        }

        // 生成帧缓存对象的 id 值
        this.framebufferIds = new int[bufferSize];
        // One framebuffer per slot. For example, bufferSize 2 gives two framebuffer ids, and each
        // later gets the texture and renderbuffer at the same index.
        GLES20.glGenFramebuffers(bufferSize, this.framebufferIds, 0);


        // textureIds stays null when color is off, and the loop below and resize test the same
        // flag before touching it.
        if (hasColorAttr) {
            // 申请离屏渲染纹理
            this.textureIds = new int[bufferSize];
            GLES20.glGenTextures(bufferSize, this.textureIds, 0);
        }

        // A single renderbuffer per slot is enough because at most one of depth and stencil can be
        // on here.
        if (has24DepthAtt || has8StencilAtt) {

            // 申请渲染缓冲区
            this.renderbufferIds = new int[bufferSize];
            GLES20.glGenRenderbuffers(bufferSize, this.renderbufferIds, 0);

        }

        // Each attachment call targets whichever framebuffer is bound at that moment, so the bind
        // must come first in every iteration.
        for (int index = 0; index < bufferSize; index++) {

            // 绑定 FrameBuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[index]);

            if (hasColorAttr) {
                // 绑定纹理
                final int textureId = textureIds[index];
                // ES 2.0 treats a non-power-of-two texture as complete only with non-mipmap
                // filtering and clamp-to-edge wrapping, so these settings let width and height be
                // any size. glTexImage2D with a null buffer only reserves width × height × 4
                // bytes; for example, 1080 × 1920 gives 8,294,400 bytes per slot, with undefined
                // contents until something is drawn.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

                // 设置缩小过滤为线性插值
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                // 设置放大过滤为线性插值
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                // 设置图片
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                        0, //基础 mipmap 层级
                        GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        null);


                // 将 fbo 的第一个颜色附件挂载到一个纹理上
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        textureId,
                        0);
            }

            if (has24DepthAtt || has8StencilAtt) {

                // 绑定渲染缓冲区对象作为 FBO 深度或模板附件
                final int renderbufferId = renderbufferIds[index];
                // glRenderbufferStorage sizes whichever renderbuffer is bound, so this bind must
                // precede it.
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);

                // Depth can take the first branch only because allocate has already rejected depth
                // plus stencil. Depth storage is 16 bits per pixel, for example 1080 × 1920 × 2 =
                // 4,147,200 bytes; the stencil branch uses 8 bits per pixel.
                if (has24DepthAtt) {
                    // 为渲染缓冲区对象分配存储空间
                    GLES20.glRenderbufferStorage(
                            GLES20.GL_RENDERBUFFER,
                            GLES20.GL_DEPTH_COMPONENT16,
                            width,
                            height);
                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的深度缓冲区上
                    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                            GLES20.GL_DEPTH_ATTACHMENT,
                            GLES20.GL_RENDERBUFFER,
                            renderbufferId);
                } else {
                    // 为渲染缓冲区对象分配存储空间
                    GLES20.glRenderbufferStorage(
                            GLES20.GL_RENDERBUFFER,
                            GLES20.GL_STENCIL_INDEX8,
                            width,
                            height);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的模板缓冲区上
                    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                            GLES20.GL_STENCIL_ATTACHMENT,
                            GLES20.GL_RENDERBUFFER,
                            renderbufferId);
                }
            }

        }

        // 纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // 缓冲对象
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // 渲染缓冲对象
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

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

        // A repeated call with the same size and slot count on an initialized buffer changes
        // nothing, which keeps per-frame calls cheap; before initialization, any values pass
        // through.
        if (isInitialized()
                && width == this.width
                && height == this.height
                && this.bufferSize == bufferSize) {
            // 不改变尺寸
            return;
        }
        this.width = width;
        this.height = height;
        // Must be computed before bufferSize is overwritten on the next line.
        boolean changeBufferSize = (this.bufferSize != bufferSize);
        this.bufferSize = bufferSize;
        // For example, shrinking from 3 slots to 2 while currentIndex is 2 would leave it past the
        // end of the new arrays, so it returns to slot 0. Growing keeps the index.
        if (this.currentIndex >= bufferSize) {
            this.currentIndex = 0;
        }
        // The attachment choices come from inherited flags rather than from arguments, so resize
        // can change size and slot count but never which attachments exist.
        boolean hasColorAttr = hasColor;
        boolean has24DepthAtt = hasDepth;
        boolean has8StencilAtt = hasStencil;

        // Width, height and bufferSize are already stored at this point. initialized is set only
        // after allocate returns, so if allocate throws, the object stays uninitialized.
        if (!isInitialized()) {

            // 进行分配
            allocate(width,
                    height,
                    bufferSize,
                    hasColorAttr,
                    has24DepthAtt,
                    has8StencilAtt);
            // 标记已经初始化
            this.initialized = true;
            return;
        }

        // Old textures are deleted using the old array length and then regenerated. With an
        // unchanged count the same array is zeroed and refilled; otherwise a new array of the new
        // length replaces it. For example, going from 2 to 3 slots deletes 2 ids and generates 3.
        if (this.textureIds != null) {
            // 先删除原来的纹理
            int currBufferSize = this.textureIds.length;
            GLES20.glDeleteTextures(currBufferSize, this.textureIds, 0);

            if (changeBufferSize) {
                // 缓冲区的个数修改了...
                this.textureIds = new int[bufferSize];
            } else {
                // 缓冲区的个数没变
                for (int i = 0; i < currBufferSize; i++) {
                    this.textureIds[i] = 0;
                }
            }
            // 再重新生成纹理
            GLES20.glGenTextures(bufferSize, this.textureIds, 0);
        }

        // Same delete-and-regenerate pattern as the textures, skipped when no renderbuffers were
        // created.
        if (this.renderbufferIds != null) {
            // 先删除原来的渲染缓冲区
            int currBufferSize = this.renderbufferIds.length;
            GLES20.glDeleteRenderbuffers(currBufferSize, this.renderbufferIds, 0);
            if (changeBufferSize) {
                // 缓冲区的个数修改了...
                this.renderbufferIds = new int[bufferSize];
            } else {
                // 缓冲区的个数没变
                for (int i = 0; i < currBufferSize; i++) {
                    this.renderbufferIds[i] = 0;
                }
            }
            // 再重新生成渲染缓冲区
            GLES20.glGenRenderbuffers(bufferSize, this.renderbufferIds, 0);

        }


        // When the count is unchanged, the old array is reused directly and glGenFramebuffers
        // overwrites its entries.
        if (this.framebufferIds != null) {
            // 先删除原来的帧缓冲
            GLES20.glDeleteFramebuffers(this.framebufferIds.length, this.framebufferIds, 0);
            if (changeBufferSize) {
                this.framebufferIds = new int[bufferSize];
            }

            // 再重新生成一个缓冲
            GLES20.glGenFramebuffers(bufferSize, this.framebufferIds, 0);
        }

        // Freshly generated objects have no storage or attachments, so each slot is rebuilt the
        // same way allocate builds it, at the new width and height.
        for (int index = 0; index < bufferSize; index++) {
            // 帧缓存重新绑定
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[index]);

            if (hasColorAttr) {
                // 绑定离屏纹理
                final int textureId = textureIds[index];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

                // 设置缩小过滤为线性插值
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                // 设置放大过滤为线性插值
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                // 设置图片
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                        0, //基础 mipmap 层级
                        GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        null);

                // 将 fbo 的第一个颜色附件挂载到一个纹理上
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        textureId,
                        0);
            }

            if (has24DepthAtt || has8StencilAtt) {
                // Open GL ES2.0版本不支持同时挂载深度和模板缓冲区
                // 绑定渲染缓冲区对象作为FBO深度或模板附件
                final int renderbufferId = this.renderbufferIds[index];
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);

                // Depth-only storage is 16-bit and goes on the depth attachment point; otherwise
                // the 8-bit stencil branch runs.
                if (has24DepthAtt) {
                    // 为渲染缓冲区对象分配存储空间
                    GLES20.glRenderbufferStorage(
                            GLES20.GL_RENDERBUFFER,
                            GLES20.GL_DEPTH_COMPONENT16,
                            width,
                            height);
                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的深度缓冲区上
                    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                            GLES20.GL_DEPTH_ATTACHMENT,
                            GLES20.GL_RENDERBUFFER,
                            renderbufferId);
                } else {
                    // 为渲染缓冲区对象分配存储空间
                    GLES20.glRenderbufferStorage(
                            GLES20.GL_RENDERBUFFER,
                            GLES20.GL_STENCIL_INDEX8,
                            width,
                            height);

                    // 将渲染缓冲区对象当成一个缓冲区附加到 FBO 的模板缓冲区上
                    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                            GLES20.GL_STENCIL_ATTACHMENT,
                            GLES20.GL_RENDERBUFFER,
                            renderbufferId);
                }
            }

        }


        // 纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Frame Buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // RBO
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }

}
