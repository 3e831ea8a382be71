/*
 * Plays a video with MediaPlayer into a SurfaceTexture that is backed by an external OES texture,
 * and draws each frame as a full-view quad with OpenGL ES 2.0 on a transparent surface.
 * onSurfaceCreated builds the shader program, vertex buffers, texture and SurfaceTexture on the GL
 * thread, then tells the listener on the main thread. load() creates or resets the player and
 * prepares it asynchronously. Each decoded frame calls onFrameAvailable, which sets a flag,
 * requests a render and, while looping, seeks back near the end of the range. onDrawFrame latches
 * the newest frame and draws only while playing. The frameAvailable flag is shared between the
 * frame callback and the GL thread and is guarded by synchronized(this), and seeks happen only
 * after the caller sets prepared through setPrepared.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlVideoView extends GLSurfaceView implements	GLSurfaceView.Renderer,
														SurfaceTexture.OnFrameAvailableListener {
	/**
	 * Holds the one texture name that glGenTextures fills in createSurfaceTexture; the
	 * SurfaceTexture and drawFrame both use index 0.
	 */
	private int[] textureIds = new int[1];

	// 各类型所占字节数
	private static final int BYTES_PER_SHORT = Short.SIZE / Byte.SIZE;
	/**
	 * Short.SIZE/Byte.SIZE gives 16/8 = 2 bytes and Float.SIZE/Byte.SIZE gives 32/8 = 4 bytes,
	 * used to size the direct buffers, so the 8 vertex floats take 32 bytes.
	 */
	private static final int BYTES_PER_FLOAT = Float.SIZE / Byte.SIZE;

	//是否有新帧可用
	private boolean frameAvailable = false;
	// 顶点坐标
	private final float[] VERTEX_COORDS = { -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f };
	/**
	 * The four clip-space corners are stored as x,y pairs: top-left, bottom-left, bottom-right,
	 * top-right, so the quad covers the whole viewport.
	 */
	private FloatBuffer vertexBuffer;
	// 顶点索引
	private final short[] INDICES = { 0, 1, 2, 0, 2, 3 };
	/**
	 * The indices 0-1-2 and 0-2-3 split the four corners into two triangles.
	 */
	private ShortBuffer indexBuffer;
	// 纹理坐标
	private float[] TEXTURE_COORDS = { 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
			1.0f, 0.0f, 1.0f };
	// 纹理坐标buffer
	private  FloatBuffer textureCoordBuffer;

	//shader
	private int program;
	/**
	 * These locations are looked up in createProgram after linking; GL reports -1 for a name that
	 * is not active.
	 */
	private int textureLocation;
	private int texCoordLocation;
	private int positionLocation;
	private int transformLocation;

	private float scale = 1.0f;

	// 纹理转化矩阵
	private float[] transformMatrix = new float[16];

	// 视频帧纹理
	private SurfaceTexture surfaceTexture;

	/**
	 * Positions are in milliseconds, the unit of MediaPlayer.seekTo and getCurrentPosition, and
	 * they mark the loop window.
	 */
	private int startPosition;
	private int endPosition;

	/**
	 * Wraps surfaceTexture and is handed to the player; bindSurface releases it and replaces it
	 * when the GL surface is recreated.
	 */
	private Surface surface;

	private MediaPlayer mediaPlayer;
	// Surface 是否已创建过，再次创建时需要把新的 Surface 绑定到播放器
	private boolean surfaceReady = false;

	private String dataSource = null;

	/**
	 * Becomes true only through setPrepared, and it gates every seek.
	 */
	private boolean prepared = false;

	/**
	 * Set by start() and cleared when load() switches source; onDrawFrame draws video only while
	 * it is true.
	 */
	private boolean playing = false;

	private boolean looping = false;

	private OnCreatedListener createdListener;

	public GlVideoView(Context context) {
		this(context, null);
	}

	/**
	 * The client version and the config chooser must be set before setRenderer, and setRenderMode
	 * after it, or GLSurfaceView throws. The config asks for RGBA8888 with a 16-bit depth buffer.
	 * RENDERMODE_WHEN_DIRTY means frames are drawn only after requestRender.
	 */
	public GlVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		// 配置 EGL 支持 Alpha 通道
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// 让 Surface 本身支持透明
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	/**
	 * 创建播放用的media player
	 */
	private MediaPlayer createMediaPlayer(Context context){
		return new MediaPlayer();
	}


	/**
	 * Runs on the GL thread. The clear color set here applies from the next glClear, and GL's
	 * default clear color is also transparent black.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// 清空颜色与深度缓冲
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// 设置清屏颜色为全透明
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// updateTexImage must run on the GL thread with the context current, so the frame callback
		// only sets the flag. Each update latches the newest frame and refreshes the matching
		// transform matrix.
		synchronized (this) {
			if (frameAvailable) {
				// 更新为最新的视频帧
				surfaceTexture.updateTexImage();
				// 获取转换矩阵
				surfaceTexture.getTransformMatrix(transformMatrix);
				frameAvailable = false;
			}
		}

		GLES20.glUseProgram(program);
		// While not playing, only the transparent clear is shown, for example right after load()
		// switches source.
		if(playing){
			drawFrame();
		}
		//解绑program
		GLES20.glUseProgram(0);
	}

	/**
	 * Feeds 2 floats per vertex for position, binds the external texture to unit 0, feeds the
	 * texture coordinates and matrix, draws the indexed quad, then disables both attribute arrays.
	 */
	private void drawFrame() {
		// 顶点坐标
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

		// 绑定视频纹理，采样器使用 0 号纹理单元
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(textureLocation, 0);
		// 纹理坐标
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		// Texture coordinates have 4 components, so the 16 floats in TEXTURE_COORDS cover 4
		// vertices; the vertex shader multiplies them by transformMatrix and keeps xy.
		GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);

		// 纹理变换矩阵
		GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
	}

	/**
	 * SurfaceTexture may call this on any thread. The loop check runs once per decoded frame, so
	 * how exact the loop is depends on the frame rate.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this){
			frameAvailable = true;
			requestRender();
			if(isAtLoopEnd()) {
				//循环播放
				seekToStartPosition();
			}
		}
	}

	/**
	 * 是否到了循环即将结束的时候
	 */
	private boolean isAtLoopEnd(){
		if (prepared && looping) {
			// The loop triggers 100 ms early: with endPosition 5000 it seeks back once the
			// position reaches 4900, and only when prepared and looping.
			if(mediaPlayer !=null && mediaPlayer.getCurrentPosition() >= (endPosition - 100)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls setSurface on mediaPlayer directly, so the player must already have been created by
	 * load().
	 */
	private void bindSurface(){
		if(surface != null){
			surface.release();
		}
		surface = new Surface(surfaceTexture);
		mediaPlayer.setSurface(surface);
	}

	private void seekToStartPosition(){
		if(prepared){
			mediaPlayer.seekTo(startPosition);
		}
	}

	/**
	 * Runs on the GL thread whenever an EGL context is created, and objects from an earlier
	 * context are gone, so everything is rebuilt. On the first run surfaceReady is false and
	 * load() attaches the Surface later; on later runs bindSurface moves the player to the new
	 * SurfaceTexture.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		createProgram();

		createBuffers(); // 顶点索引,顶点

		// 创建视频纹理及 SurfaceTexture
		createSurfaceTexture();

		if(surfaceReady){
			//如果已经创建过Surface了
			bindSurface();
		}
		surfaceReady = true;
		if(createdListener != null) {
			// This is posted to the main looper because the callback is on the GL thread, and
			// listeners typically touch views or call load().
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					createdListener.onCreated();
			}
			});
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The quad spans -1..1, so the video is stretched to the full view size.
		GLES20.glViewport(0, 0, width, height);
	}
	
	// 创建视频纹理
	private void createSurfaceTexture(){
		// 纹理坐标缓存
		ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * BYTES_PER_FLOAT);
		// GL reads direct buffers in native byte order, and position(0) rewinds after put so
		// reading starts at the first float. The cast to Buffer calls the Java 8 position(int)
		// signature instead of the covariant override added in Java 9.
		textureByteBuffer.order(ByteOrder.nativeOrder());
		textureCoordBuffer = textureByteBuffer.asFloatBuffer();
		textureCoordBuffer.put(TEXTURE_COORDS);
		((Buffer) textureCoordBuffer).position(0);

		// SurfaceTexture and samplerExternalOES need the texture bound to the
		// GL_TEXTURE_EXTERNAL_OES target rather than GL_TEXTURE_2D.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glGenTextures(1, textureIds, 0);
		ShaderUtils.checkGlError("Texture generate");

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
		ShaderUtils.checkGlError("Texture bind");

		// 视频解码输出到该纹理
		surfaceTexture = new SurfaceTexture(textureIds[0]);
		surfaceTexture.setOnFrameAvailableListener(this);
	}

	/**
	 * Allocates direct native-order buffers: 6 shorts take 12 bytes and 8 floats take 32 bytes,
	 * each rewound after filling.
	 */
	private void createBuffers(){
		// 顶点索引缓存
		ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(INDICES.length * BYTES_PER_SHORT);
		indexByteBuffer.order(ByteOrder.nativeOrder());

		indexBuffer = indexByteBuffer.asShortBuffer();

		indexBuffer.put(INDICES);

		((Buffer) indexBuffer).position(0);

		// 顶点坐标缓存
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * BYTES_PER_FLOAT);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexByteBuffer.asFloatBuffer();

		vertexBuffer.put(VERTEX_COORDS);
		((Buffer) vertexBuffer).position(0);
	}

	/**
	 * The vertex shader passes position through and transforms the texture coordinate by the
	 * SurfaceTexture matrix; the fragment shader samples the external texture unchanged, alpha
	 * included.
	 */
	private void createProgram(){

		String vss = ""
				+ "attribute vec4 vPosition;\n"
				+ "attribute vec4 vTexCoordinate;\n"
				+ "uniform mat4 textureTransform;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "\n"
				+ "void main () {\n"
				+ "    v_TexCoordinate = (textureTransform * vTexCoordinate).xy;\n"
				+ "    gl_Position = vPosition;\n"
				+ "}";


		String fss = ""
				+ "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "uniform samplerExternalOES texture;\n"
				+ "varying vec2 v_TexCoordinate;\n"
				+ "\n"
				+ "void main () {\n"
				+ "    vec4 color = texture2D(texture, v_TexCoordinate);\n"
				+ "    gl_FragColor = color;\n"
				+ "}";

		String[] uniforms = new String[] { "texture", "vPosition", "vTexCoordinate", "textureTransform" };
		program = ShaderUtils.createProgram(ShaderUtils.loadShader(GLES20.GL_VERTEX_SHADER, vss),
				ShaderUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fss), uniforms);
		GLES20.glUseProgram(program);

		textureLocation = GLES20.glGetUniformLocation(program, "texture");
		texCoordLocation = GLES20.glGetAttribLocation(program, "vTexCoordinate");
		positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
		transformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
	}

	/**
	 * isPlaying and pause throw IllegalStateException in states that do not allow them, and that
	 * case is ignored. playing stays true, so the last frame keeps being drawn.
	 */
	public void pause() {
		try {
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
		}catch (IllegalStateException e){

		}
	}

	/**
	 * The first call wraps the current surfaceTexture, so it must come after onSurfaceCreated,
	 * which the created listener signals. prepared is reset here, so the caller must call
	 * setPrepared(true) again, for example from the prepared listener.
	 */
	public void load(String dataSource){
		prepared = false; //reset prepared
		if (mediaPlayer == null) {
			mediaPlayer = createMediaPlayer(getContext());
			surface = new Surface(surfaceTexture);
			mediaPlayer.setSurface(surface);
			try {
				mediaPlayer.setDataSource(dataSource);
				// prepareAsync returns at once, and completion is reported through the
				// OnPreparedListener.
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			playing = false;
			// Clearing playing before requestRender makes the next frame a blank transparent clear
			// while the new source prepares.
			requestRender(); // 先刷新一帧空画面
			try {
				// reset returns the player to the idle state, which setDataSource requires.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(dataSource);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getEndPosition() {
		return this.endPosition;
	}

	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * A failed stop on a player that was never started is ignored, so release() still runs.
	 */
	public void release(){
		if(mediaPlayer != null){
			try {
				mediaPlayer.stop();
			}catch (IllegalStateException e){

			}
			mediaPlayer.release();
		}
		if(surface != null){
			surface.release();
		}
	}

	/**
	 * 设置开始位置并且跳转到此位置
	 */
	public void setStartPositionAndSeek(int start) {
		//差值比较小的情况下就没必要seek了
		if(Math.abs(start - this.startPosition) < 1000){
			return;
		}
		// Changes under 1000 ms are dropped: with startPosition 5000, start 5800 changes nothing,
		// while 6200 is stored and, if prepared, seeked to.
		this.startPosition = start;
		if(prepared){
			mediaPlayer.seekTo(start);
		}
	}

	/**
	 * 设置播放的位置区间，设置后立刻seek到开始位置
	 */
	public void setPositionRange(int start , int end){
		// The range is checked only while looping, so setLoop(true) must come first for an
		// inverted range to be rejected.
		if(looping && end < start)
			throw  new IllegalArgumentException("end must more than start");
		this.startPosition = start;
		this.endPosition = end;
		if(prepared){
			mediaPlayer.seekTo(start);
		}
	}

	/**
	 * playing is set before start, so the next onDrawFrame draws; prepared is not checked here.
	 */
	public void start() {
		if(mediaPlayer != null){
			playing = true;
			mediaPlayer.start();
		}
	}

	public void setCreatedListener(OnCreatedListener createdListener) {
		this.createdListener = createdListener;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public void setLoop(boolean looping) {
		this.looping = looping;
	}

	/**
	 * These setters forward only to an existing player, so calls before the first load() have no
	 * effect and are not kept.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener){
		if(mediaPlayer != null)
			mediaPlayer.setOnCompletionListener(onCompletionListener);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener){
		if(mediaPlayer != null)
			mediaPlayer.setOnPreparedListener(preparedListener);
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener seekCompleteListener){
		if(mediaPlayer != null)
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
	}

	/**
	 * This is the only way prepared becomes true.
	 */
	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	/**
	 * Called on the main thread after each onSurfaceCreated.
	 */
	public interface OnCreatedListener{
		void onCreated();
	}

}
