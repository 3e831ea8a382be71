/*
 * Runs the camera screen as a page view that covers both photo mode (pageMode 1) and segmented
 * video mode (pageMode 2), including music, teach-line overlays and a lens-calibration ("patch")
 * flow. SetData reads launch and back-navigation parameters and loads the filter list on a worker
 * thread, and the result comes back as handler message 20. Filter, beauty, shape, intensity and
 * alpha changes are stored in small render-task objects that are queued on the render view under
 * fixed slot numbers. A shutter press runs updateBottomState, then either a countdown or
 * takePhotoAfterCountdown, then a capture on the render or camera thread, then processFrame, and
 * ends in a callback that opens the next page. Worker threads, the countdown timer and the render
 * thread report back through uiHandler on the main thread, and most cross-method state sits in
 * shared fields such as pageMode, recordState, lastPendingMode, backTarget and videoBeans.
 */
package com.elnenor.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.Size;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.garmevio.framework.BaseSite;
import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.beautyShape.ShapeDataStore;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraPermissionTip;
import com.elnenor.camera.widget.LineProgress;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.camera.widget.MusicView;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraErrorCallback;
import com.elnenor.cameralib.callback.CameraOpenCallback;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.RenderCallback;
import com.elnenor.cameralib.thread.CameraThread;
import com.elnenor.edit.widget.face.FaceDetectHelper;
import com.elnenor.face.IFace;
import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraRenderer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.record.RecordManager;
import com.elnenor.render.BaseRenderer;
import com.elnenor.render.RenderEngine;
import com.elnenor.camera.RenderTask;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.video.MediaPlayerHelper;
import com.elnenor.video.VideoController;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.view.RectProgressRemindView;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.beauty.data.BeautyTypeUtils;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.style.StyleData;
import com.elnenor.camera.beautyShape.BeautyShapeParams;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.PreviewCallback;
import com.elnenor.cameralib.render.FaceDetectionListener;
import com.elnenor.cameralib.render.RenderStateListener;
import com.elnenor.gldraw.CameraDrawer;
import com.elnenor.render.BaseDrawer;
import com.elnenor.render.GLContext;
import com.elnenor.render.GLTask;
import com.elnenor.utils.AnimUtils;
import android.view.Gravity;
import cn.garmevio.system.TagMgr;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.MakeupData;
import com.elnenor.cameralib.callback.CameraStateCallback;
import com.elnenor.cameralib.camera.CameraHandler;
import com.elnenor.cameralib.render.TouchedCallback;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.resource.MusicResManager;
import com.elnenor.resource.TeachLineResManager;
import com.elnenor.utils.DimenUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import com.elnenor.camera.helper.FilterHelper;
import com.elnenor.camera.site.CameraPreviewSite;
import com.elnenor.cameralib.render.DetectCallback;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.gldraw.FilterDrawer;
import com.elnenor.render.RenderContext;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.video.VideoRecorder;
import com.elnenor.video.utils.VideoUtils;
import com.bumptech.glide.Glide;
import android.view.animation.Animation;
import com.elnenor.camera.config.CameraConfig;
import com.elnenor.cameralib.render.FaceCallback;
import com.elnenor.render.RenderTarget;
import android.hardware.Camera;
import com.elnenor.cameralib.listener.CameraPreviewListener;
import com.elnenor.cameralib.listener.CameraStateListener;
import com.elnenor.cameralib.render.FaceDetectListener;
import com.elnenor.cameralib.render.FrameRenderListener;
import com.elnenor.render.GLRunnable;
import com.elnenor.utils.DeviceUtils;
import com.elnenor.video.MusicPlayer;
import com.elnenor.video.OnRecordListener;
import com.elnenor.video.record.RecordSegment;
import com.elnenor.video.util.TimeUtils;
import com.tencent.bugly.crashreport.CrashReport;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewGroup;
import com.elnenor.cameralib.camera.CameraPreviewCallback;
import com.elnenor.cameralib.render.FaceDataCallback;
import com.elnenor.cameralib.render.RenderStateCallback;
import com.elnenor.gldraw.GLDrawer;
import com.elnenor.render.BaseRender;
import com.elnenor.render.RenderThread;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.FileUtils;
import com.elnenor.video.VideoRecordManager;
import com.elnenor.video.model.VideoClipInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import cn.garmevio.tianutils.MakeBmpV2;
import com.elnenor.camera.data.LineDataManager;
import com.elnenor.cameralib.listener.CameraDataListener;
import com.elnenor.cameralib.render.FaceDataListener;
import com.elnenor.cameralib.render.RenderListener;
import com.elnenor.render.Renderer;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ThemeTeachLineRes;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import java.util.TimerTask;
import cn.garmevio.resource.BaseRes;
import com.elnenor.beauty.data.BaseShapeArgs;
import com.elnenor.beauty.data.BeautyValueUtils;
import com.elnenor.beauty.data.SpecialShapeArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpBlusherArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpEyeBrowArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpLipArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpShadowArgs;
import com.elnenor.camera.recyclerView.FilterAdapter.ItemInfo;
import com.elnenor.framework.AppContext;
import com.elnenor.render.Renderable;
import com.elnenor.statistics.MyBeautyStat.CountdownType;
import com.elnenor.statistics.MyBeautyStat.FaceType;
import com.elnenor.statistics.MyBeautyStat.FlashlightType;
import com.elnenor.statistics.MyBeautyStat.GuidelineMode;
import com.elnenor.statistics.MyBeautyStat.PicRatioType;
import com.elnenor.statistics.MyBeautyStat.ShadowType;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.ThreadPoolHelper;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.imagecore.ImageUtils;
import com.elnenor.cameralib.callback.OrientationCallback;
import com.elnenor.cameralib.render.FaceTrackCallback;
import com.elnenor.cameralib.render.FrameCaptureCallback;
import com.elnenor.home.config.HomeStrings;
import com.elnenor.image.EffectParams;
import com.elnenor.image.ImageInfo;
import com.elnenor.render.DrawerTask;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.ToastUtils;
import java.net.URLEncoder;
import java.nio.IntBuffer;
import android.graphics.Matrix;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.tianutils.MakeBmp;
import com.elnenor.album.tool.AlbumSaveUtils;
import com.elnenor.camera.beautyShape.recycler.ImageTransformation;
import com.elnenor.camera.site.SpecialCameraSite;
import com.elnenor.config.AppInfo;
import com.elnenor.gldraw.GLCameraRender;
import com.elnenor.image.PictureInfo;
import com.elnenor.render.RenderJob;
import com.elnenor.resource.ResType;
import com.elnenor.utils.ThreadUtils;
import android.animation.ValueAnimator;
import com.elnenor.cameralib.callback.CameraEventCallback;
import com.elnenor.cameralib.callback.ValueCallback;
import com.elnenor.resource.ResManager;
import com.elnenor.utils.ViewUtils;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Message;
import android.view.Window;
import com.elnenor.cameralib.render.DetectResultListener;
import com.elnenor.render.RenderManager;
import com.elnenor.render.RenderObject;
import com.elnenor.video.compose.VideoComposer;
import com.elnenor.video.save.VideoSaveTask;
/**
 * Lint's view-constructor check is suppressed because the only constructor takes a BaseSite
 * besides the Context.
 */
@SuppressLint("ViewConstructor")

public class CameraPageV2 extends AbsCameraPage implements CameraPageListener, CameraOpenCallback, CameraErrorCallback, FaceDetectCallback<IFace>, RenderCallback, CameraCallback, PreviewCallback, FaceDetectionListener<IFace>, RenderStateListener, CameraStateCallback, TouchedCallback, DetectCallback<IFace>, FaceCallback<IFace>, CameraPreviewListener, CameraStateListener, FaceDetectListener<IFace>, FrameRenderListener, CameraPreviewCallback, FaceDataCallback<IFace>, RenderStateCallback, CameraDataListener, FaceDataListener<IFace>, RenderListener, OrientationCallback, FaceTrackCallback<IFace>, FrameCaptureCallback, CameraEventCallback, DetectResultListener<IFace> {

	/**
	 * Base for the tasks that carry one value to a CameraRenderer. Each subclass keeps the value
	 * in a field, and each run overload casts its target and pushes the value to it. Because this
	 * class sits inside a class that declares its own nested RenderTask, it names the outer
	 * interface by its full package name.
	 */
	private abstract static class CameraRenderTask implements com.elnenor.camera.RenderTask<CameraRenderer> {
	}

	/**
	 * Carries shape data to whichever renderer or drawer runs it. getTaskId, getRenderOrder and
	 * getType all return 4, so every render API sees this task under slot 4. The beauty task uses
	 * 3, intensity 2 and filter 1.
	 */
	private static final class ShapeRenderTask extends CameraRenderTask {
		/**
		 * Filled by setShapeData before the task is queued. The fresh tasks that onCompare queues
		 * leave it null, and a null value is handed to the drawer unchanged.
		 */
		IShapeData shapeData;

		private ShapeRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			// The cast throws ClassCastException when the renderer is of another type. The null
			// check in apply only covers a null renderer.
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setShapeData(shapeData);
			}
		}

		/**
		 * Slot key that the render view stores the task under. setShapeData queues it as
		 * getRenderOrder, which returns the same number.
		 */
		public int getTaskId() {
			return 4;
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyShape(gl, (CameraDrawer) drawer);
		}

		/**
		 * A null drawer is skipped, so a task that runs before the GL side has its drawer changes
		 * nothing.
		 */
		public void applyShape(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setShapeData(shapeData);
			}
		}

		public int getRenderOrder() {
			return 4;
		}

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyShape(ctx, (CameraDrawer) drawer);
        }

        public void applyShape(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            applyShape(renderContext, (FilterDrawer) target);
        }

        public void applyShape(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyShape(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyShape(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setShapeData(shapeData);
            }
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        /**
         * The GLDrawer overload is reached through the RenderThread and BaseRender pair. It
         * applies the same value as the other overloads.
         */
        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        /**
         * Same slot number as getTaskId and getRenderOrder, exposed under the name that this
         * render API reads.
         */
        public int getType() {
            return 4;
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyShape(renderer, (GLDrawer) drawable);
        }

        public void applyShape(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setShapeData(this.shapeData);
            }
        }

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyShape(renderThread, (FilterDrawer) renderable);
        }

        public void applyShape(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setShapeData(shapeData);
        }

		@Override
		public void run(RenderContext renderCamera, BaseRender item) {
			applyShape(renderCamera, (GLCameraRender) item);
		}

		public void applyShape(RenderContext renderCamera, GLCameraRender renderHelper) {
			if (renderHelper != null) {
				renderHelper.setShapeData(shapeData);
			}
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyShape(manager, (CameraDrawer) renderObject);
		}

		public void applyShape(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setShapeData(shapeData);
			}
		}
}

	/**
	 * Carries beauty (skin and makeup) data to the renderer in slot 3. applyBeautyData stores new
	 * data here and re-puts the task, and onCompare queues an empty instance to show the preview
	 * without beauty.
	 */
	private static final class BeautyRenderTask extends CameraRenderTask {
		/**
		 * addVideoBean reads this field and clones it when it is a ShapeData2, so each recorded
		 * clip keeps a snapshot of the beauty settings used while it was recorded.
		 */
		IBeautyData beautyData;

		private BeautyRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setBeautyData(beautyData);
			}
		}

		/**
		 * Slot 3, one below the shape task's 4 and one above the intensity task's 2.
		 */
		public int getTaskId() {
			return 3;
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyBeauty(gl, (CameraDrawer) drawer);
		}

		public void applyBeauty(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setBeautyData(beautyData);
			}
		}

		public int getRenderOrder() {
			return 3;
		}

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyBeauty(ctx, (CameraDrawer) drawer);
        }

        public void applyBeauty(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            applyBeauty(renderContext, (FilterDrawer) target);
        }

        public void applyBeauty(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyBeauty(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyBeauty(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setBeautyData(beautyData);
            }
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyBeauty(renderer, (GLDrawer) drawable);
        }

        public void applyBeauty(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setBeautyData(this.beautyData);
            }
        }

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyBeauty(renderThread, (FilterDrawer) renderable);
        }

        public void applyBeauty(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setBeautyData(beautyData);
        }

		@Override
		public void run(RenderContext renderCamera, BaseRender item) {
			applyBeauty(renderCamera, (GLCameraRender) item);
		}

		public void applyBeauty(RenderContext renderCamera, GLCameraRender renderHelper) {
			if (renderHelper != null) {
				renderHelper.setBeautyData(beautyData);
			}
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyBeauty(manager, (CameraDrawer) renderObject);
		}

		public void applyBeauty(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setBeautyData(beautyData);
			}
		}
}

	/**
	 * Carries the filter strength (0 to 100 by its annotation) in slot 2. setBeautyIntensity fills
	 * it from the filter alpha slider through onFilterAlphaChanged.
	 */
	protected static class IntensityRenderTask extends CameraRenderTask {
		@IntRange(from = 0L, to = 100L)
		public int intensity;

		protected IntensityRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		/**
		 * A CameraRenderer receives the value as setFilterIntensity, while the CameraDrawer
		 * overloads call setIntensity and the GLDrawer one calls setFilterStrength. The integer is
		 * the same in every case.
		 */
		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setFilterIntensity(intensity);
			}
		}

		/**
		 * Slot 2, which keeps the strength separate from the colour filter in slot 1.
		 */
		public int getTaskId() {
			return 2;
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyIntensity(gl, (CameraDrawer) drawer);
		}

		public void applyIntensity(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setIntensity(intensity);
			}
		}

		public int getRenderOrder() {
			return 2;
		}

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyIntensity(ctx, (CameraDrawer) drawer);
        }

        public void applyIntensity(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setIntensity(intensity);
            }
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            applyIntensity(renderContext, (FilterDrawer) target);
        }

        /**
         * The FilterDrawer overload in this RenderContext pair uses setFilterIntensity, like the
         * CameraRenderer path.
         */
        public void applyIntensity(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterIntensity(intensity);
            }
        }

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyIntensity(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyIntensity(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setIntensity(intensity);
            }
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyIntensity(renderer, (GLDrawer) drawable);
        }

        public void applyIntensity(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setFilterStrength(this.intensity);
            }
        }

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyIntensity(renderThread, (FilterDrawer) renderable);
        }

        public void applyIntensity(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setIntensity(intensity);
        }

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyIntensity(manager, (CameraDrawer) renderObject);
		}

		public void applyIntensity(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setIntensity(intensity);
			}
		}
}

	/**
	 * Carries the colour filter in slot 1 and also decides the blur switch. Blur is on only when
	 * the filter is an IFilterRes whose getBlur is true, and a null filter fails the instanceof
	 * test, so it turns blur off.
	 */
	private static class FilterRenderTask extends CameraRenderTask {
		public IColorFilterRes colorFilter;

		private FilterRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setColorFilter(colorFilter);
				//只有IFilterRes才带虚化设置
				renderer.setBlurEnabled(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
			}
		}

		/**
		 * Slot 1, the lowest number among these tasks.
		 */
		public int getTaskId() {
			return 1;
		}

		@Override
		public void run(GLContext gl, BaseDrawer drawer) {
			applyFilter(gl, (CameraDrawer) drawer);
		}

		public void applyFilter(GLContext gl, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setColorFilter(colorFilter);
				// Example: a plain IColorFilterRes or null gives false here even if blur was on
				// for the previous filter, so the blur switch always follows the filter being set.
				boolean blur = colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur();
				drawer.setBlurEnabled(blur);
			}
		}

		public int getRenderOrder() {
			return 1;
		}

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyFilter(pLAS, (CameraDrawer) pDrawer);
        }

        public void applyFilter(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setColorFilter(colorFilter);
                // Same rule as the other overloads, written as a conditional. A non-IFilterRes
                // value gives false.
                pDrawer.setBlurEnabled(colorFilter instanceof IFilterRes ? ((IFilterRes) colorFilter).getBlur() : false);
            }
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyFilter(renderer, (GLDrawer) drawable);
        }

        public void applyFilter(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setColorFilter(this.colorFilter);
                drawable.setBlurEnabled(this.colorFilter instanceof IFilterRes && ((IFilterRes) this.colorFilter).getBlur());
            }
        }

        @Override
        public void run(RenderThread renderThread, BaseDrawer task) {
            applyFilter(renderThread, (CameraDrawer) task);
        }

        public void applyFilter(RenderThread renderThread, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setColorFilter(colorFilter);
                drawer.setBlurEnabled(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
            }
        }

        @Override
        public void run(RenderContext context, RenderTarget renderObj) {
            applyFilter(context, (CameraDrawer) renderObj);
        }

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyFilter(manager, (CameraDrawer) renderObject);
		}
		public void applyFilter(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setColorFilter(colorFilter);
				drawer.setBlurEnabled(colorFilter instanceof IFilterRes && ((IFilterRes) colorFilter).getBlur());
			}
		}
}

	/**
	 * Carries a float level to a CameraRenderer in slot 10. The field is volatile, so a write on
	 * the main thread is visible to the render thread that reads it in apply.
	 */
	private static class LevelRenderTask extends CameraRenderTask {
		public volatile float level;

		private LevelRenderTask() {
			super();
		}

		@Override
		public void run(RenderEngine engine, BaseRenderer renderer) {
			apply(engine, (CameraRenderer) renderer);
		}

		public void apply(RenderEngine engine, CameraRenderer renderer) {
			if (renderer != null) {
				renderer.setLevel(level);
			}
		}

		/**
		 * Slot 10. AdjustRenderTask and AlphaTask use the same number.
		 */
		public int getTaskId() {
			return 10;
		}
	}

	/**
	 * Capture result callbacks, each marked to run on the main thread.
	 */
	private interface CaptureCallback {
		@MainThread
		void onCaptureStart();

		@MainThread
		void onCaptureResult(Bitmap bitmap);
		@MainThread
		void onCaptureFailed();

		@MainThread
		void onCaptured(Bitmap bitmap);
}

	/**
	 * Focus changes are ignored here. The one instance is kept in audioFocusListener so that
	 * requestAudioFocus and abandonAudioFocus pass the same object to AudioManager.
	 */
	private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
}

	/**
	 * Type of cameraCallback. initMusicScriptCallback fills it with a CameraMusicScriptCallback
	 * whose onClose ends the script view.
	 */
	private interface MusicScriptCallback extends CameraCallback {
		void onProgressChanged(int progress);
	}

	/**
	 * Static, so the value is shared by every instance of this page and survives from one page to
	 * the next. setCameraFlashMode sends it in video mode.
	 */
	protected static String flashMode = "off";
	/**
	 * Music id shared across pages, where -1 or 0 means no music. applyPreviewBackParams only
	 * fills it when it is not positive, and onClose clears it for preview sites or when
	 * resetMusicOnClose is set.
	 */
	protected static int selectedMusicId = -1;
	/**
	 * Set by the dialog dismiss listener and by RecordManager's onFinish. shouldSkipWindow reads
	 * it once and clears it.
	 */
	public static boolean dialogDismissed;
	/**
	 * Passed as the id to filterAdapter.findPosition when the filter list is reloaded in
	 * onPageResult.
	 */
	protected static int REQUEST_CODE_ALBUM = 0xC50D;
	protected static boolean firstEnter;
	/**
	 * Photo self-timer length in seconds. startCountdown starts from it in photo mode,
	 * updateBottomState only counts down when it is non-zero, and buildBeautyStat maps 0, 1, 2, 3
	 * and 10 to report types.
	 */
	protected static int countdownMode;
	/**
	 * Loaded by loadSettings from the saved id for the current tab type. buildBeautyStat reports
	 * the value 1 as one camera type and every other value as the other.
	 */
	protected static int cameraId = 1;
	protected static String lastFlashMode = "off";
	/**
	 * Preview view width and height. resizePreview sets the width to the real screen width and the
	 * height to width times the aspect ratio.
	 */
	protected int previewWidth;
	protected int previewHeight;
	/**
	 * Size of the visible frame inside the preview. resizePreview sets mViewHeight to
	 * previewWidth2 times the view ratio.
	 */
	protected int previewWidth2;
	protected int mViewHeight;
	/**
	 * Vertical gap between the preview top and the visible frame. resizePreview centres the frame,
	 * and layoutVideoMode replaces the value with the ratio layout's offset.
	 */
	protected int bottomOffset;
	/**
	 * Top and bottom edges of the visible frame in screen pixels. They are passed to the mask
	 * bounds and used for touch limits.
	 */
	protected int layoutTop;
	protected int layoutBottom;
	/**
	 * Added to bottomOffset to get the frame top in layoutPreview, and used as the preview top in
	 * the focus touch limits.
	 */
	protected int pageIndex;
	protected int bottomOffset1;
	protected int bottomOffset2;
	protected int leftMaskWidth;
	/**
	 * Source and cover image locations of the current teach line, set from m_source and m_cover in
	 * applyTeachLine and cleared in exitTeachLine.
	 */
	protected String recordPath;
	protected String coverUrl;
	/**
	 * Record-countdown switch for video mode. When it is on, an idle shutter press starts a
	 * 3-second countdown before recording.
	 */
	protected boolean countDownEnabled;
	/**
	 * Bitmap decoded from the capture in handler message 32. Patch steps 2 and 5 show it, and
	 * resetPatchView and a retry clear it.
	 */
	protected Bitmap previewBitmap;
	protected VideoController videoController;
	/**
	 * Seconds left in the running countdown, or -1 when none runs. updateBottomState treats any
	 * other value as "countdown running" and cancels it on the next press.
	 */
	protected int countdownValue;
	/**
	 * 1 without music, 2 for script music and 3 for other music. applyMusic and applyMusicSilently
	 * choose between 2 and 3 by m_is_script, and resetMusic sets it back to 1.
	 */
	protected int captureMode;
	/**
	 * Non-null only while a countdown runs. onBack, onTouchDown and the timer ticks test it to
	 * know whether a countdown is active.
	 */
	protected Timer countdownTimer;
	protected AlbumDialog albumDialog;
	/**
	 * Main-thread handler that every postHandlerTask and sendHandlerMessage goes through. onClose
	 * sets it to null, after which those helpers drop their work instead of posting it.
	 */
	protected MainHandler uiHandler;
	/**
	 * Full-screen overlay that receives focusTouchListener and holds the focus icons, the
	 * permission tip and the saving progress.
	 */
	protected FrameLayout rootLayout;
	protected MyCameraRenderView renderView;
	protected ImageView focusImage;
	protected ImageView bottomImage;
	protected BrightnessBar brightnessBar;
	protected CameraPermissionTip permissionTip;
	/**
	 * 0 is 9:16 or full screen, 1 is 3:4 and 2 is 1:1, matching RATIO_9_16, RATIO_3_4 and
	 * RATIO_1_1 and the ratio strings in applyTeachLine.
	 */
	protected int aspectMode;
	/**
	 * Height-to-width ratio last applied by resizePreview. Values above 1.7777778 (16:9) mark
	 * screens taller than 16:9, which changes the preview height, the focus mapping and the touch
	 * limits.
	 */
	protected float aspectRatio;
	private int faceTrackRotation;
	private float mTouchDownX;
	private float mTouchDownY;
	/**
	 * Passed with currentZoomRatio, focusRight and focusBottom to setCameraFocus when handler
	 * message 23 fires.
	 */
	private float beautyLevel;
	private float currentZoomRatio;
	private float focusBottom;
	private float lastTouchDistance;
	private int activeTouchIndex;
	private AnimationClickListener clickListener;
	private CameraSessionListener cameraListener;
	private CameraSettingHelper settingHelper;
	private MediaPlayerHelper mediaPlayerHelper;
	private MusicScriptView musicScriptView;
	private MusicView musicView;
	private MusicRes2 musicRes;
	private ThemeMusicRes themeMusic;
	private int musicOffset;
	private int musicDuration;
	private String musicScriptText;
	private boolean hasSubtitle;
	/**
	 * Owner of the mask, head and bottom controllers. initPreviewViews copies those controllers
	 * into the three fields below it.
	 */
	protected CameraBottomHelper cameraBottomHelper;
	protected CameraMaskController maskController;
	protected CameraHeadController headController;
	protected CameraBottomController bottomController;
	/**
	 * One reusable instance per slot. The setters change its field and queue it again, so each
	 * slot is represented by one object.
	 */
	protected IntensityRenderTask intensityTask;
	protected FilterRenderTask filterTask;
	protected BeautyRenderTask beautyTask;
	protected ShapeRenderTask shapeTask;
	protected FilterPager filterPager;
	/**
	 * Filter list loaded on a worker thread and delivered by handler message 20. onClose clears
	 * it.
	 */
	protected ArrayList<FilterAdapter.ItemInfo> filterItems;
	protected FilterRes2 currentFilter;
	/**
	 * Blur and vignette choices restored from the preview-back parameters. applyFilter copies
	 * blurEnabled to m_blur and flagFlipped to m_vignette of the current filter.
	 */
	protected boolean blurEnabled;
	protected boolean flagFlipped;
	protected int filterIndex;
	/**
	 * Set when the shutter is released and when a picture is requested.
	 */
	long captureStartTime;
	private TeachLineRes2 teachLineRes;
	private DismissListener dismissListener;
	private RecordManager.PageRecordListener pageRecordListener;
	private CameraHelper cameraHelper;
	/**
	 * Type of cameraCallback. It is filled in by initMusicScriptCallback.
	 */
	private MusicScriptCallback cameraCallback;
	private View.OnTouchListener focusTouchListener;
	private View.OnTouchListener rightTouchListener;
	private CameraPathView.PathViewListener mPatchClickListener;
	/**
	 * Activity and PK article data from launch parameters. When either is present, the ratio
	 * button toggles between 3:4 and 1:1 and the data is forwarded to the album and picture
	 * preview.
	 */
	private SpecialDetailBean.DataBean.ResultBean.DetailBean activityData;
	private SpecialDetailBean.DataBean.ResultBean.ArticleListBean articleBean;
	/**
	 * Whether the music script text was last chosen to be shown. updateSubtitleBar restores the
	 * text visibility from it.
	 */
	private boolean musicScriptPending;
	private int focusRight;
	private LevelRenderTask levelTask;
	private boolean musicUnlocked;
	private LinearLayout leftBar;
	private LinearLayout scriptButton;
	private TextView countdownText;
	private boolean musicPanelShown;
	private FrameLayout countdownContainer;
	private TextView hintText;
	private boolean supportChecked;
	private boolean supportFlag;
	private boolean autoAdvance;
	private AudioManager audioManager;
	private boolean hasAudioFocus;
	private AudioFocusListener audioFocusListener;
	private LineProgress lineProgress;
	private int recordWidth;
	private int recordHeight;
	private int rotation;
	private RectProgressRemindView progressRemindView;
	/**
	 * Camera watcher created in initModules, then paused, resumed and released with the page.
	 */
	private CameraStateWatcher cameraCore;
	private GestureDetector gestureDetector;
	protected int previewDegree = 90;
	protected int cameraTabType = 1;
	protected int lastCameraTabType = 1;
	protected int photoMode = 3;
	protected int selectedFilterId = -1;
	protected int selectedBeautyId = -1;
	protected int selectedShapeId = -1;
	private float[] matrixValues = null;
	private int previewFilterId = -1;
	protected int lineSiteId = -1;
	private int patchId = -1;
	private int mPreviewPatchDegree = 0;
	private int mPicturePatchDegree = 0;
	protected int previewRatio = 1;
	protected int lastPreviewRatio = -1;
	protected int screenWidth = CameraConfig.getScreenWidth();
	protected int screenHeight = CameraConfig.getScreenHeight();
	protected int previewRotation = 90;
	protected int pictureRotation = 90;
	protected float zoomRatio = 0.0F;
	/**
	 * Integer.MAX_VALUE in both slots marks "no point yet".
	 */
	@Size(2L)
	private int[] touchPoint = {Integer.MAX_VALUE, Integer.MAX_VALUE};
	/**
	 * Set one second after the first preview frame. updateBottomState needs it to capture.
	 */
	protected boolean isCameraReady = false;
	protected boolean previewStarted = false;
	/**
	 * Set in startCamera. A non-zero cameraIndex opens its panel only on the first start, when
	 * this is still false.
	 */
	protected volatile boolean isCapturing = false;
	/**
	 * Lets only the first preview frame run its one-time start-up work. compareAndSet in
	 * onPreviewFrame flips it once and nothing in this class resets it.
	 */
	protected AtomicBoolean busyFlag = new AtomicBoolean(false);
	protected boolean cameraStarted = false;
	/**
	 * Reset to true by startCamera, so the first frame after each start posts the focus check and
	 * starts the mask renderer once.
	 */
	protected AtomicBoolean canRecord = new AtomicBoolean(true);
	protected boolean pagePaused = false;
	protected AtomicBoolean isTakingPicture = new AtomicBoolean(false);
	/**
	 * True while a capture is being processed. onResume refreshes the bottom helper when it finds
	 * it set and clears it.
	 */
	protected AtomicBoolean isFinishing = new AtomicBoolean(false);
	protected boolean isMusicShowing = false;
	/**
	 * Set while leaving, capturing or showing a full-screen view. onInterceptTouchEvent then
	 * swallows touches and several clicks are ignored.
	 */
	protected boolean exiting = false;
	/**
	 * True while a teach line is shown (setTeachLineShown). Navigation clicks then set backTarget
	 * and ask for confirmation instead of acting at once.
	 */
	protected boolean backPending = false;
	protected boolean needsRefresh = false;
	/**
	 * While true, onInterceptTouchEvent swallows touches. Message 32 and the thumbnail animation
	 * clear it.
	 */
	protected boolean faceDetected = false;
	protected boolean dataReady = false;
	/**
	 * onPause shows the status bar only while this is true. The music, line and album pages clear
	 * it before pausing so that the bar stays hidden.
	 */
	protected boolean faceDetectOn = true;
	protected boolean hasTeachLine = false;
	protected boolean hasMusic = false;
	protected boolean isTakingPhoto = false;
	private boolean isThemeLoaded = false;
	/**
	 * Step of the lens patch flow, or -1 when the flow is off. Steps 1 and 4 count as patch mode
	 * in isPatchMode, and each confirmed step usually adds one.
	 */
	protected int lastPendingMode = -1;
	private int focusCount = 0;
	private int statusBarState = -1;
	private int mErrorCount = 0;
	private boolean mFlashEnabled = false;
	private boolean mIsFront = false;
	private boolean beautyShapeInited = false;
	private boolean longPressShutter = false;
	protected int cameraIndex = 0;
	/**
	 * Recording state as used in this class: 0 idle, 1 set by startRecording before starting, 3
	 * from the recorder's onStart, 5 after start succeeds and 7 on completion. Album, filter and
	 * beauty clicks are refused at 1 and 5.
	 */
	private int recordState = 0;
	/**
	 * Recorded clips in order. currentVideoIndex is kept at the last index, or -1 when the list is
	 * empty.
	 */
	private ArrayList<VideoBean> videoBeans = new ArrayList<>();
	private int currentVideoIndex = -1;
	/**
	 * True after a countdown has started a recording. It stops a second countdown start and the
	 * delete button until recording ends.
	 */
	private boolean countdownDone = false;
	/**
	 * Set during deleteLastSegment. A recording that starts meanwhile is paused at once.
	 */
	private volatile boolean isUpdatingList = false;
	protected int videoRatio = 1;
	private int lastRotation = -1;
	/**
	 * Total recording time in seconds, multiplied by 1000 wherever it is given to the recorder.
	 */
	protected int maxRecordSeconds = 10;
	/**
	 * 1 is free recording, 2, 4 and 6 are fixed segment counts and 0 is script music, where the
	 * count comes from the music tips.
	 */
	protected int videoSection = 4;
	protected int takeMode = 1;
	/**
	 * Action confirmed by the exit dialog: 0 back, 1 album, 2 teach line exit, 3 video tab, 4
	 * filter page, 5 theme art page, 6 discard clips, and -1 none.
	 */
	protected int backTarget = -1;
	/**
	 * Display rotation saved when a photo is taken. getPictureDegree and createBitmapFromBuffer
	 * read it.
	 */
	private int captureRotation = -1;
	private int statusBarVisibility = -1;
	protected int selectedTabIndex = -1;
	/**
	 * Parameters shared with the next page. The capture flow fills it with orientation and mask
	 * heights and reads them back in navigateToBeautyPage.
	 */
	protected HashMap<String, Object> cachedParams = new HashMap<>();
	/**
	 * Filter alpha to apply on top of the filter's own value, where -1 means none.
	 */
	protected int filterAlphaValue = -1;
	private boolean layoutReady = false;
	private int animDuration = 500;
	private int focusState = -1;
	private boolean focusFlag = false;
	/**
	 * Makes onClose run only once.
	 */
	private boolean closed;

	/**
	 * The order matters. initModules creates the handler and helpers, initListeners creates the
	 * listeners, and initPreviewViews then attaches those listeners to the new views.
	 */
	public CameraPageV2(Context context, BaseSite site) {
		super(context, site);
		StatService.onPageStart(MyApplication.getInstance(),
				getResources().getResourceEntryName(R.integer.拍摄页));
		//初始化成员变量
		closed = false;
		dialogDismissed = false;
		// The value 8 is View.GONE, so the page starts with the status bar hidden.
		setStatusBarVisibility(8);
		initModules();
		initListeners();
		initPreviewViews();
	}

	/**
	 * Prepares helpers and state that need no views. The handler is created here before the
	 * watcher whose callback posts to it, and the saved settings are loaded last.
	 */
	private void initModules() {
		videoBeans = new ArrayList<VideoBean>();
		setCameraUiEnabled(true);
		FaceDetectHelper.init();//初始化检测算法类
		//初始化动态微整形类
		BeautyShapeManager.getInstance().init(getContext());
		// Seeds the shape manager with the shape data kept in the store, so the first render uses
		// the saved shape.
		BeautyShapeManager.getInstance().setShapeData(ShapeDataStore.getInstance(
				getContext())
				.getShapeData());
		initCameraData();
		//添加录像监听器
		initRecordListener();
		initBottomViews();
		//初始化UI控件的点击监听器
		initClickListener();
		//初始化事件处理器
		uiHandler = new MainHandler();
		cameraCore = new CameraStateWatcher(getContext()) {
			@Override
			public void onCameraCheck() {
				// The check only runs while the camera is started and the page is not paused.
				if (cameraStarted && !pagePaused) {
					CameraThread thread = getCameraThread();
					//相机线程仍处于初始状态时，1.5秒后再检查
					if (thread != null && thread.getCameraState() == 0) {
						// Removing message 33 first keeps at most one re-check pending, however
						// often the watcher fires.
						removeHandlerMessage(33);
						sendHandlerMessage(33, 1500L);
					}
				}
			}
		};
		loadSettings();
	}

	/**
	 * 加载用户设置（拍视频模式、镜头等）
	 */
	private void loadSettings() {
		cameraTabType = CameraConfig.getInt(getContext(), "cameraTabType");
		lastCameraTabType = cameraTabType;
		previewRatio = CameraConfig.getInt(getContext(), "previewRatio");
		lastPreviewRatio = previewRatio;
		//按拍摄类型读取上次使用的前后置镜头
		if (cameraTabType == 1) {
			cameraId = CameraConfig.getInt(getContext(), "lastCameraId");
		} else if (cameraTabType == 2) {
			cameraId = CameraConfig.getInt(getContext(), "video_lastCameraId");
		}
		videoRatio = CameraConfig.getInt(getContext(), "videoRatioType");
		videoSection = CameraConfig.getInt(getContext(), "videoSectionType");
		maxRecordSeconds = CameraConfig.getInt(getContext(), "videoDurationType");
	}

	/**
	 * Creates the click listener only once. It reacts only to scriptButton, where it stops any
	 * countdown and opens the script view for the current music, which returns at once when there
	 * is no music.
	 */
	private void initClickListener() {
		if (clickListener == null) {
			clickListener = new AnimationClickListener() {
				@Override
				public void onAnimationClick(View v) {
					if (v == scriptButton) {
						stopCountdown();
						MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击显示剧本提示);
						showMusicScript(musicRes);
					}
				}
			};
		}
	}

	/**
	 * Registers one listener with RecordManager and keeps it so that onClose can remove the same
	 * object.
	 */
	private void initRecordListener() {
		if (pageRecordListener == null) {
			pageRecordListener = new RecordManager.PageRecordListener() {
				@Override
				public void onPrepare() {
				}

				@Override
				public void onResume() {
					// A resumed record clears the pending-back state, so later navigation no
					// longer needs confirmation.
					backPending = false;
				}

				@Override
				public void onStart() {
					// The top bar is hidden while recording and shown again by
					// setTeachLineShown(false).
					if (headController != null)
						headController.topBar.setVisibility(View.GONE);
				}

				@Override
				public void onPause() {
					setTeachLineShown(false);
				}

				@Override
				public void onStop() {
					stopCountdown();
				}

				@Override
				public void onFinish() {
					dialogDismissed = true;
				}
			};
			RecordManager.addPageRecordListener(pageRecordListener);
		}
	}

	/**
	 * Front-camera flash mode shared across pages. onFlashModeChanged updates it for the front
	 * camera.
	 */
	protected static String flashModeFront = "off";
	protected static int lastSelectedIndex = -1;
	public static boolean beautyAdjusted;
	/**
	 * Filter id shared across pages. Handler message 20 looks it up and then stores the id
	 * actually found.
	 */
	protected static int filterId = 50445;
	protected static int cameraSetting;
	protected static int previewMode = 1;
	protected static String flashModeBack = "off";
	protected int viewWidth;
	protected int viewHeight;
	protected int topMargin;
	protected int bottomHeight;
	protected int bottomMargin;
	protected boolean compositionLineVisible;
	protected CameraHeadListener headListener;
	protected int selectedIndex;
	/**
	 * Id of the control currently pressed, or 0. The first press claims it, and a release only
	 * clears it when it comes from the same view.
	 */
	private int touchedViewId;
	/**
	 * Receives previewMode and the selected mode when the mode changes.
	 */
	protected CameraModeHelper modeHelper;
	protected FilterPager filterAdapter;
	private IndexListener controlListener;
	protected int pageMode = 1;
	protected int lastCameraMode = 1;
	protected int defaultLevel = 3;
	protected int beautyStyle = -1;
	protected int beautyShapeType = -1;
	protected int lastShapeIndex = -1;
	private int beautyShapeState = -1;
	protected int lastRatioIndex = -1;
	protected int orientation = 90;
	protected boolean capturing = false;
	/**
	 * Photo request served from the next preview frame. onPreviewFrame takes it with
	 * compareAndSet, so exactly one frame is captured per request.
	 */
	protected AtomicBoolean capturing2 = new AtomicBoolean(false);
	protected boolean coverShown = false;
	protected boolean switchingMode = false;
	protected boolean musicPanelPending = false;
	private int pendingIndex = -1;

	/**
	 * Within this class, the simple name RenderTask means this nested class, not the imported one.
	 * AdjustRenderTask, AlphaTask and the later filter tasks extend it.
	 */
	private static abstract class RenderTask implements GLTask<CameraDrawer> {
}

	private interface IndexListener extends CameraEventListener {
		void onIndexChanged(int tabIndex);
}

	/**
	 * Creates the head, bottom-control, shutter and preview touch listeners once.
	 */
	private void initListeners() {

		// The head-bar listener. Most of its callbacks stop any running countdown first, so a
		// setting change never fires a capture that was already counting down.
		if (cameraHelper == null) {
			cameraHelper = new CameraHeadListener() {
				@Override
				public void onButtonPressed(View v, boolean hasFocus) {
					// Only the first pressed control is recorded. A second control pressed
					// meanwhile neither claims nor clears touchedViewId.
					if (hasFocus && touchedViewId == 0) {
						touchedViewId = v.getId();
					} else if (!hasFocus && v.getId() == touchedViewId) {
						touchedViewId = 0;
					}
				}

				@Override
				public void onSwitchCamera() {
					stopCountdown();
					switchCamera();
				}

				@Override
				public int getLastRatio() {
					return lastRatioIndex;
				}

				@Override
				public int getRatio() {
					return aspectMode;
				}

				@Override
				public int getVideoRatio() {
					return videoRatio;
				}

				@Override
				public void onMenuClick() {
					// When this click closed an open panel, it does nothing else.
					if (dismissTopLayer()) {
						return;
					}
					if (musicPanelPending) {
						showMusicPanel();
					}
					showMenuPanel();
				}

				@Override
				public void onSettingClick() {
					showSettingPanel();
				}

				@Override
				public boolean canCapture() {
					stopCountdown();
					// Capture is allowed only when the bottom controls are not animating and
					// isShutterAvailable holds, which means no patch step, no music state and not
					// exiting.
					return !bottomController.isAnimating() && isShutterAvailable();
				}

				@Override
				public void onSettingOpened(boolean isOpened) {
					settingOpened = isOpened;
				}

				@Override
				public boolean isCapturing() {
					if (!capturing) {
						return false;
					}
					return true;
				}

				@Override
				public boolean canSwitchCamera() {
					return !dismissTopLayer();
				}

				@Override
				public boolean canOpenSetting() {
					return !dismissTopLayer();
				}

				@Override
				public void onLensSettingToggle(boolean isOpened) {
					// In photo mode an opened lens menu is only reported. In video mode it also
					// closes the bottom controller's lens panel and hides the subtitle bar while
					// the menu is open.
					if (pageMode == 1) {
						if (isOpened) {
							StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置));

							MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开镜头设置);
							MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_镜头设置);
						}
					} else if (pageMode == 2) {
						if (isOpened) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_点击镜头设置);

							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击镜头设置);
							}
							if (bottomController != null && bottomController.isLensSettingShowing()) {
								bottomController.setLensSettingVisible(false, false);
								if (videoBeans != null && videoBeans.size() > 0) {
									MyBeautyStat.onPageStartByRes(R.string.拍照_视频拍摄中页_镜头设置);
								} else {
									MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_镜头设置);
								}

							}

						}
						updateSubtitleBar(!isOpened);
					}
				}

				@Override
				public void onTimerClick() {
					MyBeautyStat.onClickByRes(R.string.拍照页_镜头设置_定时拍摄);
				}

				@Override
				public void onRatioClick() {
					StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_画幅调整)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_画幅调整));

					MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开画幅尺寸设置);
					// With activity or article data the ratio button toggles directly instead of
					// opening the menu. Example: aspectMode 1 becomes 2, while 2 or 0 becomes 1.
					if (activityData != null || articleBean != null) {
						lastRatioIndex = aspectMode;
						aspectMode = aspectMode == 1 ? 2 : 1;
						layoutPreview();
					} else {
						headController.showRatioMenu();
					}
				}

				@Override
				public void onFlashModeChanged(String text, boolean frontCamera) {
					if (!frontCamera) {
						// requested is true only when the chosen mode differs from the stored one,
						// and it is passed on as the flag for setCameraFlashMode.
						boolean requested = !flashModeBack.equals(text);
						flashModeBack = text;
						// An empty mode string changes the stored value but shows no toast and
						// does not touch the camera.
						if (!TextUtils.isEmpty(text)) {
							if ("auto".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_auto));
							} else if ("on".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_on));
							} else if ("off".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_off));
							} else if ("torch".equals(text)) {
								showToast(getContext().getString(R.string.camera_flash_torch));
							}

							setCameraFlashMode(requested);
						}
					} else {
						// The front-camera branch applies the mode without a toast and only
						// reports torch and off.
						boolean requested = !flashModeFront.equals(text);
						flashModeFront = text;
						setCameraFlashMode(requested);

						if ("torch".equals(text)) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_镜头设置_开启灯光);
							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_视频镜头设置_开启灯光);
							}
						} else if ("off".equals(text)) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_镜头设置_关闭灯光);
							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_视频镜头设置_关闭灯光);
							}
						}
					}
				}

				@Override
				public void onTimerChanged(int seconds) {
					stopCountdown();
					// Stores the chosen seconds in cameraSetting. Toasts exist for 0, 1, 2, 3 and
					// 10, and any other value is stored silently.
					cameraSetting = seconds;
					switch (seconds) {
						case 0:
							showToast(getContext().getString(R.string.camera_time_off_tip));
							break;
						case 1:
							showToast(getContext().getString(R.string.camera_time_1_tip));
							break;
						case 2:
							showToast(getContext().getString(R.string.camera_time_2_tip));
							break;
						case 3:
							showToast(getContext().getString(R.string.camera_time_3_tip));
							break;
						case 10:
							showToast(getContext().getString(R.string.camera_time_10_tip));
							break;
					}
				}

				@Override
				public void onTouchTakeChanged(boolean enabled) {
					MyBeautyStat.onClickByRes(R.string.拍照页_镜头设置_触屏拍照);
					// touchTakeEnabled is toggled here and the new state is shown as a toast.
					touchTakeEnabled = enabled;
					showToast(touchTakeEnabled ? getContext().getString(R.string.camera_touch_take_on) : getContext().getString(R.string.camera_touch_take_off));
				}

				@Override
				public void onRatioChanged(int ratioMode) {
					stopCountdown();
					// The previous mode is kept in lastRatioIndex before layoutPreview applies the
					// new one.
					lastRatioIndex = aspectMode;
					aspectMode = ratioMode;
					layoutPreview();
				}

				@Override
				public void onBackClick() {
					onBack();
				}

				@Override
				public boolean isRecordCountdownOn() {
					return countDownEnabled;
				}

				@Override
				public boolean onRecordCountdownClick() {
					stopCountdown();
					// countDownEnabled is the record-countdown switch and is toggled here. The
					// method always returns false.
					countDownEnabled = !countDownEnabled;
					showToast(getResources().getString(countDownEnabled ? R.string.camera_record_countDown_on : R.string.camera_record_countDown_off));
					// The countdown icon is refreshed for the current page mode before the
					// statistics are sent.
					headController.refreshCountdownIcon(true, pageMode);
					if (pageMode == 2) {
						if (hasRecordedClips()) {
							if(countDownEnabled){
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_倒计时_开);
							}else {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_倒计时_关);
							}
						} else {
						    if (countDownEnabled) {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_倒计时_开);
							}else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_倒计时_关);
							}

						}
					}
					return false;
				}
			};
		}

		if (controlListener == null) {
			controlListener = new IndexListener() {
				@Override
				public void onButtonPressed(View v, boolean hasFocus) {
					if (hasFocus && touchedViewId == 0) {
						touchedViewId = v.getId();
					} else if (!hasFocus && v.getId() == touchedViewId) {
						touchedViewId = 0;
					}
				}

				@Override
				public void onStyleItemClick(StyleData.StyleInfo item, int tabIndex, int position) {
					if (item != null) {
						int id = item.id;
					}
				}

				@Override
				public boolean canCapture() {
					// Same rule as the head listener's canCapture, but without stopping the
					// countdown.
					return !bottomController.isAnimating() && isShutterAvailable();
				}

				@Override
				public void onInteraction() {
					stopCountdown();
				}

				@Override
				public int getVideoCount() {
					// A null clip list counts as 0 clips.
					return videoBeans != null ? videoBeans.size() : 0;
				}

				@Override
				public void onCompositionLineChanged(boolean visible) {
					// Only photo mode switches between cover and source images. In video mode the
					// click is ignored.
					if (pageMode == 1) {
						MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_切换构图线模式);

						compositionLineVisible = visible;
						if (visible) {
							StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.构线图_查看示例)), getResources().getResourceEntryName(R.integer.构线图_查看示例));

							showCoverPreview();
						} else {
							showSourcePreview();
						}
					}
				}

				@Override
				public void onModeSelected(int mode) {
					// changeMode returns true only for a real change. The steps below then lay out
					// the new mode and move the statistics from the old page to the new one.
					if (changeMode(mode)) {
						modeHelper.setPreviewMode(previewMode);
						modeHelper.setMode(mode);
						bottomController.setVideoParams(videoRatio, (long) maxRecordSeconds, videoSection);
						int bottomPadding;
						if (pageMode == 2) {
							// Video mode always lays out on 16:9 and pads the bottom bar by the
							// padding for that ratio. Photo mode uses no padding.
							layoutHelper.applyRatio(1.7777778F);
							bottomPadding = layoutHelper.getBottomPadding(1.7777778F);
						} else {
							bottomPadding = 0;
						}
						bottomController.setPadding(0, 0, 0, bottomPadding);
						updateModeLayout();
						// lastCameraMode still holds the old mode here, so the ratio layout and
						// render mode are rebuilt only when the mode really changed.
						if (lastCameraMode != pageMode) {
							if (pageMode == 2) {
								applyVideoRatio();
								updateSpeedLabel();
								refreshRenderMode();
							} else if (pageMode == 1) {
								layoutPreview();
								refreshRenderMode();
								onPhotoMode();
							}
						}
						// Video mode always refreshes the recorder: progress, support, per-segment
						// duration in milliseconds and video size.
						if (pageMode == 2) {
							onVideoMode();
							updateRecordProgress();
							updateRecorderSupport();
							setRecordManagerDuration(maxRecordSeconds * 1000);
							prepareVideoSize();
						}
						// Statistics end the previous mode's page and start the current one.
						if (lastCameraMode == 1) {
							MyBeautyStat.onPageEndByRes(R.string.拍照_拍照页_主页面);
						} else if (lastCameraMode == 2) {
							MyBeautyStat.onPageEndByRes(R.string.拍照_视频页_主页面);
						}
						if (pageMode == 1) {
							MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_主页面);
						} else if (pageMode == 2) {
							MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_主页面);
						}
						if (pageMode == 2) {
							MyBeautyStat.onClickByRes(R.string.拍摄页_选择拍摄模式_打开视频模式);
						} else if (pageMode == 1) {
							MyBeautyStat.onClickByRes(R.string.拍摄页_选择拍摄模式_打开拍照模式);
						}
					}
				}

				@Override
				public void onScriptToggle(boolean visible) {
					if (visible) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击显示剧本);
					} else {
						MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击隐藏剧本);
					}
					// Remembers the choice so that updateSubtitleBar can restore it later.
					musicScriptPending = visible;
					animateSubtitleLayout(visible);
				}

				@Override
				public void onAlbumClick() {
					// Refused while a recording is starting (1) or running (5).
					if (recordState == 5 || recordState == 1) {
						return;
					}

					if (site != null) {
						headController.hideSettingPanel();
						openAlbum();
					}
				}

				@Override
				public void onLineShapeClick() {
					if (recordState == 5) {
						return;
					}
					StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_构线图)), getResources().getResourceEntryName(R.integer.拍摄_构线图));

					if (headController != null) {
						headController.setLineShapeTipVisible(false);
						headController.setSettingTipVisible(false);
					}

					if (bottomController != null) {
						bottomController.onLineShapeOpen();
					}
					stopCountdown();
					openShapeThemePage();
				}

				@Override
				public void onMusicClick() {
					stopCountdown();
					// With a pending back the click only selects target 2 and runs the pending
					// action. Repeating the click with the same target does nothing.
					if (backPending) {
						if (backTarget != 2) {
							backTarget = 2;
							runPendingAction();
						}
					} else {
						showMusicPanel();
					}
				}


				@Override
				public void onVideoAlbumClick() {
					stopCountdown();
					// The extra panel closes before the recording check, so it closes even when
					// the click is then refused.
					closeBottomPanel();
					if (recordState == 5) {
						return;
					}
					openAlbumForVideo();
				}


				@Override
				public void onSecondaryClick() {
					stopCountdown();
					closeBottomPanel();
					if (recordState == 5 || recordState == 1) {
						return;
					}
					if (headController != null) {
						headController.hideSettingPanel();
					}
					if (bottomController != null) {
						bottomController.onSecondaryOpen();
					}
					showSecondaryPanel();
				}

				@Override
				public void onDeleteClick() {
					stopCountdown();
					// Deleting is blocked after a countdown has started a recording.
					if (!countdownDone) {
						deleteLastSegment();
					}
				}

				@Override
				public void onRecordClick() {
					stopCountdown();
					startVideoRecord(true);
				}

				@Override
				public void onPauseClick() {
					// Pauses only in the states from 1 up to 6. Idle (0) and complete (7) are left
					// alone.
					if (recordState >= 1 && recordState < 7) pauseRecording();
				}

				@Override
				public void onBeautyClick() {
					// The beauty entry opens tab 0 through the same path as the tab clicks.
					onIndexChanged(0);
				}

				@Override
				public void onIndexChanged(int tabIndex) {
					stopCountdown();
					if (recordState == 5 || recordState == 1) {
						return;
					}
					if (bottomController != null) {
						StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_人像修饰)), getResources().getResourceEntryName(R.integer.拍摄_人像修饰));

						if (pageMode == 2) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_打开美颜风格);
							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开美颜风格);
							}

						} else if (pageMode == 1) {
							MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开美颜风格);
						}
						if (headController != null) {
							headController.hideSettingPanel();
						}
						// The beauty panel is built on first use only. Its pages are 1, 4 and 2,
						// and it starts from the current style, matrix, shape data and shape
						// state.
						if (bottomController.beautyPanel == null) {

							BeautyShapeParams.Builder builder = new BeautyShapeParams.Builder();
							builder.addPage(1);
							builder.addPage(4);
							builder.addPage(2);
							int styleIndex;
							// -1 means no style is chosen.
							if (beautyStyle == -1) {
								styleIndex = -1;
							} else {
								styleIndex = beautyStyle;
								// a chosen style always opens the style page
								tabIndex = 2;
							}
							builder.setStyleIndex(styleIndex);
							if (matrixValues != null) {
								builder.setMatrix(matrixValues);
							}
							builder.setDefaultShape(lastShapeIndex);
							builder.setShapeData(BeautyShapeManager.getInstance().getShapeData());
							if (beautyShapeState != -1) {
								builder.setShapeState(beautyShapeState);
							}
							// Maps the tab to a page: 1 gives page 1, 16 gives page 4 and 2 gives
							// page 2. Other values leave the default page.
							if (tabIndex == 1) {
								builder.setSelectedPage(1);
							} else if (tabIndex == 16) {
								builder.setSelectedPage(4);
							} else if (tabIndex == 2) {
								builder.setSelectedPage(2);
							}
							BeautyShapeParams shapeParams = builder.build(getContext());
							bottomController.initBeautyPanel(shapeParams);
						}
						// Any open extra panel is closed before the beauty panel shows, so only
						// one bottom panel is open at a time.
						closeBottomPanel();
						if (bottomController.beautyPanel != null) {
							bottomController.showBeautyPanel();
						}
					}
					// Locks the mode tabs and side buttons while the panel is up.
					// updateControlsVisibility(false) in hideOverlays unlocks them.
					updateControlsVisibility(true);
				}

				@Override
				public void onFilterClick() {
					stopCountdown();
					if (recordState == 5 || recordState == 1) {
						return;
					}

					// Nothing opens until the worker thread has delivered the filter list through
					// message 20.
					if (bottomController != null && filterItems != null) {
						StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜)), getResources().getResourceEntryName(R.integer.拍摄_滤镜));


						if (pageMode == 1) {
							MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开滤镜选择);

						} else if (pageMode == 2) {
							if (hasRecordedClips()) {
								MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_打开滤镜选择);

							} else {
								MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开滤镜选择);
							}

						}
						MyBeautyStat.onPageStartByRes(R.string.拍照_拍照页_滤镜列表页);

						if (headController != null) {
							headController.hideSettingPanel();
						}
						if (bottomController != null) {
							bottomController.onFilterOpen();
						}
						// The filter panel is built on first use and filled with the loaded items,
						// the blur and flag choices and the selected filterId.
						if (bottomController.filterPanel == null) {

							bottomController.initFilterPanel();
							bottomController.setFilterData(filterItems, blurEnabled, flagFlipped);
							bottomController.filterPanel.selectFilter(filterId);
							updateBottomTabIndex(aspectMode);
						}
						closeBottomPanel();
						if (bottomController.filterPanel != null) {
							bottomController.showFilterPanel();
						}
						updateControlsVisibility(true);
					}
				}

				@Override
				public void onFilterAlphaChanged(int alpha) {
					// The new alpha goes to the stored value, the filter resource and the
					// intensity render task, so the preview follows the slider at once.
					filterAlphaValue = alpha;
					if (currentFilter != null) {
						currentFilter.setAlpha(alpha);
					}
					// setBeautyIntensity queues the alpha through IntensityRenderTask, which the
					// drawers apply as filter strength.
					setBeautyIntensity(alpha);
				}

				@Override
				public void onBeautyPanelToggle(boolean visible) {
					stopCountdown();
				}

				@Override
				public void onFilterPanelToggle(boolean visible) {
					stopCountdown();
				}

				@Override
				public void onRandomFilter() {
					MyBeautyStat.onClickByRes(R.string.拍照页_滤镜列表页_随机滤镜);

					if (bottomController != null && bottomController.filterPanel != null) {
						bottomController.filterPanel.selectRandomFilter();
					}
				}

				@Override
				public void onFilterSelected(FilterRes2 filter, boolean isNewDownload) {
					stopCountdown();

					// The isNewDownload flag is passed through to applyFilter.
					applyFilter(filter, isNewDownload);
				}

				@Override
				public void onFilterPageClick() {
					stopCountdown();
					if (backPending) {
						// With a pending back, target 4 is set once and the pending action runs.
						// Otherwise the filter page opens at once.
						if (backTarget != 4) {
							backTarget = 4;
							runPendingAction();
						}
					} else {
						openFilterPage();
					}
				}

				@Override
				public void onThemeArtClick(int themeId) {
					stopCountdown();
					// Clears the shared parameters so that they hold only the theme id that
					// openThemeArtPage expects.
					if (cachedParams != null) {
						cachedParams.clear();
						cachedParams.put("key_theme_art_id", themeId);
					}
					if (backPending) {
						if (backTarget != 5) {
							backTarget = 5;
							runPendingAction();
						}
					} else {
						openThemeArtPage();
					}
				}

				@Override
				public void onVideoRatioChanged(int ratio) {
					// The record size is zeroed after the ratio changes so that updateRecordSize
					// computes a new one for this ratio.
					videoRatio = ratio;
					applyVideoRatio();
					setRecordManagerDuration(maxRecordSeconds * 1000);
					updateRecorderSupport();
					recordWidth = 0;
					recordHeight = 0;
					prepareVideoSize();
					if (ratio == 4) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击1_1);
					} else if (ratio == 1) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击9_16);
					} else if (ratio == 2) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击16_9);
					} else if (ratio == 3) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_画幅_点击3_2);
					}
				}

				@Override
				public void onDurationChanged(long duration) {
					// Stores whole seconds. setSavedDuration also records the value during music
					// mode 3 so that resetMusic restores it.
					maxRecordSeconds = (int) duration;
					setSavedDuration(maxRecordSeconds);
					setRecordManagerDuration(maxRecordSeconds * 1000);
					if (duration == 5) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击5s);
					} else if (duration == 10) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击10s);
					} else if (duration == 15) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击15s);
					} else if (duration == 30) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_总时长_点击30s);
					}
				}

				@Override
				public void onSectionChanged(int section) {
					// The section count feeds the label, the saved value, the per-segment duration
					// and the progress view, in that order.
					videoSection = section;
					updateSpeedLabel();
					setSavedSectionType(videoSection);
					setRecordManagerDuration(maxRecordSeconds * 1000);
					bottomController.setSectionCount(videoSection);
					if (section == 2) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_2段);
					} else if (section == 4) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_4段);
					} else if (section == 6) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_6段);
					} else if (section == 1) {
						MyBeautyStat.onClickByRes(R.string.拍视频页_画幅分段选择_分段数_自由);
					}
				}

				@Override
				public void onVideoSettingToggle(boolean visible) {
					stopCountdown();
					if (bottomController != null) {
						// Only script-music recording hides the subtitle bar while the video
						// settings are open.
						if (pageMode == 2 && captureMode == 2) {
							updateSubtitleBar(!visible);
						}
					}
					if (visible) {
						if (headController != null) {
							headController.hideSettingPanel();
						}
						showVideoSettingPanel();
					}
				}

				@Override
				public void onCompare(boolean visible) {
					// needsRefresh stays true while the compare button is held.
					needsRefresh = visible;
					stopCountdown();
					if (renderView != null) {
					    if (visible) {
					    	// empty tasks render the preview without beauty and shape
					    	renderView.queueTask(new BeautyRenderTask());
					    	renderView.queueTask(new ShapeRenderTask());
						}else {
							// On release the kept beauty and shape tasks are set back under their
							// own slot numbers, so the stored values return without being rebuilt.
							renderView.setTask(beautyTask.getRenderOrder(),beautyTask);
							renderView.setTask(shapeTask.getRenderOrder(),shapeTask);
						}
					}
				}

				@Override
				public void onShapeDataChanged(int tabIndex, @Nullable ShapeData2 shapeData) {
					// -1 applies the data as both beauty and shape. Skin and makeup tabs apply
					// only beauty, and every other tab applies only shape.
					if (tabIndex == -1) {
						applyBeautyData((IBeautyDataImpl) shapeData);
						setShapeData(shapeData);
					} else if (BeautyTypeUtils.isSkinType(tabIndex) || BeautyTypeUtils.isMakeupType(tabIndex)) {
						applyBeautyData((IBeautyDataImpl) shapeData);
					} else {
						setShapeData(shapeData);
					}
				}

				@Override
				public void onResetShape() {
					String hint = getResources().getString(R.string.camera_page_reset_beauty_shape_data);
					showToast(hint);
				}

				@Override
				public void onStyleProgressChanged(StyleData.StyleInfo style, float value, boolean visible, boolean isNewDownload) {
					stopCountdown();
				}

				@Override
				public void onStyleChanged(StyleData.StyleInfo style, int position) {
					stopCountdown();
				}

				@Override
				public void onAdjustStart() {
					beautyAdjusted = true;
					stopCountdown();
					// shouldSkipWindow consumes a pending dialog-dismiss flag. When it returns
					// true the status bar is hidden again.
					if (shouldSkipWindow()) {
						pendingIndex = -1;
						applyStatusBar(8);
					}
				}

				@Override
				public void onAdjustEnd() {
					beautyAdjusted = true;
					stopCountdown();
				}

				@Override
				public void onTabChanged(int tabIndex) {
					stopCountdown();
				}

				@Override
				public Object loadStyle(int tabIndex, String categoryJsonKey, String styleName, boolean forceRefresh) {
					// No style object is produced by this page.
					return null;
				}

				@Override
				public void onStyleProgress(StyleData.StyleInfo item, float value, boolean visible, boolean isNewDownload) {

				}

				@Override
				public void onItemProgress(StyleData.StyleItem item, float value, boolean isProgress) {

				}

				@Override
				public void onItemClick(StyleData.StyleItem item, int tabIndex, int position) {

				}
			};
		}
		// Shutter touch handling. It returns false so that the view's own touch handling still
		// runs and the long-click listener set in initPreviewViews can fire.
		if (rightTouchListener == null) {
			rightTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// While the bottom controls are locked or animating, the shutter's press
					// animation is cleared and the event is not handled here.
					if (bottomController.isTouchLocked() || bottomController.isAnimating()) {
						if (v == bottomController.shutterView) {
							v.clearAnimation();
						}
						return false;
					}

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Before the first preview frame (capturing false) or while exiting,
							// ACTION_DOWN is consumed. A long click can then not start either.
							if (!capturing || exiting) {
								return true;
							}

						    resetPatchState();

							// Another control already holds the press, so this shutter press is
							// not claimed.
							if (touchedViewId != 0) {
								break;
							}
							touchedViewId = v.getId();

							if (pageMode == 1) {
								v.clearAnimation();
								// The press scales the shutter from 1.0 to 0.85 over 80 ms about
								// its centre, shifted by its Y translation.
								AnimUtils.scale(v, 1.0f, 0.85f, v.getWidth() / 2.0f, v.getHeight() / 2.0f + v.getTranslationY(), 80L, true, null);
							}

							// Tabs and buttons stay disabled from press to release, so a second
							// control cannot act during a capture.
							lockButtons();

							break;
						case MotionEvent.ACTION_UP:
							captureStartTime = System.currentTimeMillis();
							v.clearAnimation();
							// A release from a view that did not claim the press does nothing
							// more.
							if (v.getId() != touchedViewId) {
								break;
							}

							if (headController.hideSettingPanel()) {
								updateSubtitleBar(true);
							}
							bottomController.setTipsVisible(false);
							if (pageMode == 1) {
								StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_快门)), getResources().getResourceEntryName(R.integer.拍摄_快门));

								MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_点击拍照按钮);

							}
							// A release after a long press ends the long-press recording instead
							// of taking a photo.
							if (longPressShutter) {
								longPressShutter = false;


								if (videoSection == 1) {
									pauseVideoRecording();
								} else {
									pauseRecording();
								}
							} else {
								// A plain tap goes through updateBottomState, which may cancel a
								// countdown, start one or capture.
								updateBottomState();
							}
							touchedViewId = 0;
							// Buttons are re-enabled 300 ms after a tap. A cancel re-enables them
							// at once.
							releaseButtons(true);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							v.clearAnimation();
							if (v.getId() == touchedViewId) touchedViewId = 0;
							releaseButtons(false);
							break;
					}
					return false;
				}

				private void lockButtons() {
					bottomController.setScrollTabViewEnable(false);
					bottomController.setBtnIsClick(false);
					headController.setBtnIsClick(false);
				}

				private void releaseButtons(boolean needDelay) {
					if (needDelay) {
						// Posted through the page handler, so nothing is enabled after the page
						// has closed.
						CameraPageV2.this.postHandlerTask(() -> enableButtons(), 300L);
					} else {
						bottomController.setScrollTabViewEnable(true);
						bottomController.setBtnIsClick(true);
						headController.setBtnIsClick(true);
					}
				}

				private void enableButtons() {
					bottomController.setScrollTabViewEnable(true);
					bottomController.setBtnIsClick(true);
					headController.setBtnIsClick(true);
				}
			};

		}
		// Preview touch handling on rootLayout. Touches in control zones are consumed without
		// action, and everything else goes to onPreviewTouch.
		if (focusTouchListener == null) {
			focusTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();

					// For previews taller than 4:3 (ratio above 1.34), the bottom quarter of the
					// preview is ignored. Example: pageIndex 0 and previewHeight 2000 ignore y
					// above 1500.
					if (aspectRatio > 1.34f && y > pageIndex + previewHeight * 0.75f) {
						return true;
					}

					// For previews taller than 16:9, touches in the top tool area are ignored, and
					// the area includes the status bar height on notched screens.
					if (aspectRatio > 1.78f) {
						float toolHeight = ShareData.PxToDpi_xhdpi(120);
						if (y < (ShareData.m_HasNotch ? toolHeight + ShareData.m_realStatusBarHeight : toolHeight)) {
							return true;
						}
					}

					if (y > pageIndex + previewHeight * 0.75f) {
						if (aspectRatio > 1.34f) {
							return true;
						}
					}

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mTouchDownX = x;
							mTouchDownY = y;
							onPreviewTouch(event, x, y);
							break;
						case MotionEvent.ACTION_MOVE:
							onPreviewTouch(event, x, y);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
						case MotionEvent.ACTION_UP:
							onPreviewTouch(event, x, y);
							break;
					}
					// Always returns true, so rootLayout keeps receiving the whole gesture.
					return true;
				}
			};
		}
	}
    protected int tabTypeFlags = 3;

    // Per-device scale factors for the preview width; some models also get an adjusted aspect ratio.
    private int[] calculatePreviewSize(float ratio) {
        int screenWidth = ShareData.getScreenW();
        boolean longScreen = this.isLongScreen;
        float widthScale = 1.0f;
        // The outer split is by isLongScreen. Inside it the ratio picks a branch and the screen
        // width in pixels picks the scale, with buckets above 1080, 721 to 1080 and 601 to 720.
        if (!longScreen) {
            if (ratio != 0.42553192f) {
                if (ratio == 0.5625f) {
                    if (screenWidth <= 1080) {
                        if (screenWidth > 720) {
                            if ("REDMI NOTE 4".equals(deviceModel)) {
                                widthScale = 0.68148f;
                            } else {
                                widthScale = 0.68519f;
                            }
                        } else if (screenWidth > 600) {
                            if ("1501_M02".equals(deviceModel)) {
                                ratio = 0.55882f;
                                widthScale = 0.75555f;
                            } else {
                                widthScale = 0.75f;
                            }
                        }
                    } else {
                        widthScale = 0.71111f;
                    }
                } else if (ratio != 1.0f) {
                    if (ratio == 1.3333334f) {
                        if (screenWidth > 1080) {
                            widthScale = 0.66666f;
                        } else if (screenWidth > 720) {
                            widthScale = 0.62222f;
                        } else if (screenWidth > 600) {
                            widthScale = 0.66666f;
                        }
                    } else if (ratio == 1.7777778f) {
                        if (screenWidth > 1080) {
                            widthScale = 0.7f;
                        } else if (screenWidth > 720) {
                            widthScale = 0.66666f;
                        } else if (screenWidth > 600) {
                            if ("1501_M02".equals(deviceModel)) {
                                ratio = 1.7647f;
                                widthScale = 0.75555f;
                            } else {
                                widthScale = 0.75f;
                            }
                        }
                    }
                } else if (screenWidth <= 1080) {
                    // In this branch any width above 600 pixels gets 0.8, and narrower screens
                    // keep 1.0.
                    if (screenWidth > 720 || screenWidth > 600) {
                        widthScale = 0.8f;
                    }
                } else {
                    widthScale = 0.71111f;
                }
            } else if (screenWidth > 1080) {
                ratio = 0.42623f;
                widthScale = 0.67777f;
            } else if (screenWidth <= 720) {
                if (screenWidth > 600) {
                    if (!"1501_M02".equals(deviceModel)) {
                        ratio = 0.425f;
                    } else {
                        ratio = 0.42222f;
                    }
                }
            } else {
                ratio = 0.42593f;
                widthScale = 0.8f;
            }
        } else if (ratio != 0.42553192f) {
            if (ratio == 0.5625f) {
                if (screenWidth > 1080) {
                    widthScale = 0.75f;
                } else if (screenWidth > 720) {
                    if ("REDMI NOTE 4".equals(deviceModel)) {
                        widthScale = 0.68148f;
                    } else {
                        widthScale = 0.68519f;
                    }
                } else if (screenWidth > 600) {
                    if ("1501_M02".equals(deviceModel)) {
                        ratio = 0.55882f;
                        widthScale = 0.75555f;
                    } else {
                        widthScale = 0.75f;
                    }
                }
            } else if (ratio == 1.0f) {
                // On long screens any width above 600 pixels gets 0.88888 at ratio 1.0.
                if (screenWidth > 1080 || screenWidth > 720 || screenWidth > 600) {
                    widthScale = 0.88888f;
                }
            } else if (ratio == 1.3333334f) {
                if (screenWidth > 1080) {
                    widthScale = 0.75f;
                } else if (screenWidth > 720) {
                    widthScale = 0.66666f;
                }
            } else if (ratio == 1.7777778f) {
                if (screenWidth <= 1080) {
                    if (screenWidth > 720) {
                        widthScale = 0.66666f;
                    } else if (screenWidth > 600) {
                        if ("1501_M02".equals(deviceModel)) {
                            ratio = 1.7647f;
                            widthScale = 0.75555f;
                        } else {
                            widthScale = 0.75f;
                        }
                    }
                } else {
                    widthScale = 0.75f;
                }
            }
        } else if (screenWidth <= 1080) {
            if (screenWidth > 720) {
                ratio = 0.42593f;
            } else if (screenWidth > 600) {
                if ("1501_M02".equals(deviceModel)) {
                    ratio = 0.42222f;
                } else {
                    ratio = 0.425f;
                }
            }
        } else {
            ratio = 0.425f;
        }

        // Example for ratio 1.7777778 on a 1440-wide normal screen: the scale is 0.7, so the width
        // is 1008 and the height round(1792.0) = 1792.
        int cameraWidth = Math.round(screenWidth * widthScale);
        return new int[]{cameraWidth, Math.round(cameraWidth * ratio)};
    }
    protected static int defaultFilterId = 50445;
    protected static int cameraFacing = 1;

    protected int cameraState;
    protected ImageView meteringImage;

    /**
     * Sends an adjust value to a CameraDrawer in slot 10. The value is volatile so the render
     * thread sees the latest write.
     */
    private static class AdjustRenderTask extends RenderTask {
        public volatile float value;

        @Override
        public void run(com.elnenor.render.RenderThread ctx, com.elnenor.render.BaseDrawer drawer) {
            applyValue(ctx, (CameraDrawer) drawer);
        }

        public void applyValue(com.elnenor.render.RenderThread ctx, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setAdjustValue(value);
            }
        }

        public int getRenderOrder() {
            return 10;
        }
    }

    protected boolean filterDark;
    protected int showTab = -1;

    private float[] beautyUiValues = null;

    protected int teachLineId = -1;

    private TeachLineRes2 teachLine;

    protected int displayRotation = 90;
    protected boolean fromPatchSetting = false;
    private boolean autoPatch = false;
    private View.OnTouchListener shutterTouchListener;

    private int minDuration = 500;

    /**
     * The render view is added first so it sits beneath rootLayout and its overlays, because
     * FrameLayout draws children in the order they were added. focusTouchListener and
     * rightTouchListener are read here, so they must be assigned before this runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPreviewViews() {
        // Wrap-content size at first. resizePreview later sets the exact size and top margin.
        renderView = new MyCameraRenderView(getContext());
        FrameLayout.LayoutParams renderLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(renderView, renderLp);

        rootLayout = new FrameLayout(getContext());
        rootLayout.setId(com.elnenor.camera21.R.id.rl_camera);
        // The preview touch listener goes on rootLayout and not on the render view, because
        // rootLayout is added later and so sits on top.
        rootLayout.setOnTouchListener(focusTouchListener);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootLp.gravity = Gravity.CENTER;
        addView(rootLayout, rootLp);

        focusImage = new ImageView(getContext());
        focusImage.setImageResource(com.elnenor.camera21.R.drawable.ic_focus);
        focusImage.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams focusLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(focusImage, focusLp);

        meteringImage = new ImageView(getContext());
        meteringImage.setImageResource(com.elnenor.camera21.R.drawable.ic_metering);
        meteringImage.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams meterLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(meteringImage, meterLp);

        cameraBottomHelper = new CameraBottomHelper(getContext());
        // The helper builds the mask, head and bottom controllers inside rootLayout. The page
        // caches them in fields and hands them the head and control listeners.
        cameraBottomHelper.init(getContext(), rootLayout);
        cameraBottomHelper.setCameraHelper(cameraHelper);
        cameraBottomHelper.setCameraEventListener(controlListener);
        this.maskController = cameraBottomHelper.maskController;
        this.headController = cameraBottomHelper.headController;
        this.bottomController = cameraBottomHelper.bottomController;
        CameraBottomController bottomCtrl = this.bottomController;
        // The shutter's minimum record time matches minDuration (500 ms), which the recorder and
        // onPageResult also use.
        bottomCtrl.shutterButton.setMinRecordTime(this.minDuration);
        bottomCtrl.shutterButton.setOnTouchListener(rightTouchListener);
        CameraPageV2 page = this;
        // A long press goes to onShutterLongClick, which only acts in free-section video mode.
        bottomCtrl.shutterButton.setOnLongClickListener(v -> page.onShutterLongClick(v));

        int brightnessHeight = DimenUtils.scaleHeight(550);
        int brightnessWidth = DimenUtils.scaleWidth(350);
        this.brightnessBar = new BrightnessBar(getContext(), brightnessWidth, brightnessHeight);
        this.brightnessBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams brightnessLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        brightnessLp.gravity = Gravity.RIGHT | Gravity.TOP;
        // Places the brightness bar in the vertical middle of a 4:3 preview: the preview top plus
        // half of the space the bar leaves. Example: a 1080-wide screen gives a 1440-high preview,
        // and a 600-high bar gets 420 plus the preview top.
        int topMargin = (int) (CameraPreviewUtils.getPreviewTop(1.3333334f)
                + (1.3333334f * (float) ShareData.m_screenRealWidth - (float) brightnessHeight) / 2.0f);
        brightnessLp.topMargin = topMargin;
        addView(this.brightnessBar, brightnessLp);
    }

    /**
     * Starts a long-press recording only in video mode, with the shutter claimed and free section
     * (videoSection 1), and never while the shutter is locked. Returning false leaves the event
     * unconsumed.
     */
    private boolean onShutterLongClick(View v) {
        if (pageMode == 2 && touchedViewId == com.elnenor.camera21.R.id.iv_shutter) {
            if (videoSection == 1) {
                if (bottomController.isShutterLocked()) {
                    return false;
                }
                longPressShutter = true;
                startLongPressRecord();
            }
        }
        return false;
    }

    /**
     * Each accessor returns null when the render view or the helper is missing, so callers check
     * the result and skip camera work before start-up and after close.
     */
    private RenderHelper getRenderHelper() {
        return renderView != null ? renderView.getRenderHelper() : null;
    }

    private CameraThread getCameraThread() {
        RenderHelper helper = getRenderHelper();
        return helper != null ? helper.getCameraThread() : null;
    }

    private CameraHandler getCameraHandler() {
        RenderHelper helper = getRenderHelper();
        return helper != null ? helper.getCameraHandler() : null;
    }

    private com.elnenor.render.RenderThread getRenderThread() {
        RenderHelper helper = getRenderHelper();
        return helper != null ? helper.getRenderThread() : null;
    }

    /**
     * Applies launch parameters, then parameters restored after returning from a preview, then
     * config, UI and mode state, in that order.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        super.SetData(params);
        // Cleared on each new data set. onClose restores the status bar only while it is false.
        dataReady = false;
        if (params != null) {
            Object showPage = params.get("key_camera_show_page");
            if (showPage instanceof Integer) {
                cameraIndex = (Integer) showPage;
                // One-shot keys are removed after reading so that later SetData calls with the
                // same map do not apply them again. Patch mode, tab flags, activity and PK data
                // stay in the map.
                params.remove("key_camera_show_page");
            }
            Object filterId = params.get("key_camera_filter_id");
            if (filterId instanceof Integer) {
                defaultFilterId = (Integer) filterId;
                params.remove("key_camera_filter_id");
            }
            Object styleType = params.get("key_camera_style_type");
            if (styleType instanceof Integer) {
                // A style type opens panel 2 on start unless another panel was already requested.
                if (cameraIndex == 0) {
                    cameraIndex = 2;
                }
                params.remove("key_camera_style_type");
            }
            Object layoutId = params.get("key_camera_layout_id");
            if (layoutId instanceof Integer) {
                teachLineId = (Integer) layoutId;
                params.remove("key_camera_layout_id");
            }
            Object patchMode = params.get("key_setting_to_patch_camera");
            if (patchMode instanceof Boolean) {
                fromPatchSetting = (Boolean) patchMode;
            }
            Object tabType = params.get("camera_tab_type_arr");
            if (tabType instanceof Integer) {
                tabTypeFlags = (Integer) tabType;
            }
            Object tabShow = params.get("camera_tab_type_show");
            if (tabShow instanceof Integer) {
                params.remove("camera_tab_type_show");
                pageMode = (Integer) tabShow;
                lastCameraMode = pageMode;
            }
            Object activity = params.get("activity_data");
            if (activity instanceof SpecialDetailBean.DataBean.ResultBean.DetailBean) {
                activityData = (SpecialDetailBean.DataBean.ResultBean.DetailBean) activity;
            }
            Object article = params.get("pk_data");
            if (article instanceof SpecialDetailBean.DataBean.ResultBean.ArticleListBean) {
                articleBean = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) article;
            }
            // PK data without a composition line shows a toast one second later.
            if (articleBean != null && articleBean.getComposition_line() == null) {
                CameraPageV2 page = this;
                postHandlerTask(() -> page.showArticleUnreadTip(), 1000L);
            }
        }

        // Runs after the launch keys so that saved state from a preview page can override them.
        applyPreviewBackParams(params);

        applyConfig();
        initConfigUi();
        initModeState();
    }

    private void showArticleUnreadTip() {
        showToast(getResources().getString(com.elnenor.camera21.R.string.camera_page_article_unread_camera_line));
    }

    /**
     * Restores page state saved by savePreviewState when the site marks the page as reopened from
     * a preview. Each value is taken once and removed, except the line id and site id, which stay.
     * It then applies the special start modes, loads music and teach line, and starts loading the
     * filter list.
     */
    private void applyPreviewBackParams(HashMap<String, Object> params) {
        if (site != null && site.m_myParams != null) {
            Object backFlag = site.m_myParams.get("camera_preview_back");
            boolean isPreviewBack = false;
            if (backFlag instanceof Boolean) {
                isPreviewBack = (boolean) backFlag;
            }
            // Without the back flag none of the cached values are used and fresh defaults apply.
            if (isPreviewBack) {
                Object alpha = getCachedParam("camera_preview_back_filter_alpha");
                if (alpha instanceof Integer) {
                    removeCachedParam("camera_preview_back_filter_alpha");
                    filterAlphaValue = (Integer) alpha;
                }
                Object blur = getCachedParam("camera_preview_back_filter_isBlur");
                if (blur instanceof Boolean) {
                    blurEnabled = (Boolean) blur;
                    removeCachedParam("camera_preview_back_filter_isBlur");
                }
                Object dark = getCachedParam("camera_preview_back_filter_isDark");
                if (dark instanceof Boolean) {
                    filterDark = (Boolean) dark;
                    removeCachedParam("camera_preview_back_filter_isDark");
                }
                Object style = getCachedParam("camera_preview_temp_data_style");
                if (style instanceof Integer) {
                    BeautyShapeManager.getInstance().setDataStyle((Integer) style);
                    removeCachedParam("camera_preview_temp_data_style");
                }
                Object shapeData = getCachedParam("camera_preview_temp_shape_data");
                if (shapeData instanceof ShapeData2) {
                    BeautyShapeManager.getInstance().setShapeData((IBeautyShapeDataImpl) shapeData);
                    removeCachedParam("camera_preview_temp_shape_data");
                }
                Object beauty = getCachedParam("camera_preview_temp_beauty_style");
                if (beauty instanceof Integer) {
                    beautyStyle = (Integer) beauty;
                    removeCachedParam("camera_preview_temp_beauty_style");
                }
                Object tab = getCachedParam("camera_preview_temp_show_tab");
                if (tab instanceof Integer) {
                    showTab = (Integer) tab;
                    removeCachedParam("camera_preview_temp_show_tab");
                }
                Object shape = getCachedParam("camera_preview_temp_show_shape_type");
                if (shape instanceof Integer) {
                    lastShapeIndex = (Integer) shape;
                    removeCachedParam("camera_preview_temp_show_shape_type");
                }
                Object uiValues = getCachedParam("camera_preview_temp_beauty_style_ui_values");
                if (uiValues instanceof float[]) {
                    beautyUiValues = (float[]) uiValues;
                    removeCachedParam("camera_preview_temp_beauty_style_ui_values");
                }
                Object makeups = getCachedParam("camera_preview_temp_makeups");
                if (makeups instanceof MakeupData) {
                    BeautyShapeManager.getInstance().setMakeups((MakeupData) makeups);
                    removeCachedParam("camera_preview_temp_makeups");
                }
                Object shadowStyle = getCachedParam("camera_preview_temp_makeups_shadow_style");
                if (shadowStyle instanceof Integer) {
                    BeautyShapeManager.getInstance().setShadowStyle((Integer) shadowStyle);
                    removeCachedParam("camera_preview_temp_makeups_shadow_style");
                }
                Object lineId = getCachedParam("camera_preview_selected_line_id");
                if (lineId instanceof Integer) {
                    // Setting a line id drops any teach line built before, so it is loaded again
                    // from the id further down.
                    teachLineId = (Integer) lineId;
                    teachLine = null;
                }
                Object musicId = getCachedParam("camera_preview_select_music_id");
                if (musicId instanceof Integer) {
                    removeCachedParam("camera_preview_select_music_id");
                    // A cached music id is used only when no music is selected yet.
                    if (selectedMusicId <= 0) {
                        selectedMusicId = (Integer) musicId;
                    }
                }
                Object siteId = getCachedParam("camera_line_page_result_site_id");
                if (siteId instanceof Integer) {
                    lineSiteId = (Integer) siteId;
                }
                Object lineVisible = getCachedParam("camera_line_mask_is_show");
                if (lineVisible instanceof Boolean) {
                    compositionLineVisible = (Boolean) lineVisible;
                    removeCachedParam("camera_line_mask_is_show");
                }
            }
        }

        // Start index 8 forces photo mode and restores the lens saved for photo mode.
        if (cameraIndex == 8) {
            pageMode = 1;
            lastCameraMode = pageMode;
            // Bit 1 is the photo tab. If the flags lack it, the flags become 1, so only photo is
            // offered.
            if ((tabTypeFlags & 1) == 0) {
                tabTypeFlags = 1;
            }
            cameraFacing = PatchPrefs.getInt(getContext(), "lastCameraId");
        }

        // Callback launches fix the front camera at 9:16, with 5 s in 2 segments for record mode 1
        // or 10 s in 4 segments for record mode 2.
        if (activityCallback) {
            if (recordMode == 1) {
                lastCameraMode = pageMode;
                cameraFacing = 1;
                maxRecordSeconds = 5;
                videoSection = 2;
                videoRatio = 1;
            } else if (recordMode == 2) {
                lastCameraMode = pageMode;
                cameraFacing = 1;
                maxRecordSeconds = 10;
                videoSection = 4;
                videoRatio = 1;
            }
        }

        if (!activityCallback && selectedMusicId > 0) {
            musicRes = MusicResManager.getInstance().getMusicRes(getContext(), selectedMusicId);
            if (musicRes != null) {
                themeMusic = MusicResManager.getInstance().getThemeMusicRes(getContext(), musicRes.getThemeId());
            }
        }

        // PK data with line id -1 builds the line from the article. A positive id loads the stored
        // line resource.
        if (articleBean != null) {
            if (teachLineId == -1) {
                teachLine = buildTeachLine();
            } else if (teachLineId > 0) {
                teachLine = TeachLineResManager.getInstance().getTeachLineRes(getContext(), teachLineId);
            }
        } else if (teachLineId > 0) {
            teachLine = TeachLineResManager.getInstance().getTeachLineRes(getContext(), teachLineId);
        }

        // Loads the filter list on a worker thread. Message 20 then applies it, because the
        // argument is true.
        startSwitchThread(true);
    }

    /**
     * Prepares the current mode once the parameters are known. Video mode sets up player,
     * recorder, size and duration and redraws the progress of clips restored from a preview. Photo
     * mode may schedule an automatic patch for one device model and opens the line theme page for
     * start index 8.
     */
    private void initModeState() {
        if (pageMode == 2) {
            initMediaPlayer();
            initVideoRecorder();
            prepareVideoSize();
            setRecordManagerDuration(maxRecordSeconds * 1000);
            if (videoBeans != null && videoBeans.size() > 0) {
                currentVideoIndex = getVideoIndexByList();
                if (currentVideoIndex > -1) {
                    // The rotation of the clip at index 0 becomes lastRotation.
                    VideoBean lastBean = videoBeans.get(0);
                    if (lastBean != null && lastBean.data != null) {
                        lastRotation = lastBean.data.rotation;
                    }
                }
                refreshVideoProgress();
            }
        } else if (pageMode == 1) {
            // Runs only once per install. The tag is set and saved right after the check passes.
            if (!TextUtils.isEmpty(deviceModel) && deviceModel.equals("NEXUS 6P")
                    && TagMgr.CheckTag(getContext(), "camera_page_auto_patch_flag") && cameraIndex != 8) {
                autoPatch = true;
                TagMgr.SetTag(getContext(), "camera_page_auto_patch_flag");
                TagMgr.getInstance().Save(getContext());
            }

            if (cameraIndex == 8) {
                openShapeThemePage();
            }
        }
    }

    /**
     * A returning preview page can hand back its clip list, which replaces the page's own list.
     */
    @Override
    public void onBackResult(int requestCode, HashMap<String, Object> result) {
        super.onBackResult(requestCode, result);
        if (result != null) {
            Object videos = result.get("camera_preview_temp_video_list");
            if (videos != null && videos instanceof ArrayList) {
                videoBeans = (ArrayList<VideoBean>) videos;
            }
        }
    }

    /**
     * Handles back in a fixed order. The first layer that consumes it stops the rest: panels, head
     * panels, the music panel, a pending-back confirmation, a running recording, a teach line,
     * existing clips and finally leaving the page.
     */
    @Override
    public void onBack() {
        if (dismissTopLayer()) {
            return;
        }
        if (isHeadPanelShown()) {
            return;
        }
        if (musicView != null && musicView.getVisibility() == View.VISIBLE) {
            hideMusicPanel();
            return;
        }
        if (backPending) {
            // Only a change of target opens the confirmation, so repeated back presses do not
            // stack dialogs.
            if (backTarget != 0) {
                backTarget = 0;
                handleBackTarget();
            }
            return;
        }
        // Any recording state other than idle ignores back.
        if (recordState != 0) {
            return;
        }
        if (hasTeachLine && articleBean == null) {
            if (pageMode == 1) {
                // A teach line chosen from line site 44 or 45 reopens that line page after the
                // line is dropped.
                if (lineSiteId == 44) {
                    openShapeThemePage();
                    exitTeachLine();
                    return;
                }
                if (lineSiteId == 45) {
                    openTeachLinePage();
                    exitTeachLine();
                    return;
                }
            }
            exitTeachLine();
        }
        StatService.onEvent(getContext(),
                String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.拍摄_返回)),
                getResources().getResourceEntryName(com.elnenor.camera21.R.integer.拍摄_返回));
        if (pageMode == 1) {
            MyBeautyStat.trackEvent(com.elnenor.camera21.R.string.拍照页_拍照页_退出拍照页);
        } else if (pageMode == 2) {
            if (hasRecordedClips()) {
                MyBeautyStat.trackEvent(com.elnenor.camera21.R.string.视频拍摄中页_主页面_退出拍视频页);
            } else {
                MyBeautyStat.trackEvent(com.elnenor.camera21.R.string.拍视频页_主页面_退出拍视频页);
            }
        }
        // With clips recorded, back first cancels a running countdown. The next press asks whether
        // to discard the clips (target 6).
        if (videoBeans != null && videoBeans.size() > 0) {
            if (countdownTimer != null) {
                stopCountdown();
                return;
            }
            if (backTarget != 6) {
                backTarget = 6;
                handleBackTarget();
            }
            return;
        }
        super.onBack();
        exitCamera2();
    }

    /**
     * exiting stops onInterceptTouchEvent from passing touches on while the site goes back with an
     * empty result.
     */
    private void exitCamera2() {
        exiting = true;
        HashMap<String, Object> resultData = new HashMap<>();
        site.onBack(getContext(), resultData);
    }
    protected int lastFilterIndex = -1;
    protected int lastMusicIndex = -1;
    private float lastScale;
    protected VideoRecorder videoRecorder;
    protected Timer timer;
    private int themeId = -1; // 模板 id

    /**
     * Camera index read from the patch preferences. It is passed with the preview size to the
     * render view and camera handler.
     */
    protected int cameraIndex2 = PatchPrefs.getCameraId();
    protected int rotationDegrees = 90;
    protected float zoom = 0f;
    protected boolean cameraPaused = false;
    private boolean musicPanelOpen;
    private int savedUiVisibility = -1;
    private boolean isMirrored = false;

    /**
     * Base for tasks that carry one value to a FilterDrawer. The subclasses use getType 4, 3, 2, 1
     * and 10, the same slot numbers as the other task families.
     */
    private abstract static class FilterTask implements com.elnenor.camera.RenderTask<FilterDrawer> {}

    private static final class ShapeTask extends FilterTask {
        IShapeData shapeData;

        private ShapeTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        public int getType() {
            return 4;
        }
    }

    private static final class BeautyTask extends FilterTask {
        IBeautyData beautyData;

        private BeautyTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getType() {
            return 3;
        }
    }

    protected static class StrengthTask extends FilterTask {
        @IntRange(from = 0L, to = 100L)
        public int strength;

        protected StrengthTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterStrength(strength);
            }
        }

        public int getType() {
            return 2;
        }
    }

    private static class ColorFilterTask extends FilterTask {
        public IColorFilterRes filterRes;

        private ColorFilterTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                // Blur follows the same rule as FilterRenderTask: only an IFilterRes with getBlur
                // true turns it on.
                drawer.setColorFilter(filterRes);
                drawer.setBlur(filterRes instanceof IFilterRes && ((IFilterRes) filterRes).getBlur());
            }
        }

        public int getType() {
            return 1;
        }
    }

    private static class AdjustTask extends FilterTask {
        public volatile float value;

        private AdjustTask() {
            super();
        }

        @Override
        public void run(RenderContext context, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setAdjustValue(value);
            }
        }

        public int getType() {
            return 10;
        }
    }

    /**
     * Result callbacks for frame processing. notifyStart and notifyResult call onStart and
     * onBitmapReady on the main thread.
     */
    private interface BitmapCallback {
        @MainThread
        void onFail();

        @MainThread
        void onBitmap(Bitmap bitmap);
        @MainThread
        void onFailed();

        @MainThread
        void onSuccess(Bitmap bitmap);
        @MainThread
        void onStart();

        @MainThread
        void onBitmapReady(Bitmap bitmap);
}

    private interface IndexCallback extends PageCallback {
        void onIndexChanged(int index);
    }

    /**
     * Stops the countdown and every camera, preview and recording activity. Music, audio focus and
     * status bar are handled according to what caused the pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopCountdown();

        setActive(false);
        hideToast();

        capturing = false;
        countdownDone = false;

        // Message 33 is removed so that no pending centre-focus runs on a paused camera.
        if (cameraCore != null) {
            removeHandlerMessage(33);
            cameraPaused = false;
            cameraCore.pause();
        }
        if (renderView != null) {
            renderView.pausePreview();
        }
        if (cameraBottomHelper != null) {
            cameraBottomHelper.pause();
        }
        // showMusicPanel sets this flag just before calling onPause. Clearing it here keeps the
        // music view playing instead of suspending it.
        if (musicPanelOpen) {
            musicPanelOpen = false;
        } else if (musicView != null) {
            musicView.suspend();
        }
        // A dialog open during pause is dismissed and its target dropped, so a confirmation does
        // not survive the pause.
        if (albumDialog != null) {
            albumDialog.dismiss();
            backTarget = -1;
        }

        abandonAudioFocus();
        stopRecording();
        runBeautyInitAsync();
        // Pages that clear faceDetectOn before pausing keep the status bar hidden.
        if (faceDetectOn) applyStatusBar(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        setActive(true);
        refreshState();

        // While the music panel covers the page, the camera is not restarted.
        if (isMusicPanelShowing()) return;

        faceDetectOn = true;
        if (cameraCore != null) {
            cameraCore.resume();
        }
        // A capture that was being processed refreshes the bottom helper once and clears the flag.
        if (isFinishing.compareAndSet(true, false)) {
            cameraBottomHelper.refresh(true);
        }
        if (lastPendingMode == -1 && FrameworkUtils.getCurrentPage(getContext()) instanceof CameraPageV2) {
            applyStatusBar(View.GONE);
        }

        // Picks up a patch flow that was paused. A picture in patch mode re-sends message 18 after
        // one second. Steps 2 and 5 go back two steps and show that view again.
        if (permissionTip == null && hasMusic && previewBitmap == null) {
            if (isTakingPhoto && isPatchMode()) {
                removeHandlerMessage(18);
                sendHandlerMessage(18, 1000L);
            } else if (lastPendingMode == 2 || lastPendingMode == 5) {
                // Example: step 5 becomes 3 (the retry question) and step 2 becomes 0 (the start
                // question).
                lastPendingMode -= 2;
                showPatchView(lastPendingMode);
            }
        }

        // 重启预览，高于 16:9 的屏幕按 16:9 计算预览高度
        if (renderView != null) {
            int w = previewWidth;
            int h = previewHeight;
            // Screens taller than 16:9 get a 16:9 preview height. Example: width 1080 at ratio 2.0
            // gives 1920 instead of 2160.
            int renderH = aspectRatio > 1.7777778f ? Math.round(w * 1.7777778f) : h;
            renderView.setPreviewSize(w, renderH, cameraIndex2);
            renderView.startPreview();

            CameraThread ct = getCameraThread();
            if (ct != null) {
                // The state callback is set again because the camera thread may be new after the
                // restart.
                ct.setStateCallback((CameraStateCallback) this);
            }
        }

        if (cameraBottomHelper != null)
        {
            cameraBottomHelper.resume();
        }

        if (musicView != null) {
            musicView.resume();
        }

        refreshRenderState();

        // Re-applies the current filter with its name hint.
        applyFilter(currentFilter, true);
        // 标记为非退出状态
        exiting = false;
    }

    @Override
    public void onClose() {
        // Later calls return at once, so releasing twice is avoided.
        if (closed) return;
        super.onClose();
        closed = true;
        runBeautyInitAsync();
        StatService.onPageEnd(MyApplication.getInstance(),
            getResources().getResourceEntryName(com.elnenor.camera21.R.integer.拍摄页));
        if (pageMode == 1) {
            MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_拍照页_主页面);
        } else if (pageMode == 2) {
            if (videoBeans != null && videoBeans.size() > 0) {
                MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_视频拍摄中页_主页面);
            } else {
                MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_视频页_主页面);
            }
        }
        setActive(false);
        // When the next page received picture data (dataReady), the status bar is left hidden.
        // Otherwise the bar and the system UI flags are restored.
        if (!dataReady) {
            applyStatusBar(View.VISIBLE);
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(0);
            ShareData.setStatusBarColor(getContext(), 0);
        }
        if (resetMusicOnClose) {
            selectedMusicId = -1;
        }
        // isAssignableFrom is true when CameraPreviewSite is the site's class or a subclass of it.
        // The music id then passes to the site and is cleared here.
        if (site != null && site.getClass().isAssignableFrom(CameraPreviewSite.class)) {
            putParam("camera_preview_select_music_id", selectedMusicId);
            selectedMusicId = -1;
        }

        // Release order: countdown, audio, recorder, media player, resources, filters, video
        // utilities, watcher, permission tip, render view, bottom helper, handler, dialog and
        // record listener.
        stopCountdown();
        releaseAudioManager();

        releaseRecorder();
        releaseMediaPlayer();
        releaseResources();
        clearFilterItems();
        VideoUtils.release();

        if (cameraCore != null) {
            cameraCore.release();
            cameraCore = null;
        }

        if (permissionTip != null) {
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }

        // The preview is paused before the render view is released and dropped.
        if (renderView != null) {
            renderView.pausePreview();
            renderView.release();
            renderView = null;
        }

        if (cameraBottomHelper != null) {
            cameraBottomHelper.release();
            cameraBottomHelper = null;
        }

        // Removing every callback and message stops delayed tasks from running after close.
        // Dropping the handler makes later posts no-ops.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (albumDialog != null) {
            albumDialog.setOnDismissListener(null);
            albumDialog = null;
        }
        // Removes the same listener object that initRecordListener registered.
        RecordManager.removePageRecordListener(pageRecordListener);
        Glide.get(getContext()).clearMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void clearFilterItems() {
        if (filterItems != null) filterItems.clear();
        if (filterAdapter != null) {
            filterAdapter.release();
        }
    }

    /**
     * Filter loading runs off the main thread. The result comes back through the handler as
     * message 20.
     */
    private void startSwitchThread(boolean useFrontCamera) {
        new Thread(() -> sendCaptureMessage(useFrontCamera)).start();
    }

    private void sendCaptureMessage(boolean useFrontCamera) {
        // arg1 is 1 for true and tells message 20 to apply the filter once the list arrives.
        sendDelayedMessage(20, useFrontCamera ? 1 : 0, 0,
            FilterHelper.loadFilterItems(getContext(), true, true, true), 0L);
    }

    private void applyFilterFlags() {
        if (filterItems != null && filterItems.size() > 0) {
            // Only the list item found for id -13 receives the blur and flag choices, and only
            // when it is a NormalItemInfo.
            FilterAdapter.ItemInfo item = FilterHelper.findItem(getContext(), filterItems, -13);
            if (item instanceof FilterAdapter.NormalItemInfo) {
                FilterAdapter.NormalItemInfo normalItem = (FilterAdapter.NormalItemInfo) item;
                normalItem.blurEnabled = blurEnabled;
                normalItem.flagFlipped = flagFlipped;
            }
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    /**
     * Handles results from child pages by page id after resuming the camera: 44 and 45 are line
     * pages, 57 brings a clip and 73 or 74 may reload filters.
     */
    @Override
    public void onPageResult(int nextPageId, HashMap<String, Object> params) {
        super.onPageResult(nextPageId, params);
        // A saved visibility of -1 forces applyStatusBar to apply the next value even if it
        // matches the last one.
        if (nextPageId == 44 || nextPageId == 45 || nextPageId == 20) {
            savedUiVisibility = -1;
        }
        onResume();
        dataReady = false;
        switch (nextPageId) {
            case 44:
            case 45:
                int lineTo = 0;
                TeachLineRes2 selectLine = null;
                lineSiteId = nextPageId;
                clearFirstPatchFlag();
                if (params != null) {
                    Object lineToObj = params.get("key_line_to");
                    if (lineToObj != null && lineToObj instanceof Integer) {
                        lineTo = (int) lineToObj;
                    } else {
                        lineTo = 0;
                    }
                    Object selectLineObj = params.get("key_select_line");
                    if (selectLineObj != null && selectLineObj instanceof TeachLineRes2) {
                        selectLine = (TeachLineRes2) selectLineObj;
                    }
                    // key_line_to 1 applies the line, 2 also enters the teach-line state (pending
                    // back), and 0 only remembers the chosen line's theme.
                    if (lineTo == 1) {
                        applyTeachLine(selectLine, true);
                    } else if (lineTo == 2) {
                        setTeachLineShown(true);
                        applyTeachLine(selectLine, true);
                    } else if (lineTo == 0 && selectLine != null) {
                        themeId = selectLine.getThemeId();
                    }
                }
                break;
            case 57:
                if (params != null) {
                    Object videoObj = params.get("key_video_bean");
                    if (videoObj != null && videoObj instanceof VideoBean) {
                        VideoBean videoBean = (VideoBean) videoObj;
                        // In free section mode the clip's length is taken from the remaining time.
                        // If less than minDuration would remain, the clip takes all of it.
                        // Example: 10000 ms left and a 9700 ms clip leave 300 ms, which is under
                        // 500, so the clip becomes 10000 and the recorder 0. A 3000 ms clip leaves
                        // 7000.
                        if (videoSection == 1) {
                            long duration = videoRecorder.getDuration() - videoBean.duration;
                            if (duration < minDuration) {
                                videoBean.duration = videoRecorder.getDuration();
                                videoRecorder.setDuration(0);
                            } else {
                                videoRecorder.setDuration(duration);
                            }
                        } else {
                            videoBean.duration = videoRecorder.getDuration();
                        }
                        videoBean.leftDuration = videoRecorder.getDuration();
                        videoBean.isFromCamera = true;
                        videoBean.isFinish = false;
                        addVideoBean(videoBean);
                        refreshVideoProgress();
                        if (videoBeans != null && videoBeans.size() == 1) {
                            MyBeautyStat.onPageEnd(com.elnenor.camera21.R.string.拍照_视频页_主页面);
                            MyBeautyStat.onPageStart(com.elnenor.camera21.R.string.拍照_视频拍摄中页_主页面);
                        }
                        // A full set of clips sets exiting and finishes the video 20 ms later.
                        if (autoAdvance) {
                            exiting = true;
                            postHandlerTask(() -> reloadLines(), 20);
                        }
                    }
                }
                break;
            case 74:
            case 73: {
                boolean needRefresh = false;
                int selectThemeId = -1;
                if (params != null) {
                    Object needRefreshObj = params.get("need_refresh");
                    if (needRefreshObj != null && needRefreshObj instanceof Boolean) {
                        needRefresh = (boolean) needRefreshObj;
                    }
                    Object selectThemeIdObj = params.get("key_theme_art_id");
                    if (selectThemeIdObj != null && selectThemeIdObj instanceof Integer) {
                        selectThemeId = (int) selectThemeIdObj;
                    }
                }
                if (needRefresh) {
                    // The list is reloaded without the flag used on the first load, and the
                    // adapter is reset so that it only holds the new items.
                    filterItems = FilterHelper.loadFilterItems(getContext(), false, true, true);
                    if (filterAdapter == null) {
                        filterAdapter = new FilterPager();
                        filterAdapter.setItems(filterItems);
                    } else {
                        filterAdapter.reset();
                        filterAdapter.setItems(filterItems);
                    }

                    filterIndex = filterAdapter.findPosition(REQUEST_CODE_ALBUM);
                    if (filterItems != null && filterItems.size() > 0) {
                        FilterAdapter.ItemInfo item = filterItems.get(0);
                        if (item instanceof FilterAdapter.NormalItemInfo) {
                            FilterAdapter.NormalItemInfo normalItem = (FilterAdapter.NormalItemInfo) item;
                            normalItem.blurEnabled = blurEnabled;
                            normalItem.flagFlipped = flagFlipped;
                        }
                    }
                    if (bottomController != null && bottomController.filterPanel != null) {
                        bottomController.filterPanel.setData(filterItems);
                        if (selectThemeId != -1) {
                            int themeId = selectThemeId;
                            // The chosen theme is selected 200 ms later, after the panel has taken
                            // the new data.
                            postDelayed(() -> selectLineItem(themeId), 200);
                        }
                    }
                }
                break;
            }
        }
    }

    private void reloadLines() {
        startVideoRecord(false);
    }

    private void selectLineItem(int itemId) {
        if (bottomController.filterPanel != null && bottomController.filterPanel.filterList != null) {
            bottomController.filterPanel.filterList.CancelSelect();
            bottomController.filterPanel.filterList.SetSelectByUri(itemId, 1);
        }
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // During a patch step back is swallowed unless the permission tip is shown.
                // Otherwise back is handled once when the page is not exiting.
                if (lastPendingMode != -1 && permissionTip == null) return true;
                if (!exiting) onBack();
                return true;
            default:
                break;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // In photo mode with a running preview, the camera and volume keys act as the
                // shutter.
                if (capturing && renderView != null && !exiting && lastPendingMode == -1 && pageMode != 2) {
                    headController.closePopups();
                    updateBottomState();
                    return true;
                }
                // In video mode the volume keys change the music stream volume and show the volume
                // bar instead of reaching the system.
                if (pageMode == 2) {
                    initAudioManager();
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE :
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    showVolumeProgress();
                    return true;
                }
                break;
        }
        return super.onActivityKeyDown(keyCode, event);
    }

    /**
     * 相机页 activity onActivityResult
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!(FrameworkUtils.getCurrentPage(getContext()) instanceof CameraPageV2)) {
            return super.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting stops child views from receiving touches while the page is exiting or busy
        // with a capture.
        return exiting || faceDetected || super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns true in patch mode. Otherwise it returns true once after a dialog was dismissed and
     * clears that flag, so the status bar is hidden again a single time.
     */
    private boolean shouldSkipWindow() {
        if (isPatchMode()) {
            return true;
        }
        if (dialogDismissed) {
            dialogDismissed = false;
            return true;
        }
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 窗口隐藏时显示状态栏和导航栏，窗口显示时隐藏
        if (shouldSkipWindow()) {
            applyStatusBar(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && shouldSkipWindow()) {
            savedUiVisibility = -1;
            applyStatusBar(View.GONE);
        }
    }

    /**
     * Skips the call when the visibility matches the last applied one. The state returned by the
     * first hide is kept in statusBarState and passed back on later calls.
     */
    private void applyStatusBar(int visibility) {
        if (visibility != savedUiVisibility) {
            int state = ShareData.showOrHideStatusAndNavigation(getContext(), visibility == View.VISIBLE,
                statusBarState, visibility == View.VISIBLE, ShareData.m_HasNotch);
            if (statusBarState == -1 && visibility == View.GONE) {
                statusBarState = state;
            }
            savedUiVisibility = visibility;
        }
    }

    private void setTeachLineShown(boolean teachLineShown) {
        if (teachLineShown) {
            // While a teach line is shown, navigation buttons set backTarget and go through the
            // confirmation dialog instead of acting at once.
            backPending = true;
            if (headController != null) headController.setItemVisible(true, 11);
        } else {
            backPending = false;
            if (headController != null) {
                headController.setItemVisible(false, 11);
                headController.topBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRecordingMode(boolean isRecording) {
        if (isRecording) {
            // Free mode shows progress style 2 and hides item 2. Segment mode shows style 3 and
            // item 1.
            if (videoSection == 1) {
                bottomController.recordButton.startProgress(2, 0.0f, 1.0f);
                bottomController.setItemVisible(false, 2);
            } else {
                bottomController.recordButton.startProgress(3, 0.0f, 1.0f);
                bottomController.setItemVisible(true, 1);
            }
            ArrayList<View> views = new ArrayList<>();
            // Only views that are visible now are faded, so views hidden for other reasons stay
            // hidden after recording.
            if (headController.getVisibility() == View.VISIBLE) {
                views.add(headController);
            }
            if (bottomController.modeBar.getVisibility() == View.VISIBLE) {
                views.add(bottomController.modeBar);
            }
            if (bottomController.tipView != null && bottomController.tipView.getVisibility() == View.VISIBLE) {
                views.add(bottomController.tipView);
            }
            if (bottomController.shutterBar != null && bottomController.shutterBar.getVisibility() == View.VISIBLE) {
                views.add(bottomController.shutterBar);
            }
            if (bottomController.isSideShown()) {
                if (bottomController.leftView != null && bottomController.leftView.getVisibility() == View.VISIBLE) {
                    views.add(bottomController.leftView);
                }
                if (bottomController.rightView != null && bottomController.rightView.getVisibility() == View.VISIBLE) {
                    views.add(bottomController.rightView);
                }
            }
            // Fades the collected views from 1 to 0 over 200 ms and sets them to GONE when the
            // fade ends.
            AnimatorSet animatorSet = AnimatorUtils.alphaAnimator(views.toArray(new View[views.size()]),
                new float[]{1f, 0f});
            if (animatorSet != null) {
                animatorSet.setDuration(200);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (View v : views) {
                            if (v != null) v.setVisibility(View.GONE);
                        }
                    }
                });
                animatorSet.start();
            }
            updateMusicTiming();
            updateSubtitleBar(false);
            // Shows the recorder duration converted from milliseconds to seconds.
            bottomController.setRecordTime(VideoUtils.formatSeconds(videoRecorder.getDuration() * 1.0f / 1000));
        } else {
            bottomController.recordButton.reset();
            ArrayList<View> views = new ArrayList<>();
            // The reverse path collects the views that are hidden now, makes them visible when the
            // fade starts and fades them in over 200 ms.
            if (headController.getVisibility() != View.VISIBLE) {
                views.add(headController);
            }
            if (bottomController.modeBar.getVisibility() != View.VISIBLE) {
                views.add(bottomController.modeBar);
            }
            if (bottomController.shutterBar != null && bottomController.shutterBar.getVisibility() != View.VISIBLE) {
                views.add(bottomController.shutterBar);
            }
            AnimatorSet animatorSet = AnimatorUtils.alphaAnimator(views.toArray(new View[views.size()]),
                new float[]{0f, 1f});
            if (animatorSet != null) {
                animatorSet.setDuration(200);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        for (View v : views) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animatorSet.start();
            }
            if (bottomController.hintView != null) bottomController.hintView.setVisibility(View.GONE);
            // With no clips the album, mode and entry buttons return. With clips, item 2 and the
            // delete action are shown instead.
            if (videoBeans.size() == 0) {
                bottomController.setItemVisible(false, 1);
                bottomController.setAlbumVisible(true);
                bottomController.setModeVisible(true);
                if (bottomController.hasFilterEntry()) bottomController.setFilterEntryVisible(true);
                if (bottomController.hasBeautyEntry()) bottomController.setBeautyEntryVisible(true);
            } else {
                bottomController.setItemVisible(true, 2);
                bottomController.setItemEnabled(true, 5);
                bottomController.setAlbumVisible(false);
                bottomController.setModeVisible(false);
                if (bottomController.hasFilterEntry()) bottomController.setFilterEntryVisible(false);
                if (bottomController.hasBeautyEntry()) bottomController.setBeautyEntryVisible(false);
            }
            updateMusicTiming();
            updateSubtitleBar(true);
        }
    }

    @Nullable
    private TeachLineRes2 buildTeachLine() {
        if (articleBean == null || articleBean.getComposition_line() == null) {
            return null;
        }
        TeachLineRes2 teachLine = new TeachLineRes2();
        teachLine.m_id = 0;
        teachLine.m_ratio = articleBean.getComposition_line().getScale();
        // Any ratio other than 1:1, 3:4 and 9:16 sets isMirrored, and loadPreviewImage then
        // transforms the image before showing it.
        if (teachLine.m_ratio != null && !teachLine.m_ratio.equals("1:1") &&
            !teachLine.m_ratio.equals("3:4") && !teachLine.m_ratio.equals("9:16")) {
            isMirrored = true;
        }
        teachLine.m_source = articleBean.getComposition_line().getMaterialImg();
        teachLine.m_cover = articleBean.getComposition_line().getComposeImg();
        return teachLine;
    }
    /**
     * 最后使用的滤镜id
     */
    protected static int lastFilterId = 50445;
    protected static boolean globalFlag;
    /**
     * 拍照模式的闪光灯模式
     */
    protected static String flashMode2 = "off";
    protected int topOffset;
    protected int layoutState;
    protected int savedMaxRecordSeconds;
    protected int savedVideoSection;
    private float floatState;
    protected boolean vignetteEnabled;
    private RecordScreenDialogListener recordHandler;
    /**
     * 支持的模式，bit 1 拍照，bit 2 录像
     */
    protected int supportedModes = 3;
    protected int defaultOrientation = PatchPrefs.getDefaultOrientation();
    protected float brightnessAlpha = 0.0F;
    /**
     * 相机亮度调节的最小值与最大值
     */
    @Size(2L)
    private int[] exposureRange = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    private boolean brightnessAdjusted = false;

    //调整透明度
    private static class AlphaTask extends RenderTask {
        public volatile float alpha;

        private AlphaTask() {
            super();
        }

        @Override
        public void run(RenderContext renderContext, RenderTarget target) {
            applyAlpha(renderContext, (FilterDrawer) target);
        }

        public void applyAlpha(RenderContext renderContext, FilterDrawer drawer) {
            if (drawer != null) {
                drawer.setAlpha(alpha);
            }
        }

        public int getRenderOrder() {
            return 10;
        }

        @Override
        public void run(final RenderContext pLAS, final BaseDrawer pDrawer) {
            applyAlpha(pLAS, (CameraDrawer) pDrawer);

        }

        public void applyAlpha(final RenderContext pLAS, final CameraDrawer pDrawer) {
            if (pDrawer != null) {
                pDrawer.setFilterAlpha(alpha);
            }
        }

        @Override
        public void run(Renderer renderer, RenderTarget drawable) {
            applyAlpha(renderer, (GLDrawer) drawable);
        }

        public void applyAlpha(Renderer renderer, GLDrawer drawable) {
            if (drawable != null) {
                drawable.setAlpha(this.alpha);
            }
        }

        @Override
        public void run(RenderThread renderThread, Renderable renderable) {
            applyAlpha(renderThread, (FilterDrawer) renderable);
        }

        public void applyAlpha(RenderThread renderThread, FilterDrawer renderable) {
            if (renderable != null) renderable.setAlpha(alpha);
        }

        @Override
        public void run(RenderThread renderThread, BaseDrawer task) {
            applyAlpha(renderThread, (CameraDrawer) task);
        }

        public void applyAlpha(RenderThread renderThread, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setAlpha(alpha);
            }
        }

		public void applyAlpha(RenderContext renderCamera, GLCameraRender renderHelper) {
			if (renderHelper != null) {
				renderHelper.setFilterAlpha(alpha);
			}

		}

		@Override
		public void run(RenderContext renderCamera, BaseRender item) {
			applyAlpha(renderCamera, (GLCameraRender) item);
		}

		@Override
		public void run(RenderManager manager, RenderObject renderObject) {
			applyAlpha(manager, (CameraDrawer) renderObject);
		}
		public void applyAlpha(RenderManager manager, CameraDrawer drawer) {
			if (drawer != null) {
				drawer.setAlpha(alpha);
			}
		}
}

    /**
     * 设置滤镜
     */
    private void applyFilterRes(FilterRes2 overlay, boolean hintEnable) {
        if (overlay == null) return;
        int last_theme = 0;
        if (currentFilter != null) last_theme = currentFilter.getThemeId();

        currentFilter = overlay;
        filterAlphaValue = overlay.getAlpha();
        blurEnabled = overlay.m_blur;
        vignetteEnabled = overlay.m_vignette;
        lastFilterId = overlay.m_id;

        if (hintEnable && !TextUtils.isEmpty(overlay.m_name)) {
            showFocusHint(overlay.m_name);
            // The contrast tip appears only in photo mode for a filter with tips, only when its
            // theme differs from the previous filter's, and 300 ms after the name.
            if (pageMode == 1 && overlay.m_has_tips) {
                if (last_theme != overlay.getThemeId())
                    postHandlerTask(this::showFilterContrastTips, 300L);
            }
        }

        setFilter(overlay);
    }

    private void showFilterContrastTips() {
        showToast(getResources().getString(R.string.page_camera_filter_user_contrast_tips));
    }

    /**
     * 离开页面前保存当前状态
     */
    private void savePreviewState() {
        if (!fastTakenDisabled) PatchPrefs.putBoolean(getContext(), "cameraFastTaken", fastTaken);

        PatchPrefs.putInt(getContext(), "previewRatio", aspectMode);
        PatchPrefs.putBoolean(getContext(), "cameraTouchTakenPic", touchTakePic);
        // The first-patch flag is cleared before saving, so it is stored as false once the page
        // has been left.
        if (firstPatch) firstPatch = false;
        PatchPrefs.putBoolean(getContext(), "cameraIsFirstPatch", firstPatch);

        if (!limitedMode) {
            // In music modes the user's own duration and section count, saved before the music was
            // applied, are stored instead of the music's.
            if (captureMode == 2 || captureMode == 3) {
                maxRecordSeconds = savedMaxRecordSeconds;
                videoSection = savedVideoSection;
            }
            PatchPrefs.putInt(getContext(), "videoDurationType", maxRecordSeconds);
            PatchPrefs.putInt(getContext(), "videoSectionType", videoSection);
            PatchPrefs.putInt(getContext(), "videoRatioType", videoRatio);
        }

        /** 存储拍照页还是视频页 */
        if (!limitedMode) PatchPrefs.putInt(getContext(), "cameraTabType", pageMode);

        // The lens is saved under the key for the current mode, the same keys that setCaptureMode
        // and loadSettings read.
        if (pageMode == 1) {//偏好设置存储摄像头的类型 前置、后置
            PatchPrefs.putInt(getContext(), "lastCameraId", cameraFacing);
        } else if (pageMode == 2) {
            PatchPrefs.putInt(getContext(), "video_lastCameraId", cameraFacing);
        }
        PatchPrefs.getConfig().Save(getContext());

        putPageParam("camera_preview_back", true);
        putPageParam("camera_preview_back_filter_alpha", currentFilter != null ? currentFilter.getAlpha() : filterAlphaValue);
        // The "isDark" key stores the filter's vignette value and the "isBlur" key its blur value.
        putPageParam("camera_preview_back_filter_isDark", currentFilter != null && currentFilter.m_vignette);
        putPageParam("camera_preview_back_filter_isBlur", currentFilter != null && currentFilter.m_blur);
        /* 保存美型的状态 **/
        putPageParam("camera_preview_temp_data_style", BeautyShapeManager.getInstance().getDataStyle());
        putPageParam("camera_preview_temp_shape_data", BeautyShapeManager.getInstance().getShapeData());
        putPageParam("camera_preview_temp_makeups", BeautyShapeManager.getInstance().getMakeups());
        putPageParam("camera_preview_temp_makeups_shadow_style", BeautyShapeManager.getInstance().getShadowStyle());
        putPageParam("camera_line_mask_is_show", compositionLineVisible);


        if (bottomController != null && bottomController.beautyPanel != null) {
            int currentTabUIType = bottomController.beautyPanel.getCurrentTabUIType();
            putPageParam("camera_preview_temp_show_tab", currentTabUIType);

            int currentSelShapeType = bottomController.beautyPanel.getCurrentSelShapeType();
            putPageParam("camera_preview_temp_show_shape_type", currentSelShapeType);


            int currentStyleSel = bottomController.beautyPanel.getCurrentStyleSel();
            // -1 means no beauty style is selected. Otherwise the style id and its slider values
            // are saved.
            if (currentStyleSel == -1) {
                putPageParam("camera_preview_temp_beauty_style", -1);
            } else {
                int styleId = bottomController.beautyPanel.getCurrentStyleId();
                putPageParam("camera_preview_temp_beauty_style", styleId);

                //保存美妆百分比
                float[] valueUIes = bottomController.beautyPanel.getCurrentStyleFrameSeekBarUI();
                if (valueUIes != null) putPageParam("camera_preview_temp_beauty_style_ui_values", valueUIes);

            }
        } else {
            putPageParam("camera_preview_temp_beauty_style", beautyStyle);
        }


    }

    /**
     * Parameter helpers that do nothing, or return null, when the page parameters or their map are
     * missing.
     */
    private void putPageParam(String key, Object value) {
        if (pageParams != null && pageParams.m_myParams != null) {
            pageParams.m_myParams.put(key, value);
        }
    }

    @Nullable
    private Object getPageParam(String key) {
        if (pageParams != null && pageParams.m_myParams != null) {
            return pageParams.m_myParams.get(key);
        }
        return null;
    }

    private void removePageParam(String key) {
        if (pageParams != null && pageParams.m_myParams != null) {
            pageParams.m_myParams.remove(key);
        }
    }

    /**
     * 配置底部控制器
     */
    private void updateBottomControls() {
        if (hasMusic) {
            if (bottomController != null) {
                bottomController.setSupportShowNewLine(false);
                bottomController.setSupportShowNewMusic(false);
                bottomController.setSupportShowShutterTips(false);
            }
        } else {
            boolean isOpenFromOuter = false;
            if (pageParams != null && pageParams.m_myParams != null) {
                Object isBack = pageParams.m_myParams.get("camera_preview_back");
                if (isBack instanceof Boolean) isOpenFromOuter = (boolean) isBack;
            }
            // Shutter tips show only when not disabled and the page was not reopened from a
            // preview.
            boolean showTips = !shutterTipsDisabled && !isOpenFromOuter;
            if (bottomController != null) bottomController.setSupportShowShutterTips(showTips);
        }

        if (fastTakenDisabled) fastTaken = false;
        if (shouldDisableFastTaken()) {
            fastTaken = false;
            fastTakenDisabled = true;
        }
        // Limited mode always turns fast capture off. It also disables filters below.
        if (limitedMode) {
            fastTakenDisabled = true;
            fastTaken = false;
        }

        /** 拍照模式或视频模式 */
        CameraConfig config;

        CameraConfig configBuilder = new CameraConfig(getContext());
        int modes = 0;
        // modes copies only bits 1 and 2 of supportedModes. Example: 7 becomes 3.
        if (((supportedModes & 1) != 0)) modes |= 1;
        if (((supportedModes & 2) != 0)) modes |= 2;

        // A mode outside the supported set switches to the other mode when that one is supported.
        // Example: pageMode 1 with modes 2 becomes video.
        if ((pageMode & modes) == 0) {//当前模式不在支持范围内时，以支持的模式为准
            if (pageMode == 1 && (modes & 2) != 0) {
                pageMode = 2;
            } else if (pageMode == 2 && (modes & 1) != 0) {
                pageMode = 1;
            }
            lastCameraMode = pageMode;
        }
        supportedModes = modes;
        configBuilder.setSupportedModes(modes);
        configBuilder.setPageMode(pageMode);
        configBuilder.setFirstPatch(firstPatch);
        configBuilder.setFastTakenSupported(!fastTakenDisabled);
        configBuilder.setFastTaken(fastTaken);
        configBuilder.setTouchTakePic(touchTakePic);
        configBuilder.setOptionEnabled(!optionDisabled);
        configBuilder.setCountdown(countdownMode);
        configBuilder.setFlashMode(1, flashMode2);
        configBuilder.setFlashMode(2, flashMode);
        if (limitedMode) filterDisabled = true;
        configBuilder.setFilterEnabled(!filterDisabled);
        configBuilder.setFullMode(!limitedMode);
        configBuilder.setBeautyEnabled(!beautyDisabled);
        configBuilder.setVideoDuration(maxRecordSeconds);
        configBuilder.setVideoRatio(videoRatio);
        configBuilder.setVideoSection(videoSection);
        configBuilder.setLimitedMode(limitedMode);
        configBuilder.setLaunchFlag(launchFlag);
        config = configBuilder.build(getContext());

        cameraBottomHelper.setHasTopBar(hasTopBar);
        cameraBottomHelper.setCameraId(cameraFacing);//前置 、 后置
        cameraBottomHelper.setPageMode(pageMode);//当前模式
        cameraBottomHelper.setConfig(config);//设置配置
        cameraBottomHelper.resume();

        refreshMusicState();//音乐状态的显示

        if (pageMode == 1) {
            //埋点
            MyBeautyStat.trackPage(R.string.拍照_拍照页_主页面);
        } else if (pageMode == 2) {
            //埋点
            MyBeautyStat.trackPage(R.string.拍照_视频页_主页面);
        }
    }

    /**
     * 注册滑动拖动监听
     */
    private void bindProgressListener() {
        if (brightnessBar != null) {
            brightnessBar.setOnProgressListener(this::onBrightnessProgress);
        }
    }

    /**
     * 亮度调节
     */
    private void onBrightnessProgress(int value, int maxValue) {
        if (brightnessBar != null) {
            // Maps the bar position to an alpha between 0 and 0.4. Example: value 50 of max 100
            // gives 0.2, sent through AlphaTask.
            brightnessAlpha = (((float) value) / brightnessBar.getMaxValue()) * 0.4F;
            applyAlpha(brightnessAlpha);
        }
    }

    /**
     * 隐藏亮度条
     */
    private void hideBrightnessBar() {
        if (brightnessBar != null && isBrightnessBarShown()) brightnessBar.setBarVisibility(View.GONE);
    }

    /**
     * 是否显示亮度条
     */
    public boolean isBrightnessBarShown() {
        return brightnessBar != null && brightnessBar.getVisibility() == View.VISIBLE;
    }

    private void dismissBrightnessBar() {
        if (isBrightnessBarShown()) brightnessBar.hideDelayed();
    }

    private void showBrightnessBar(float dy) {
        // Works only while the bar is already visible.
        if (!isBrightnessBarShown()) return;
        prepareBrightnessBar();
        brightnessBar.beginDrag();
        brightnessBar.setDy(-dy);
        focusImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        brightnessAdjusted = true;

    }

    private void prepareBrightnessBar() {
        // The camera's exposure limits are read once and kept, after which the bar uses them as
        // its range.
        if (exposureRange[0] == Integer.MAX_VALUE || exposureRange[1] == Integer.MAX_VALUE) {
            CameraHandler handler;
            handler = getCameraHandler();
            if (handler != null) {
                CameraThread camera = handler.getCamera();
                if (camera != null) {
                    exposureRange[0] = camera.getMinExposure();
                    exposureRange[1] = camera.getMaxExposure();
                    brightnessBar.setMin(exposureRange[0]);
                    brightnessBar.setMax(exposureRange[1]);
                }
            }
        }
        if (pageMode == 1) {
            MyBeautyStat.trackClick(R.string.拍照页_拍照页_调整镜头亮度);
        } else if (pageMode == 2) {
            if (isRecording()) MyBeautyStat.trackClick(R.string.视频拍摄中页_主页面_调整镜头亮度);
            else  //埋点
                MyBeautyStat.trackClick(R.string.拍视频页_主页面_调整镜头亮度);
        }
        brightnessBar.setBarVisibility(View.VISIBLE);
    }

    /**
     * 移动相机的焦点，坐标换算到相机预览上
     */
    private void moveCameraFocus(float xx, float yy, float sizeX, float sizeY) {
        CameraHandler handler = getCameraHandler();
        if (handler != null) {
            float x = xx;
            float y = yy;
            // Above 16:9 the rendered picture is 16:9 and centred, so x is scaled into that band.
            // Example: aspect 2.0 gives scale 0.8889, and on a 1080-wide preview x 0 maps to 60
            // and x 540 stays 540.
            if (aspectRatio > 1.7777778F) {
                float scale = 1.7777778F / aspectRatio;
                x = x * scale + previewWidth * (1.0F - scale) / 2.0F;
            } else if (hasTopBar || ShareData.m_HasNotch) {
                y -= (float) topOffset;
            }
            handler.focusAt(x, y, -1.0F, -1.0F, getRenderHelper().viewport);
        }
    }

    /**
     * Built once and used by onPreviewTouch. A confirmed single tap goes to onTouchUp and a scroll
     * to onTouchMove, while double taps are consumed and ignored.
     */
    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onTouchUp(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    onTouchMove(e2.getX(), e2.getY(), distanceX, distanceY);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });

        }
    }


    /**
     * 应用比例，并调整布局
     */
    private void applyModeLayout() {
        defaultOrientation = PatchPrefs.getOrientation();
        cameraIndex2 = PatchPrefs.getCameraIndex();
        if (pageMode == 1) {
            layoutCameraMode();
        } else if (pageMode == 2) {
            // Video mode always uses 16:9 and pads the bottom bar by that ratio's bottom padding.
            ratioLayout.setRatio(1.7777778F);
            int bottomHeight = ratioLayout.getBottomPadding(1.7777778F);

            bottomController.setPadding(0, 0, 0, bottomHeight);
            layoutVideoMode();
        }
        bindProgressListener();//设置SeekBar监听

        // Saved record data puts the page into the teach-line state, so later navigation asks for
        // confirmation.
        if (RecordManager.hasRecordData()) setTeachLineShown(true);
    }

    /**
     * 预览补丁的角度
     */
    private int getPreviewPatchDegree() {
        if (cameraFacing == 0)
            return PatchPrefs.getInt(getContext(), "previewPatch_0");
        else if (cameraFacing == 1)
            return PatchPrefs.getInt(getContext(), "previewPatch_1");
        return 90;
    }

    /**
     * 拍照成片的补丁角度
     */
    public int getPicturePatchDegree() {
        if (cameraFacing == 0)
            return PatchPrefs.getInt(getContext(), "picturePatch_0");
        else if (cameraFacing == 1)
            return PatchPrefs.getInt(getContext(), "picturePatch_1");
        return 0;
    }

    /**
     * 计算生成图片的旋转角度
     */
    private int getPictureDegree() {
        int rotation = captureRotation;
        int patchDegree = getPicturePatchDegree();//图片补丁
        if (isFrontCamera) {//前置摄像头
            rotation = (360 - rotation) % 360;
            if (patchDegree != 0) {
                rotation = (360 + rotation - patchDegree) % 360;
            }
        } else {//后置摄像头
            if (patchDegree != 0) {
                rotation = (rotation + patchDegree) % 360;
            }
        }
        return rotation;
    }

    /**
     * 在画面中间显示滤镜名提示
     *
     * @param hint 滤镜的描述
     */
    private void showFocusHint(String hint) {
        if (maskController == null || maskController.filterNameView == null) return;
        maskController.filterNameView.setText(hint);
        maskController.filterNameView.setVisibility(View.VISIBLE);
        // The name scales in from 1.3 to 1 and then fades out. The view is hidden when the
        // animation ends.
        AnimUtils.scaleInFadeOut(maskController.filterNameView, 150L, 1.3f, 1f, 250, 1000L, 1f, 0f, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (maskController.filterNameView != null) maskController.filterNameView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (maskController.filterNameView != null) maskController.filterNameView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    ///////////////////////////// --退出【录屏】-- /////////////////////////////
    private void showRecordScreenDialog() {
        albumDialog = AlbumDialog.create(getContext(), 1);
        if (backTarget == 0) {//退回首页
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_home_tip));
        } else if (backTarget == 1) {
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_album_tip));
        } else if (backTarget == 2) {
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_line_tip));
        } else if (backTarget == 3) {
            albumDialog.setMessage(getResources().getString(R.string.camera_recordScreen_video_tip));
        } else if (backTarget == 4 || backTarget == 5) {
            albumDialog.setMessage(getContext().getString(R.string.camera_recordScreen_filter_tip));
        } else if (backTarget == 6) {
            albumDialog.setMessage(getContext().getString(R.string.camera_record_back_tip));
            MyBeautyStat.trackPage(R.string.拍照_视频拍摄中页_退出弹框);

        }
        albumDialog.setConfirmListener(getRecordScreenDialogListener());
        albumDialog.setOnDismissListener(getRecordScreenDialogListener());
        albumDialog.show();
    }


    private RecordScreenDialogListener getRecordScreenDialogListener() {
        if (recordHandler == null) {
            recordHandler = new RecordScreenDialogListener();
        }
        return recordHandler;
    }

    /**
     * 按比例设置预览view的尺寸，比例或镜头有变化时重新配置相机
     *
     * @return 是否重新配置了相机
     */
    private boolean resizePreview(float scale, float viewRatio) {
        boolean recreated;

        if (aspectRatio != scale) {
            previewWidth = ShareData.m_screenRealWidth;
            previewHeight = Math.round(previewWidth * scale);//视图的高度，由比例决定

            aspectRatio = scale;
            topOffset = 0;
            // Only previews up to 16:9 get a top offset: the top bar height when present, plus the
            // status bar height on notched screens.
            if (scale <= 1.7777778F) {
                if (hasTopBar) topOffset = ShareData.PxToDpi_xhdpi(100);
                if (ShareData.m_HasNotch) topOffset += ShareData.m_realStatusBarHeight;
            }

            maskController.focusView.reset();

            if (renderView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) renderView.getLayoutParams();
                params.width = previewWidth;
                params.height = previewHeight;
                params.topMargin = topOffset;
                renderView.setLayoutParams(params);
                recreated = true;
            } else {
                recreated = false;
            }
        } else {
            recreated = false;
        }
        // The same ratio still needs a camera restart when the open camera is not the selected
        // lens.
        if (!recreated) {//比例没变，判断是否切换了镜头
            CameraHandler called = getCameraHandler();
            if (called != null && called.getCamera().getCameraId() != cameraFacing) recreated = true;
        }

        if (recreated) {
            int width = previewWidth;
            int height = previewHeight;
            // The camera preview is capped at 16:9 for taller views, as in onResume.
            if (scale > 1.7777778F) height = Math.round(width * 1.7777778F);

            CameraThread camera = getCameraThread();
            if (camera != null) {
                camera.setStateCallback((CameraStateCallback) this);
                camera.setCameraCallback((CameraCallback) this);
            }

            CameraHandler called = getCameraHandler();
            if (called != null) {
                // The orientation is given to the render helper before the sizes, and the camera
                // is then switched or opened with those sizes.
                getRenderHelper().orientation = defaultOrientation;

                called.setPreviewSize(width, height, cameraIndex2);
                called.setPictureSize(width, height, defaultOrientation);

                isFrontCamera = cameraFacing == 1;
                if (called.getCamera() != null && called.getCamera().getCameraId() != cameraFacing) {
                    called.switchCamera(cameraFacing);
                } else {
                    called.openCamera();
                }
            }
        }


        previewWidth2 = previewWidth;
        mViewHeight = Math.round(previewWidth2 * viewRatio);

        // Centres the frame. Example: 1920 minus 1080 over 2 gives 420.
        bottomOffset = (previewHeight - mViewHeight) / 2;
        return recreated;
    }

    //单独针对视频页的调整
    private void layoutVideoMode() {
        float viewRatio;
        // Video ratio 2 maps to 0.5625, 3 to 0.42553192, 4 to 1.0 and everything else to
        // 1.7777778, as height over width.
        if (videoRatio == 2) {
            viewRatio = 0.5625F;
        } else if (videoRatio == 3) {
            viewRatio = 0.42553192F;
        } else if (videoRatio == 4) {
            viewRatio = 1.0F;
        } else {
            viewRatio = 1.7777778F;
        }

        float ratioTmp = 1.7777778F;

        resizePreview(ratioTmp, viewRatio);
        //计算偏移
        ratioLayout.setRatio(ratioTmp);
        bottomOffset = ratioLayout.getViewOffset(viewRatio);

        setPreviewRatio(ratioTmp, viewRatio);

        updatePreviewLayout();
        layoutTop = topOffset + bottomOffset;
        // Example: a 2340-high screen with top 420 and a 1080-high frame leaves 840 below.
        layoutBottom = ShareData.m_screenRealHeight - layoutTop - mViewHeight;

        FrameLayout.LayoutParams bp = (FrameLayout.LayoutParams) cameraBottomHelper.layout.previewFrame.getLayoutParams();
        if (bp != null) {
            bp.width = previewWidth2;
            bp.height = mViewHeight;
            bp.topMargin = layoutTop;
            cameraBottomHelper.layout.previewFrame.requestLayout();
            maskController.maskView.requestLayout();
        }
        //遮罩的尺寸重设
        cameraBottomHelper.setMaskBounds(layoutTop, layoutBottom);
        cameraBottomHelper.setVideoRatio(videoRatio);

        updateBottomTabIndex(aspectMode);

        onVideoRatioChanged(videoRatio);
    }
    protected int mPreviewState;
    protected int bottomMaskHeight;
    protected int previewOffsetX;
    protected int defaultPreviewZoom = 3;
    protected int lastBeautyIndex = -1;
    protected boolean pageReady;
    private float previewScale;//音乐播放起始位置
    private MusicPlayer musicPlayer;

    /**
     * Lays out photo mode from aspectMode. 1:1 uses a 4:3 preview with a 1.0 mask. 3:4 uses 4:3
     * for both. 9:16 uses 16:9, or the screen's own ratio when full screen is on.
     */
    private void layoutPreview() {
        // With activity data, mode 0 is not allowed and falls back to 3:4.
        if (!isDefaultAspect()) {
            aspectMode = 1;
        }
        float previewRatio = 1.3333334F;
        float maskRatio = 1.0F;
        if (aspectMode == 0) {
            if (useFullScreenRatio) {
                // Example: a 2340 by 1080 screen gives about 2.1667.
                previewRatio = 1F * (ShareData.m_screenRealHeight) / ShareData.m_screenRealWidth;
            } else {
                previewRatio = 1.7777778F;
            }
        }
        if (aspectMode != 2) {
            maskRatio = previewRatio;
        }
        applyPreviewSize(previewRatio, maskRatio);
        setPreviewRatio(previewRatio, maskRatio);
        // The new layout is pushed to the drawer on the GL thread.
        bindRenderCallback();
        // The frame top is pageIndex plus the centring offset, and the bottom is whatever screen
        // height remains below the frame.
        int camera_top = pageIndex + bottomOffset;
        int camera_bottom = ShareData.m_screenRealHeight - camera_top - mViewHeight;
        FrameLayout.LayoutParams previewEtParams = (FrameLayout.LayoutParams) cameraBottomHelper.views.previewContainer.getLayoutParams();
        if (previewEtParams != null) {
            previewEtParams.width = previewWidth2;
            previewEtParams.height = mViewHeight;
            previewEtParams.topMargin = camera_top;
            cameraBottomHelper.views.previewContainer.requestLayout();
            maskController.maskView.requestLayout();
        }
        cameraBottomHelper.setPreviewMargins(camera_top, camera_bottom);
        cameraBottomHelper.setAspect(aspectMode);
        mPreviewState = camera_top;
        bottomMaskHeight = camera_bottom;
        layoutTop = camera_top;
        layoutBottom = camera_bottom;
        updateBottomTabIndex(aspectMode);
    }

    /**
     * Sends the current frame layout to the drawer on the GL thread.
     */
    private void bindRenderCallback() {
        runOnGLThread((GLRunnable<CameraDrawer>) (pLAS, pImage) -> applyPreviewTransform(pLAS, pImage));
    }

    private void applyPreviewTransform(RenderContext pLAS, CameraDrawer pImage) {
        if (pImage != null) {
            // Width over height of the visible frame. Example: 1080 by 1080 gives 1.0. Photo mode
            // sends 0 as the video ratio.
            float ratio = previewWidth2 * 1.0f / mViewHeight;
            pImage.setPreviewLayout(ratio, previewOffsetX, bottomOffset);
            if (pageMode == 2) {
                pImage.setVideoRatio(ratio);
            } else if (pageMode == 1) {
                pImage.setVideoRatio(0f);
            }
        }
    }

    /**
     * Photo mode uses aspectMode as the tab index. Video mode maps ratio 1 to 0, 4 to 2 and
     * anything else to 1.
     */
    private void updateBottomTabIndex(int aspectMode) {
        if (bottomController != null) {
            int index = aspectMode;
            if (pageMode == 2) {
                if (videoRatio == 1) {
                    index = 0;
                } else if (videoRatio == 4) {
                    index = 2;
                } else {
                    index = 1;
                }
            }
            bottomController.setRatioIndex(index);
        }
    }

    /**
     * False only when activity data is present and aspect mode 0 is selected.
     */
    private boolean isDefaultAspect() {
        return activityData == null || aspectMode != 0;
    }

    /**
     * The shutter works only outside the patch flow, without the music state and while not
     * exiting.
     */
    private boolean isShutterAvailable() {
        return lastPendingMode == -1 && !hasMusic && !exiting;
    }

    private void setPreviewRatio(float videoRatio, float photoRatio) {
        maskController.previewMask.setViewRatio(videoRatio);
        maskController.previewMask.setMaskRatio(photoRatio);
    }

    /**
     * Closes the camera and flips the lens between the back and front constants. capturing stays
     * false until the next preview frame. Without a camera handler the lens is not flipped, but
     * the bottom and head views are still refreshed.
     */
    private void switchCamera() {
        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(com.elnenor.camera21.R.integer.拍摄_镜头切换)), getResources().getResourceEntryName(com.elnenor.camera21.R.integer.拍摄_镜头切换));
        focusImage.setVisibility(GONE);
        bottomImage.setVisibility(GONE);
        CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.closeCamera();
            maskController.previewMask.reset();
            cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ?
                    Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            // shareClickListener holds whether the new lens is the front one, and the statistics
            // below read it.
            shareClickListener = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            capturing = false;
            if (pageMode == 1) {
                if (shareClickListener) {
                    MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_拍照页_切换至前置);
                }
            } else if (pageMode == 2) {
                if (hasRecordedClips()) {
                    if (shareClickListener) {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_使用前置镜头);
                    } else {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_使用后置镜头);
                    }
                } else {
                    if (shareClickListener) {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍视频页_主页面_使用前置镜头);

                    } else {
                        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍视频页_主页面_使用后置镜头);
                    }
                }
            }
        }
        cameraBottomHelper.setCameraFacing(cameraFacing);
        headController.refreshCameraState(true, pageMode);
    }

    /**
     * On first use, selects and applies the default makeup. Either way the current shape data is
     * pushed to both the shape and beauty tasks.
     */
    private void initBeautyShape() {
        if (TagMgr.CheckTag(getContext(), "camera_makeups_init_click")) {
            beautyShapeState = 36;
            BeautyShapeManager.getInstance().selectItem(35);
            BeautyShapeManager.getInstance().applyDefault();
        } else {
            if (BeautyShapeManager.getInstance().hasCustomShape())
                beautyShapeState = 36;
        }
        // The tag is set after the check, so the default is applied once per install.
        TagMgr.SetTag(getContext(), "camera_makeups_init_click");//保存开启美形美肤的记录
        ShapeData2 result = BeautyShapeManager.getInstance().getShapeData();
        setShapeData(result);
        applyBeautyData((IBeautyDataImpl) result);
    }

    private void updateRenderTasks() {
        if (beautyTask != null) {
            if (renderView != null) {
                renderView.putRenderTask(beautyTask.getRenderOrder(), beautyTask);
            }
        }
        if (shapeTask != null) {
            if (renderView != null) {
                renderView.putRenderTask(shapeTask.getRenderOrder(), shapeTask);
            }
        }
    }

    private void applyFilter() {
        // A stored alpha of -1 leaves the filter's own alpha.
        if (filterAlphaValue != -1 && currentFilter != null)
            currentFilter.setAlpha(filterAlphaValue);
        if (currentFilter != null) {
            currentFilter.m_blur = blurEnabled;
            // The vignette takes flagFlipped, matching how that flag is filled from the isDark
            // preview-back value.
            currentFilter.m_vignette = flagFlipped;
            if (currentFilter.m_has_tips && pageMode == 1) {
                postHandlerTask(() -> showContrastTips(), 300);//发出提示
            }
        }
        // A null filter still queues the task, which clears the filter and turns blur off.
        setFilter(currentFilter);
    }

    private void showContrastTips() {
        showToast(getResources().getString(com.elnenor.camera21.R.string.page_camera_filter_user_contrast_tips));//提示开启高对比
    }

    /**
     * Finds a filter by id in the loaded list. It falls back to the default filter when none is
     * found, so the result is never null as long as getDefaultFilter returns one.
     */
    private FilterRes2 loadFilterRes(int filterID) {
        FilterRes2 res = null;
        if (filterItems != null) {
            res = FilterHelper.findFilterById(getContext(), filterItems, filterID);
            if (res == null && filterID == 0) {
                res = FilterHelper.getDefaultFilter();
            }
        }
        if (res == null) {
            res = FilterHelper.getDefaultFilter();
        }
        return res;
    }

    /**
     * Registers this page for face-detect and frame-render callbacks on the GL thread, then sends
     * the layout.
     */
    private void bindFilterRenderTask() {
        runOnGLThread((GLRunnable<CameraDrawer>) (pLAS, pImage) -> registerRenderListeners(pLAS, pImage));
        bindRenderCallback();
    }

    private void registerRenderListeners(RenderContext pLAS, CameraDrawer pImage) {
        if (pLAS != null) {
            pLAS.setFaceDetectListener((FaceDetectListener) CameraPageV2.this);
            pLAS.setFrameRenderListener((FrameRenderListener) CameraPageV2.this);
        }
        if (pImage != null)
            pImage.setMirror(false);
    }

    //-------------------------拍摄切换-----------

    private void updateSpeedLabel() {
        if (bottomController != null) {
            bottomController.setSectionCount(getSectionCount(videoSection));
        }
    }

    /**
     * Switches between photo (1) and video (2). Returns false when nothing changed. The switch to
     * video is refused during a pending-back line or a photo or patch step, and the current tab is
     * reselected. The lens is saved for the old mode and loaded for the new one.
     */
    public boolean setCaptureMode(int captureModule) {
        headController.dismissPopups();
        stopCountdown();
        if (pageMode == captureModule)
            return false;
        if (captureModule == 2) {
            // With a pending back, target 3 is recorded so the confirmation can switch to video
            // later.
            if (backPending) {
                if (backTarget != 3) {
                    backTarget = 3;
                    updateBackTarget();
                }
                bottomController.selectTab(pageMode);
                return false;
            }
            if (isTakingPhoto || lastPendingMode != -1) {
                bottomController.selectTab(pageMode);
                return false;
            }
            showTabTitle(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_video));// 切换到拍视频页面
        } else if (captureModule == 1) {
            showTabTitle(getResources().getString(com.elnenor.camera21.R.string.camera_page_tab_tape_photo));//切换至拍照页
            if (bottomController != null) {
                bottomController.setTipsVisible(false);
            }
        }
        // In a callback launch where the previous mode equals the current one, the front lens is
        // forced after the switch.
        boolean isFromBackground = false;
        if (activityCallback) {
            if (lastCameraMode == pageMode) {
                isFromBackground = true;
            }
        }
        lastCameraMode = pageMode;
        pageMode = captureModule;
        if (lastCameraMode == 2) {
            PatchPrefs.putInt(getContext(), "video_lastCameraId", cameraFacing);
        } else if (lastCameraMode == 1) {
            PatchPrefs.putInt(getContext(), "lastCameraId", cameraFacing);
        }
        if (pageMode == 2) {
            cameraFacing = PatchPrefs.getInt(getContext(), "video_lastCameraId");
            if (isFromBackground) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        } else if (pageMode == 1) {
            cameraFacing = PatchPrefs.getInt(getContext(), "lastCameraId");
            if (isFromBackground) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return true;
    }

    /**
     * Shows what the new mode needs. Photo mode shows or applies the teach line and hides
     * subtitles. Video mode hides the line and shows or applies the music.
     */
    private void refreshMusicState() {
        //拍摄切换到拍照时
        if (pageMode == 1) {
            if (hasSubtitle) {
                updateBottomPanel(false);
            }
            if (hasTeachLine && teachLine != null) {
                setTeachLineMode(true);//显示教学线
            } else if (!hasTeachLine && teachLine != null) {
                applyTeachLine(teachLine, false);
            } else {
                if (bottomController != null) {
                    bottomController.setPanelVisible(true, 3);
                }
            }
            //拍摄切换到拍视频
        } else if (pageMode == 2) {
            if (hasTeachLine) {
                setTeachLineMode(false);//隐藏教学线
            }
            if (hasSubtitle && musicRes != null) {
                updateBottomPanel(true);
            } else if (!hasSubtitle && musicRes != null) {
                applyMusicSilently(musicRes, themeMusic);
            } else {
                if (bottomController != null) {
                    bottomController.setPanelVisible(true, 4);
                }
            }
        }
    }

    /**
     * Creates the recorder once with the min, max and handler settings. Its listener drives
     * recordState and the progress display, and support is refreshed on every call.
     */
    private void initRecordManager() {
        if (videoRecorder == null) {
            videoRecorder = new RecordManager(getContext());
            videoRecorder.init();
            videoRecorder.setMinDuration(minDuration);
            videoRecorder.setMaxDuration((long) (maxRecordSeconds * 1000));
            videoRecorder.setHandler(uiHandler);
            videoRecorder.setOnRecordListener(new OnRecordListener() {
                @Override
                public void onPrepare(RecordSegment segment) {
                    resetRender();
                }

                @Override
                public void onReady() {
                    // The recorder may report ready off the main thread, so startRecording is
                    // posted to the handler.
                    postHandlerTask(() -> handleReady(), 0L);
                }

                private void handleReady() {
                    startRecording();
                }

                @Override
                public void onStart(RecordSegment segment) {
                    recordState = 3;
                    if (videoRecorder != null) {
                        // The frame's vertical offset is passed so that the recorder crops the
                        // same area the user sees.
                        videoRecorder.setOffsetY(bottomOffset);
                        videoRecorder.setRecordState(3);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (bottomController != null && bottomController.recordProgress != null) {
                        // Remaining time in seconds. Example: duration 10000 and progress 0.3 give
                        // 7.0.
                        String time = TimeUtils.formatTime((1.0F - progress) * videoRecorder.getDuration() / 1000.0F);
                        if (videoSection == 1) {
                            // In free mode the bar shows the share of the total. Example: 0.5 of a
                            // 4000 ms segment out of 10000 ms gives 0.2.
                            float sectionProgress = progress * videoRecorder.getDuration() / (maxRecordSeconds * 1000);
                            bottomController.setRecordTime(time);
                            bottomController.recordProgress.setProgress(currentVideoIndex + 1, 2, sectionProgress, true);
                        } else {
                            bottomController.setRecordTime(time);
                            bottomController.recordProgress.setProgress(-1, 3, progress, true);
                        }
                    }
                }

                @Override
                public void onComplete(boolean success, long duration, String path) {
                    // Completion sets state 7 and hands the clip, or a failure, to
                    // onVideoRecorded.
                    recordState = 7;
                    updateRecordButtons(true, true);
                    if (success) {
                        onVideoRecorded(duration, path, false);
                    } else {
                        onVideoRecorded(0L, null, false);
                    }
                    countdownDone = false;
                }

                @Override
                public void onStop(long duration, String path) {
                    recordState = 0;
                    countdownDone = false;
                    if (autoAdvance) {
                        onRecordStopped(false);
                    }
                }

                @Override
                public void onError() {
                    recordState = 0;
                    onVideoRecorded(0L, null, false);
                }

                @Override
                public void onRelease() {
                }
            });
        }
        videoRecorder.setVideoSupported(isVideoSupported());
    }

    //是否支持视频拍摄 看机型
    private boolean isVideoSupported() {
        // Music modes 2 and 3 report "not supported". Otherwise the device check runs once and is
        // cached, and any error is treated as unsupported.
        if ((captureMode == 2 || captureMode == 3)) {
            return false;
        } else {
            if (!supportChecked) {
                try {
                    supportFlag = DeviceUtils.isVideoSupported(getContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                    supportFlag = false;
                } finally {
                    supportChecked = true;
                }
            }
            return supportFlag;
        }
    }

    /**
     * Computes the record size from the video ratio once, until it is reset to 0. An unknown ratio
     * returns before the recorder is touched.
     */
    private void updateRecordSize() {
        if (recordWidth == 0 || recordHeight == 0) {
            int[] size = null;
            if (videoRatio == 1) {
                size = calculatePreviewSize(1.7777778F);
            } else if (videoRatio == 2) {
                size = calculatePreviewSize(0.5625F);
            } else if (videoRatio == 3) {
                size = calculatePreviewSize(0.42553192F);
            } else if (videoRatio == 4) {
                size = calculatePreviewSize(1.0F);
            }
            if (size == null) {
                return;
            }
            recordWidth = size[0];
            recordHeight = size[1];
        }
        if (videoRecorder != null) {
            videoRecorder.setVideoSize(recordWidth, recordHeight);
        }
    }

    private void refreshRecordSupport() {
        if (videoRecorder != null) {
            videoRecorder.setVideoSupported(isVideoSupported());
        }
    }

    /**
     * Sets the recorder's maximum length per segment. Script mode (2) uses the whole duration.
     * Modes 1 and 3 divide it by 2, 4 or 6 segments, or use it whole for free mode. Example: 10000
     * ms with 4 segments gives 2500. Other cases leave the recorder unchanged.
     */
    private void setRecordManagerDuration(long duration) {
        if (videoRecorder != null) {
            if (captureMode != 3 && captureMode != 1) {
                if (captureMode == 2) {
                    videoRecorder.setMaxDuration(duration);
                }
            } else if (videoSection != 2 && videoSection != 4 && videoSection != 6) {
                if (videoSection == 1) {
                    videoRecorder.setMaxDuration(duration);
                }
            } else {
                // 分段拍摄时按段数平分时长
                videoRecorder.setMaxDuration(duration / getSectionCount(videoSection));
            }
        }
    }
    private boolean musicActive;

    private void initAudioManager() {
        if (audioManager == null) {
            // "audio" is the value of Context.AUDIO_SERVICE.
            audioManager = (AudioManager) getContext().getSystemService("audio");
            audioFocusListener = new AudioFocusListener();
        }
    }

    private void requestAudioFocus() {
        initAudioManager();
        // Focus is requested only when music is already playing elsewhere: stream 3 is
        // STREAM_MUSIC and 2 is AUDIOFOCUS_GAIN_TRANSIENT.
        musicActive = audioManager.isMusicActive();
        if (musicActive) {
            audioManager.requestAudioFocus(audioFocusListener, 3, 2);
        }
    }

    private void abandonAudioFocus() {
        // Abandons focus only when requestAudioFocus found music playing.
        if (audioManager != null && musicActive) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void releaseAudio() {
        abandonAudioFocus();
        if (audioManager != null) {
            audioManager = null;
        }
    }

    private void showVolumeProgress() {
        // Builds the volume bar once, centred horizontally (gravity 1) below the notch. Its range
        // comes from the music stream.
        if (lineProgress == null) {
            lineProgress = new LineProgress(getContext(), DimenUtils.scaleWidth(1036), DimenUtils.scaleHeight(4));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = 1;
            params.topMargin = DimenUtils.scaleHeight(14) + (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0);
            addView(lineProgress, params);
            lineProgress.setMax(audioManager.getStreamMaxVolume(3));
            lineProgress.setProgress(audioManager.getStreamVolume(3), false);
        } else {
            // The bar is moved back to the top of the child stack when other views were added
            // after it.
            if (!(getChildAt(getChildCount() - 1) instanceof LineProgress)) {
                removeView(lineProgress);
                addView(lineProgress);
            }
            lineProgress.setProgress(audioManager.getStreamVolume(3), true);
        }
        // The bar fades from 1 to 0 with 500 and 1500 ms timing and is set to GONE at the end.
        AnimUtils.fadeView(lineProgress, 500L, 1500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                lineProgress.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Starts a recording with music from musicOffset. Without preview frames it returns after
     * requesting audio focus.
     */
    private void beginVideoRecord() {
        requestAudioFocus();
        if (!capturing) {
            return;
        }
        if (videoRecorder != null) {
            // A failure here is reported and the recording UI is restored. The statistics and
            // afterRecordStart below are skipped after a failed start.
            try {
                animateSubtitleLayout(false);
                setRecordingMode(true);
                updateRecordSize();
                if (musicPlayer == null) {
                    initMediaPlayer();
                }
                // The music starts from the offset for this segment, which updateMusicTiming
                // computed.
                musicPlayer.playFrom(musicOffset);
                videoRecorder.start();
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
                e.printStackTrace();
                setRecordingMode(false);
                return;
            }
        }
        if (hasRecordedClips()) {
            MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_开始拍视频);
        } else {
            MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍视频页_主页面_开始拍视频);
        }
        String themeMusicId = themeMusic != null ? Integer.toString(themeMusic.m_tjId) : "";
        String musicId = musicRes != null ? Integer.toString(musicRes.m_tjId) : "";
        MyBeautyStat.onUseMaterial(MyBeautyStat.MaterialType.音乐, themeMusicId, musicId);
        afterRecordStart();
    }

    private boolean hasRecordedClips() {
        return videoBeans != null && videoBeans.size() > 0;
    }

    private void pauseVideoRecord() {
        // Pauses only an active recording (state 5) whose current segment exists. The music pauses
        // too only in free music recording.
        if (recordState == 5 && videoRecorder.isRecording() && videoRecorder.hasSegment(videoBeans.size())) {
            countdownDone = false;
            videoRecorder.pause();
            if (musicPlayer != null && captureMode == 3 && videoSection == 1) {
                musicPlayer.pause();
            }
            MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.视频拍摄中页_主页面_暂停拍视频);
        }
    }

    private void resetRender() {
        if (renderView != null) {
            // Queues a reset of the render pipeline on the GL thread before a segment starts.
            renderView.queueRenderTask((GLRunnable<CameraDrawer>) (pLAS, pImage) -> resetRenderPipeline(pLAS, pImage));
        }
    }
    protected boolean hasCameraPreview = false;
    protected int mCaptureCount;
    protected int mTakeMode;

    /**
     * Carries filter alpha (0 to 100 by its annotation) to a GLDrawer with type 2.
     */
    protected static class FilterAlphaRenderTask extends RenderTask {
        @IntRange(from = 0L, to = 100L)
        public int alpha;

        protected FilterAlphaRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterAlpha(alpha);
            }
        }

        public int getType() {
            return 2;
        }
    }

    /**
     * Carries the colour filter to a GLDrawer with type 1.
     */
    private static class ColorFilterRenderTask extends RenderTask {
        public IColorFilterRes filterRes;

        private ColorFilterRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setColorFilter(filterRes);
                // blur only applies to full filter resources
                drawer.setBlurEnabled(filterRes instanceof IFilterRes && ((IFilterRes) filterRes).getBlur());
            }
        }

        public int getType() {
            return 1;
        }
    }

    /**
     * Carries a preview scale to a GLDrawer with type 10.
     */
    private static class ScaleRenderTask extends RenderTask {
        public volatile float scale;

        private ScaleRenderTask() {
            super();
        }

        @Override
        public void run(RenderThread thread, BaseRender render) {
            apply(thread, (GLDrawer) render);
        }

        public void apply(RenderThread thread, GLDrawer drawer) {
            if (drawer != null) {
                drawer.setScale(scale);
            }
        }

        public int getType() {
            return 10;
        }
    }

    private interface ExtendedViewCallback extends CameraViewCallback {
        void onStateChanged(int state);
    }

    /**
     * Hands the recorder to the render thread and then sends messages 0 and 6, in that order.
     */
    private void attachVideoRecorder(RenderThread thread, GLDrawer drawer) {
        if (thread != null) {
            drawer.setRecording(false);
            thread.setVideoRecorder(videoRecorder);
            thread.sendMessage(0);
            thread.sendMessage(6);
        }
    }

    /**
     * Starts a segment once the recorder is ready. It stops again at once when the music panel is
     * open or no preview frames arrive. The rotation comes from the preview offset, and the state
     * becomes 5 on success or 0 on failure.
     */
    private void startRecording() {
        recordState = 1;

        // Music modes play the music from musicOffset for musicDuration before recording starts.
        if (musicRes != null && (captureMode == 2 || captureMode == 3)) {
            mediaPlayerHelper.play(musicDuration, musicOffset);
        }
        if (isMusicPanelShowing() || !capturing) {
            stopRecording();
            return;
        }
        // A clip deletion in progress pauses the new recording right away.
        if (isUpdatingList) {
            pauseRecording();
        }
        if (recordState == 1) {
            rotation = 0;
            if (previewOffsetX != 0) {
                // Example: offset 1 gives 270, offset 3 gives 90, and offset 0 keeps 0.
                rotation = (4 - previewOffsetX) * 90 % 360;
            }
            try {
                videoRecorder.setRotation(rotation);
                videoRecorder.start();
                recordState = 5;
            } catch (Exception e) {
                e.printStackTrace();
                recordState = 0;
            }
        }
    }

    private void pauseRecording() {
        countdownDone = false;
        if (recordState != 0 && videoRecorder != null) {
            videoRecorder.pause();
            // A completed recording (7) skips the finish, because onComplete already handled the
            // clip. Any other active state stops the music and resets the progress.
            if (recordState != 7) {
                mediaPlayerHelper.stop();
                finishSegment(0, null, true);
            }
            recordState = 0;
        }
    }

    private void stopRecording() {
        countdownDone = false;
        if (recordState != 0 && videoRecorder != null) {
            if (recordState != 7) {
                videoRecorder.stop();
                mediaPlayerHelper.stop();
                finishSegment(0, null, true);
            }
            recordState = 0;
        }
    }

    /**
     * Adds a finished clip and updates the progress when a positive time and path are given. Calls
     * with 0 and null only reset the progress bar and the state. The recording UI is always
     * restored at the end.
     */
    private void finishSegment(long recordTime, String path, boolean pauseOrStop) {
        countdownDone = false;
        if (recordTime > 0 && path != null) {
            resetFocus();
            float progress;
            long duration;
            if (videoSection == 1) {
                // Free mode takes the bar's progress for this clip as its share of the total.
                // Example: 0.3 of 10000 ms gives 3000.
                progress = bottomController.recordProgressBar.getProgress(currentVideoIndex + 1);
                duration = (long) ((maxRecordSeconds * 1000) * progress);
            } else {
                // Segment mode gives each clip an equal share. Example: 4 segments give 0.25 each,
                // with the recorder's remaining time as the duration.
                progress = 1.0f / getSectionCount(bottomController.sectionProgressView.getSection());
                duration = videoRecorder.getLeftDuration();
            }

            addVideoBean(duration, path);
            updateSectionFull();
            if (autoAdvance) {
                exiting = true;
            }
            bottomController.showEditButtons(true);
            int animTime = bottomController.recordProgressBar.getAnimTime();
            bottomController.sectionProgressView.addProgress(progress, true, animTime);
            if (videoBeans != null) {
                // Statistics move to the recording page when the first clip arrives and back when
                // none are left.
                if (!pauseOrStop && videoBeans.size() == 1) {
                    MyBeautyStat.onPageEndByRes(R.string.拍照_视频页_主页面);
                    MyBeautyStat.onPageStartByRes(R.string.拍照_视频拍摄中页_主页面);
                } else if (pauseOrStop && videoBeans.size() == 0) {
                    MyBeautyStat.onPageEndByRes(R.string.拍照_视频拍摄中页_主页面);
                    MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_主页面);
                }

            }
        } else {
            bottomController.recordProgressBar.refresh(false);
            recordState = 0;
        }
        setRecordingMode(false);
    }

    /**
     * Free mode is full when no time is left. Segment mode is full when the clip count equals the
     * segment count, for example 4 clips of 4. autoAdvance then finishes the video.
     */
    private void updateSectionFull() {
        if (videoSection == 1 && videoRecorder != null && videoRecorder.getLeftDuration() == 0 ||
                videoSection != 1 && videoBeans.size() == getSectionCount(videoSection)) {
            autoAdvance = true;
        } else {
            autoAdvance = false;
        }
    }

    /**
     * Returns the number of segments: 1, 2, 4 and 6 map to themselves, -1 stays -1, and any other
     * value is returned as it is. For 0 in script mode with music, the count is the number of tips
     * in the music node. Example: 5 tips give 5.
     */
    private int getSectionCount(int videoSection) {
        switch (videoSection) {
            case -1:
                videoSection = -1;
                break;
            case 0:
                if (captureMode == 2 && musicRes != null) {
                    MusicRes2.MusicNode node = musicRes.getNodeByTime(musicRes.m_duration);
                    if (node != null && node.tips != null) {
                        videoSection = node.tips.size();
                    }
                }
                break;
            case 1:
                videoSection = 1;
                break;
            case 2:
                videoSection = 2;
                break;
            case 4:
                videoSection = 4;
                break;
            case 6:
                videoSection = 6;
                break;
        }
        return videoSection;
    }

    /**
     * Builds a clip record with a snapshot of beauty data, filter, music and size, and appends it.
     * Free mode also subtracts the clip from the remaining time. Example: 10000 left and a 3000 ms
     * clip leave 7000.
     */
    private void addVideoBean(long duration, String path) {
        VideoBean videoBean = createVideoBean();
        videoBean.path = path;
        videoBean.duration = duration;
        ShapeData2 data;
        // The beauty data is cloned so that later slider changes do not alter clips already
        // recorded.
        if (beautyTask != null && beautyTask.beautyData instanceof ShapeData2) {
            data = ((ShapeData2) beautyTask.beautyData).Clone();
        } else {
            data = BeautyShapeManager.getInstance().getShapeData();
            if (data != null) {
                BeautyShapeManager.getInstance().saveShapeData(BeautyShapeManager.getInstance().getShapeId(), data);
                data = data.Clone();
            }
        }
        videoBean.mBeautyData = data;
        if (currentFilter != null) {
            videoBean.alpha = currentFilter.getAlpha();
            videoBean.filterID = currentFilter.m_id;
        }
        if (videoSection == 1) {
            int left = (int) (videoRecorder.getLeftDuration() - duration);
            videoRecorder.setLeftDuration(left);
        }
        if (musicRes != null && musicRes.m_mp3_res != null &&
                (captureMode == 2 || captureMode == 3)) {
            videoBean.musicID = musicRes.m_id;
            videoBean.musicThemeID = musicRes.getThemeId();
            videoBean.musicPath = musicRes.m_mp3_res;
            videoBean.musicStartTime = musicOffset;
            videoBean.musicDuration = musicDuration;
        }

        // Taken after the subtraction, so each clip stores the time left after it.
        videoBean.leftDuration = videoRecorder.getLeftDuration();

        videoBean.data = new VideoClipInfo();
        videoBean.data.path = path;
        videoBean.data.duration = duration;
        videoBean.data.width = recordWidth;
        videoBean.data.height = recordHeight;
        videoBean.data.rotation = rotation;
        addVideoBean(videoBean);

        lastRotation = rotation;
    }

    /**
     * Starts a clip record with the current total, ratio, section and remaining time.
     */
    private VideoBean createVideoBean() {
        VideoBean videoBean = new VideoBean();
        videoBean.videoDuration = maxRecordSeconds;
        videoBean.video_ratio = videoRatio;
        videoBean.videoSection = videoSection;
        videoBean.leftDuration = videoRecorder.getLeftDuration();
        return videoBean;
    }

    /**
     * Removes the last clip and its file, then restores the remaining time and the controls. It is
     * skipped while the section progress animates, and isUpdatingList makes a recording started
     * meanwhile pause.
     */
    private void deleteLastSegment() {
        if (bottomController.sectionProgressView.getIsInAnm()) {
            return;
        }
        isUpdatingList = true;
        // currentVideoIndex is always the last index, so this removes the newest clip.
        if (videoBeans != null && videoBeans.size() > currentVideoIndex) {
            VideoBean videoBean = videoBeans.remove(currentVideoIndex);
            FileUtils.deleteFile(videoBean.path);
            currentVideoIndex = getVideoIndexByList();
            if (currentVideoIndex == -1) {
                lastRotation = -1;
            }
            if (videoSection == 1) {
                if (currentVideoIndex == -1) {
                    // Free mode gets back the time left after the new last clip, or the full total
                    // when no clips remain.
                    videoRecorder.setLeftDuration((long) (maxRecordSeconds * 1000));
                } else {
                    videoRecorder.setLeftDuration(videoBeans.get(currentVideoIndex).leftDuration);
                }
            }
            // A deletion leaves the list short of full, so the finished state is cleared.
            if (autoAdvance) {
                autoAdvance = false;
                setRecordingUi(false);
            }
            updateMusicTiming();
            setSubtitleShown(true, true);
        }
        if (videoBeans != null && videoBeans.size() == 0) {
            MyBeautyStat.onPageEndByRes(R.string.拍照_视频拍摄中页_主页面);
            MyBeautyStat.onPageStartByRes(R.string.拍照_视频页_主页面);
        }

        bottomController.sectionProgressView.refresh(true);

        if (videoSection == 1) {
            bottomController.recordProgressBar.refresh(true);
        }

        if (videoBeans.size() == 0) {
            bottomController.updateRecordControls(captureMode, videoSection, View.GONE);
        } else {
            bottomController.updateRecordControls(captureMode, videoSection, View.VISIBLE);
        }
        isUpdatingList = false;
    }

    /**
     * Deletes every clip file and empties the list. An empty list returns at once.
     */
    private void clearSegments() {
        if (videoBeans == null || videoBeans.size() <= 0) {
            return;
        }
        for (VideoBean videoBean : videoBeans) {
            if (videoBean != null) {
                FileUtils.deleteFile(videoBean.path);
            }
        }
        lastRotation = -1;
        currentVideoIndex = -1;
        videoBeans.clear();
    }

    private void releaseRecorder() {
        if (videoRecorder != null) {
            // The recorder is cancelled and detached from the handler and listener before release,
            // so no callback reaches the page during release.
            videoRecorder.cancel();
            videoRecorder.setHandler((Handler) null);
            videoRecorder.setOnRecordListener(null);
            videoRecorder.release();
            videoRecorder = null;
        }
    }

    private void initMediaPlayer() {
        if (mediaPlayerHelper == null) {
            mediaPlayerHelper = new MediaPlayerHelper(getContext());
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayerHelper != null) {
            mediaPlayerHelper.release();
            mediaPlayerHelper = null;
        }
    }


    /**
     * Music panel callbacks, created once. A chosen music first resets any current script, and
     * closing the panel resumes the camera.
     */
    private void initMusicCallback() {
        if (cameraListener == null) {
            cameraListener = new CameraMusicUICallback() {
                @Override
                public void onMusicSelected(MusicRes2 data, ThemeMusicRes themeData) {
                    hideMusicPanel();
                    if (hasSubtitle) {
                        resetMusic();
                    }

                    applyMusic(data, themeData);
                }

                @Override
                public void onMusicReset() {
                    resetMusic();
                }

                @Override
                public void onMusicViewClosed() {
                    if (musicView != null) musicView.setVisibility(View.GONE);
                    onResume();
                }

                @Override
                public void onShowMusicScript(MusicRes2 data) {
                    showMusicScript(data);
                }
            };
        }
    }

    /**
     * Covers the page with the music view and pauses the camera. The flags set first make onPause
     * keep the status bar hidden and the music view playing.
     */
    private void showMusicPanel() {
        faceDetectOn = false;
        musicPanelOpen = true;
        onPause();
        initScriptTip();
        initMusicCallback();

        // The view is built once at full size and reused, with the current choice shown each time.
        if (musicView == null) {
            musicView = new MusicView(getContext());
            musicView.setMediaPlayerHelper(mediaPlayerHelper);
            musicView.setCameraMusicUICallback(cameraListener);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            addView(musicView, layoutParams);
        }
        musicView.setSelectedMusic(themeMusic, musicRes);
        musicView.setVisibility(View.VISIBLE);
        musicView.setUiLock(false);
        musicView.slideMusicPanel(true);

        if (pageMode == 2) {
            MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开音乐列表);
        }
    }


    private void hideMusicPanel() {
        if (musicView != null && musicView.getVisibility() == View.VISIBLE) {
            // A close request during the slide animation is ignored.
            if (musicView.getIsInAnm()) {
                return;
            }
            musicView.slideMusicPanel(false);
        }
    }

    private boolean isMusicPanelShowing() {
        return musicView != null && musicView.getVisibility() == View.VISIBLE;
    }

    /**
     * Computes the music offset and length for the next segment. Script mode (2) reads the tip
     * after the current clip. Mode 3 spreads the total time by clips.
     */
    private void updateMusicTiming() {
        if (captureMode == 2) {
            if (musicRes == null) {
                return;
            }
            if (mediaPlayerHelper != null) {
                if (!mediaPlayerHelper.getMusicPath().equals(musicRes.m_mp3_res)) {
                    mediaPlayerHelper.setMusicPath(musicRes.m_mp3_res);
                }
            }

            MusicRes2.MusicNode node = musicRes.getNodeByTime(musicRes.m_duration);
            if (node == null) {
                return;
            }

            // The tip index is the number of recorded clips (currentVideoIndex plus 1). There is
            // no tip past the last one.
            if (currentVideoIndex + 1 < node.tips.size() && node.tips.get(currentVideoIndex + 1) != null) {
                MusicRes2.MusicNode.MusicNodeTip tip = node.tips.get(currentVideoIndex + 1);
                if (tip != null) {
                    // The offset is the tip's delayTime and the duration its startTime, both in
                    // seconds and converted to milliseconds.
                    musicOffset = (int) (tip.delayTime * 1000);
                    musicDuration = (int) (tip.startTime * 1000);
                    if (tip.text != null) {
                        musicScriptText = tip.text.replaceAll("&lt;br rel=auto&gt;", "\n");
                    }
                }
                setRecordManagerDuration(musicDuration);
            }
        } else if (captureMode == 3) {
            if (musicRes != null) {
                if (mediaPlayerHelper != null) {
                    if (!mediaPlayerHelper.getMusicPath().equals(musicRes.m_mp3_res)) {
                        mediaPlayerHelper.setMusicPath(musicRes.m_mp3_res);
                    }
                }
            }

            if (videoSection == 1) {
                if (currentVideoIndex == -1) {
                    musicOffset = 0;
                    musicDuration = maxRecordSeconds * 1000;

                    setRecordManagerDuration(musicDuration);
                } else {
                    if (videoRecorder != null) {
                        // Later free segments start where the recorded time ends. Example: a total
                        // of 10000 with 6000 left gives offset 4000.
                        musicOffset = (int) ((maxRecordSeconds * 1000) - videoRecorder.getLeftDuration());
                        musicDuration = maxRecordSeconds * 1000;
                        setRecordManagerDuration(videoRecorder.getLeftDuration());
                    }
                }
            } else if (videoSection == 2 || videoSection == 4 ||
                    videoSection == 6) {
                // Each fixed segment plays an equal share. Example: 10 s over 4 segments gives
                // 2500 ms.
                float progress = 1.0f / getSectionCount(bottomController.sectionProgressView.getSection());
                if (currentVideoIndex == -1) {
                    musicOffset = 0;
                    musicDuration = (int) (progress * maxRecordSeconds * 1000);

                    setRecordManagerDuration(maxRecordSeconds * 1000);
                } else {
                    // For later segments, the offset is the sum of the stored leftDuration of
                    // every clip.
                    int duration = 0;
                    if (videoBeans != null && videoBeans.size() > 0) {
                        for (VideoBean videoBean : videoBeans) {
                            duration += videoBean.leftDuration;
                        }
                    }
                    musicOffset = duration;
                    musicDuration = (int) (progress * maxRecordSeconds * 1000);

                    setRecordManagerDuration(maxRecordSeconds * 1000);
                }
            }
        }
    }

    /**
     * Applies chosen music and saves the user's duration and section so that resetMusic can
     * restore them. Script music takes its own duration with section 0 (mode 2), and other music
     * keeps the user's values (mode 3).
     */
    private void applyMusic(MusicRes2 data, ThemeMusicRes themeData) {
        if (data != null) {
            hasSubtitle = true;
            musicRes = data;
            themeMusic = themeData;
            selectedMusicId = data.m_id;
            mTakeMode = maxRecordSeconds;
            mCaptureCount = videoSection;
            maxRecordSeconds = data.m_is_script ? data.m_duration : maxRecordSeconds;
            videoSection = data.m_is_script ? 0 : videoSection;
            captureMode = data.m_is_script ? 2 : 3;


            initScriptTip();
            showToast(getContext().getString(R.string.camera_record_sound_tip));

            updateBottomPanel(true);
            updateRecorderSupport();
        }
    }

    /**
     * Same as applyMusic, but without the toast and without refreshing recorder support.
     * refreshMusicState uses it when entering video mode.
     */
    private void applyMusicSilently(MusicRes2 data, ThemeMusicRes themeData) {
        if (data != null) {
            hasSubtitle = true;
            musicRes = data;
            themeMusic = themeData;
            selectedMusicId = data.m_id;
            mTakeMode = maxRecordSeconds;
            mCaptureCount = videoSection;
            maxRecordSeconds = data.m_is_script ? data.m_duration : maxRecordSeconds;
            videoSection = data.m_is_script ? 0 : videoSection;
            captureMode = data.m_is_script ? 2 : 3;
            initScriptTip();

            updateBottomPanel(true);
        }
    }


    /**
     * Clears the music, restores the duration and section saved by applyMusic, and returns to mode
     * 1.
     */
    private void resetMusic() {
        hasSubtitle = false;
        musicScriptPending = false;
        musicRes = null;
        themeMusic = null;
        selectedMusicId = -1;
        maxRecordSeconds = mTakeMode;
        videoSection = mCaptureCount;
        mTakeMode = -1;
        mCaptureCount = -1;
        captureMode = 1;

        updateBottomPanel(false);
        updateRecorderSupport();

    }

    /**
     * Only stops playback that is running. The music view is preferred over the media player when
     * it exists.
     */
    private void toggleMusicPlayback() {
        if (!isMusicPlaying()) {
            return;
        }
        if (musicView != null) {
            musicView.stopAllMusic();
        } else if (mediaPlayerHelper != null) {
            mediaPlayerHelper.stop();
        }
    }


    private void setSavedDuration(int duration) {
        // While plain music is active, a changed duration also replaces the saved one, so
        // resetMusic restores the user's latest choice.
        if (hasSubtitle && pageMode == 2 && captureMode == 3) {
            mTakeMode = duration;
        }
    }

    private void setSavedSectionType(int type) {
        if (hasSubtitle && pageMode == 2 && captureMode == 3) {
            mCaptureCount = type;
        }
    }

    private void initMusicScriptCallback() {
        if (cameraCallback == null) {
            cameraCallback = new CameraMusicScriptCallback() {
                @Override
                public void onClose() {
                    // Clearing exiting lets touches reach the page again after the script view
                    // closes.
                    exiting = false;
                    FrameworkUtils.closeView(getContext());
                }
            };
        }
    }

    private void showMusicScript(MusicRes2 data) {
        initMusicScriptCallback();
        // With no music nothing is shown. The callback is still created first.
        if (data == null) {
            return;
        }
        if (musicScriptView == null) {
            musicScriptView = new MusicScriptView(getContext());
            musicScriptView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        musicScriptView.setMusicScript(data);
        musicScriptView.setCameraMusicScriptCallback(cameraCallback);

        FrameworkUtils.showView(getContext(), musicScriptView, (FrameLayout.LayoutParams) musicScriptView.getLayoutParams());
        // exiting stays true while the full-screen script view is up, so onInterceptTouchEvent
        // swallows page touches.
        exiting = true;
    }

    /**
     * Builds the script tip bar once: a tappable tip with an icon, plus the script text below it,
     * centred near the top and moved down by the notch height.
     */
    private void initScriptTip() {
        if (leftBar == null) {
            leftBar = new LinearLayout(getContext());
            leftBar.setOrientation(LinearLayout.VERTICAL);
            leftBar.setGravity(Gravity.CENTER_HORIZONTAL);
            leftBar.setVisibility(View.GONE);
            FrameLayout.LayoutParams leftBarParams = new FrameLayout.LayoutParams(-2, -2);
            leftBarParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            leftBarParams.topMargin = DimenUtils.scaleSize(178) + (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0);
            addView(leftBar, leftBarParams);

            scriptButton = new LinearLayout(getContext());
            scriptButton.setId(View.generateViewId());
            scriptButton.setClickable(true);
            scriptButton.setOrientation(LinearLayout.HORIZONTAL);
            scriptButton.setGravity(Gravity.CENTER);
            scriptButton.setOnTouchListener(clickListener);
            LinearLayout.LayoutParams scriptButtonParams = new LinearLayout.LayoutParams(-2, DimenUtils.scaleSize(90));
            leftBar.addView(scriptButton, scriptButtonParams);

            TextView tv_tips = new TextView(getContext());
            tv_tips.setBackground(DrawableUtils.createRoundDrawable(ColorUtils2.getColor(getContext(), R.color.page_camera_383838), DimenUtils.scaleWidth(36)));
            tv_tips.setText(getContext().getString(R.string.camera_music_script_tip));
            tv_tips.setTextColor(0xFFFFFFFF);
            tv_tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv_tips.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tvTipParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(210), DimenUtils.scaleHeight(72));
            scriptButton.addView(tv_tips, tvTipParams);

            ImageView iv_show_music_script = new ImageView(getContext());
            iv_show_music_script.setId(R.id.iv_show_music_script);
            iv_show_music_script.setPadding(DimenUtils.scaleWidth(8), 0, 0, 0);
            iv_show_music_script.setImageResource(R.drawable.ic_show_music_script);
            LinearLayout.LayoutParams showScriptImageParams = new LinearLayout.LayoutParams(-2, -2);
            scriptButton.addView(iv_show_music_script, showScriptImageParams);
            countdownText = new TextView(getContext());
            countdownText.setId(R.id.tv_music_tip);
            countdownText.setGravity(Gravity.CENTER);
            countdownText.setMaxWidth(DimenUtils.scaleWidth(1000));
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            countdownText.getPaint().setFakeBoldText(true);
            countdownText.setLineSpacing(DimenUtils.scaleHeight(16), 1.0f);
            // The text colour depends on the video ratio.
            applyTextStyle(videoRatio);
            LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(-2, -2);
            tipTextParams.topMargin = DimenUtils.scaleHeight(8);
            leftBar.addView(countdownText, tipTextParams);
        }

    }//照片、视频模式
    protected int spliceTemplateId = -1;
    private int frameCount = 0;//构图线所在专题ID
    private int guidelineY = 0;
    protected boolean isPaused = false;
    protected boolean isStopped = false;
    protected int lastOrientation = -1;

    /**
     * Video mode only. Ratios 1 and 4 use white text with a dark shadow, and ratios 2 and 3 use
     * black text with no shadow.
     */
    private void applyTextStyle(int style) {

        if (this.pageMode != 2 || this.countdownText == null) {
            return;
        }
        switch (style) {
            case 1:
            case 4:
                this.countdownText.setTextColor(0xFFFFFFFF);
                this.countdownText.setShadowLayer(4.0F, 0, 0, ColorUtils2.getColor(getContext(), com.elnenor.camera21.R.color.black_30));
                break;
            case 2:
            case 3:
                this.countdownText.setTextColor(0xFF000000);
                this.countdownText.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
                break;
        }
    }

    private interface RecordCallback extends PageCallback {
        void onStateChanged(int state);
    }

    /**
     * Sets the bottom controls for the music state. Without music, or outside music modes, it
     * shows normal durations and hides subtitles. Script mode shows the music length and its
     * section count, and plain music shows the chosen length and sections.
     */
    private void updateBottomPanel(boolean selected) {

        if (!selected || !(this.captureMode == 2 || this.captureMode == 3)) {
            if (this.bottomController != null) {
                this.bottomController.setBtnAlbumClickable(true);
                this.bottomController.showButtonType(true, 4);
                this.bottomController.setSectionCount(getSectionCount(this.videoSection));
                if (this.bottomController.recordProgress != null) {
                    this.bottomController.recordProgress.setDuration((long) this.maxRecordSeconds, true);
                    this.bottomController.recordProgress.setSections(this.videoSection, true);
                }
            }

            this.updateSubtitleBar(false);
            return;
        }

        if (this.bottomController != null) {
            this.bottomController.setBtnAlbumClickable(false);
            this.bottomController.showButtonType(true, 4);
            this.bottomController.setVideoSection(this.videoSection);
            if (this.captureMode == 2) {
                if (this.bottomController.recordProgress != null) {
                    this.bottomController.recordProgress.setMusicDuration(this.maxRecordSeconds);
                    this.bottomController.recordProgress.setSections(this.videoSection, false);
                }

                if (this.musicRes != null) {
                    MusicRes2.MusicNode musicNode = this.musicRes.getNodeByTime(this.musicRes.m_duration);
                    if (musicNode != null) {
                        // Before any clip (index -1) the first tip's text is loaded for display.
                        this.bottomController.setSectionCount(musicNode.sectionCount);
                        // The first tip is read only while no subtitle is current: the index is
                        // -1, so index + 1 is 0. Its "&lt;br rel=auto&gt;" markers become line
                        // breaks.
                        if (this.currentVideoIndex == -1 && musicNode.tips != null && musicNode.tips.size() > 0) {
                            //下标加一
                            MusicRes2.MusicNode.MusicNodeTip musicTip = musicNode.tips.get(this.currentVideoIndex + 1);
                            if (musicTip != null && musicTip.text != null) {
                                this.musicScriptText = musicTip.text.replaceAll("&lt;br rel=auto&gt;", "\n");
                            }

                        }
                    }
                }

            } else if (this.captureMode == 3) {
                if (this.bottomController.recordProgress != null) {
                    this.bottomController.recordProgress.setDuration((long) this.maxRecordSeconds, false);
                    this.bottomController.recordProgress.setSections(this.videoSection, false);
                }
                this.bottomController.setSectionCount(getSectionCount(this.videoSection));
            }
        }

        this.setSubtitleShown(true, true);
    }


    /**
     * Shows the subtitle button only for script music in video mode. A false value or plain music
     * hides it, and any other case leaves it as it is.
     */
    private void updateSubtitleBar(boolean visible) {
        if (visible && this.hasSubtitle && this.pageMode == 2
                && this.captureMode == 2) {
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(true);
            }
            this.animateSubtitleLayout(this.musicScriptPending);
        } else if (!visible || this.captureMode == 3) {
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(false);
            }
            this.animateSubtitleLayout(false);
        }
    }

    private void setSubtitleShown(boolean hasSubtitle, boolean pending) {
        // Like updateSubtitleBar, but also sets the button's checked state and stores it as the
        // pending choice.
        if (hasSubtitle && this.hasSubtitle && this.pageMode == 2 && this.captureMode == 2) {
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(true);
                this.bottomController.setSubtitleBtnChecked(pending);
            }
            //保存标志位
            this.musicScriptPending = pending;
            this.animateSubtitleLayout(pending);
        } else if (!hasSubtitle || this.captureMode == 3) {
            if (this.bottomController != null) {
                this.bottomController.setSubtitleBtnVisible(false);
                this.bottomController.setSubtitleBtnChecked(pending);
            }

            this.animateSubtitleLayout(false);
        }
    }


    private void animateSubtitleLayout(boolean showSubtitle) {
        if (this.leftBar != null) {
            // Changes visibility only when it differs from the request, with a 200 ms fade. The
            // text is refreshed every time.
            if (showSubtitle && this.leftBar.getVisibility() != View.VISIBLE) {
                this.leftBar.setVisibility(View.VISIBLE);
                AnimUtils.alphaAnim(this.leftBar, 200L, 0L, 0.0F, 1.0F, false, null);
            } else if (!showSubtitle && this.leftBar.getVisibility() == View.VISIBLE) {
                this.leftBar.setVisibility(View.GONE);
                AnimUtils.alphaAnim(this.leftBar, 200L, 0L, 1.0F, 0.0F, false, null);
            }

            if (this.countdownText != null) {
                this.countdownText.setText(this.musicScriptText);
            }

        }
    }

    /**
     * True hides the mode tabs and side buttons and the mode-specific extras while a panel is
     * open. False shows them again, and in video mode with clips the record and delete buttons
     * replace the music and mode controls.
     */
    private void updateControlsVisibility(boolean lockControls) {
        if (lockControls) {
            //锁定
            if (this.bottomController != null) {
                this.bottomController.setModeTabVisible(false);
                this.bottomController.setSideBtnsVisible(false);
            }

            if (this.pageMode == 1) {
                if (this.hasTeachLine) {
                    this.setBottomTipVisible(false);
                }

            } else if (this.pageMode == 2) {
                if (this.hasSubtitle) {
                    this.updateSubtitleBar(false);
                }

                if (this.bottomController != null) {
                    if (this.videoBeans.size() > 0) {
                        this.bottomController.setDeleteBtnVisible(false);
                    }

                    this.bottomController.setRecordBtnsVisible(false);
                    this.bottomController.setMusicBtnVisible(false);
                }
            }
        } else {
            if (this.bottomController != null) {
                this.bottomController.setModeTabVisible(true);
                this.bottomController.setSideBtnsVisible(true);
            }

            if (this.pageMode == 1) {
                if (this.hasTeachLine) {
                    this.setBottomTipVisible(true);
                }
            } else if (this.pageMode == 2) {
                if (this.hasSubtitle) {
                    this.updateSubtitleBar(true);
                }

                if (this.bottomController != null) {
                    if (this.videoBeans.size() > 0) {
                        this.bottomController.setDeleteBtnVisible(true);
                        this.bottomController.setModeTabVisible(false);
                        this.bottomController.setRecordBtnsVisible(true);
                        this.bottomController.setMusicBtnVisible(false);
                    } else {
                        this.bottomController.setRecordBtnsVisible(true);
                        this.bottomController.setMusicBtnVisible(true);
                    }
                }
            }
        }
    }

    private void showToast(@NonNull String msg) {
        if (this.maskController != null && maskController.maskLayout != null) {
            // The container and its text view are built when missing and reused by later calls.
            if (this.countdownContainer == null) {

                this.countdownContainer = new FrameLayout(getContext());
                this.countdownContainer.setId(View.generateViewId());
                this.countdownContainer.setBackground(DrawableUtils.roundRectDrawable(getResources()
                        .getColor(com.elnenor.camera21.R.color.black_36), DimenUtils.px(16)));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenUtils.px(526), DimenUtils.pxHeight(168));
                params.gravity = Gravity.CENTER;
                this.countdownContainer.setLayoutParams(params);

                this.hintText = new TextView(this.getContext());
                this.hintText.setTextColor(this.getResources().getColor(com.elnenor.certify.R.color.white));
                this.hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                this.hintText.getPaint().setFakeBoldText(true);
                this.hintText.setLineSpacing(DimenUtils.px(10), 1.0F);
                this.hintText.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParam.gravity = Gravity.CENTER;
                this.countdownContainer.addView(this.hintText, textParam);
            }

            // The text is set on each call, so a new message replaces the one on screen.
            if (this.hintText != null) {
                this.hintText.setText(msg);
            }

            // Added only when not already a child, so repeated toasts reuse one container.
            if (this.maskController.maskLayout.findViewById(this.countdownContainer.getId()) == null) {
                this.maskController.maskLayout.addView(this.countdownContainer);
            }

            // Fades out with 500 and 2500 ms timing and is removed from the mask layout at the
            // end. Without a mask layout no message is shown.
            AnimUtils.alphaAnim(this.countdownContainer, 500L, 2500L, 1.0F, 0.0F, false, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (maskController != null && maskController.maskLayout != null && countdownContainer != null) {
                        maskController.maskLayout.removeView(countdownContainer);
                    }

                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }


    private void hideToast() {
        if (this.maskController != null && maskController.maskLayout != null) {
            this.maskController.maskLayout.removeView(this.countdownContainer);
        }
        // Dropping the references makes the next showToast build a new container.
        this.hintText = null;
        this.countdownContainer = null;
    }

    /**
     * Applies a teach line in photo mode: it stores the line and its ids, switches aspect to the
     * line's ratio, shows the line and records the ids in the site parameters. Other modes ignore
     * the call.
     */
    private void applyTeachLine(TeachLineRes2 teachLineRes, boolean saveHistory) {
        if (teachLineRes != null && this.pageMode == 1) {
            //保存构图线
            teachLine = teachLineRes;
            hasTeachLine = true;

            lastMusicIndex = teachLineRes.m_id;

            // Collected lines use theme -1 instead of their own theme.
            themeId = teachLineRes.is_collected ? -1 : teachLineRes.getThemeId();
            frameCount = teachLineRes.m_tjId;

            ThemeTeachLineRes theme = LineDataManager.getTheme(themeId);
            guidelineY = theme != null ? theme.m_tjId : 0;
            recordPath = (String) teachLineRes.m_source;
            coverUrl = (String) teachLineRes.m_cover;
            lastRatioIndex = aspectMode;

            // A missing or unknown ratio falls back to 3:4.
            switch (teachLineRes.m_ratio != null ? teachLineRes.m_ratio : "") {
                case "1:1":
                    aspectMode = 2;
                    break;
                case "3:4":
                    aspectMode = 1;
                    break;
                case "9:16":
                    aspectMode = 0;
                    break;
                default:
                    aspectMode = 1;
                    break;
            }

            layoutPreview();

            setTeachLineMode(true);

            // Line id 0, as built from a PK article, is not saved to the site parameters.
            if (lastMusicIndex != 0) {
                site.m_myParams.put("camera_preview_selected_line_id", this.lastMusicIndex);
                site.m_myParams.put("camera_line_page_result_site_id", this.lineSiteId);
            }

            if (saveHistory) {
                MyBeautyStat.onChooseMaterial(MyBeautyStat.MaterialType.构图线, Integer.toString(this.guidelineY), Integer.toString(this.frameCount));
                MyBeautyStat.onUseMaterial(MyBeautyStat.MaterialType.构图线, Integer.toString(this.guidelineY), Integer.toString(this.frameCount));
            }

        }
    }


    /**
     * Drops the teach line, reports the exit and writes 0 for the line and site ids, so a reopened
     * page does not restore the line.
     */
    private void exitTeachLine() {
        StatService.onPageEnd(MyApplication.getInstance(), this.getResources().getResourceEntryName(com.elnenor.camera21.R.integer.构线图页));
        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_构图线_退出选择构图);
        MyBeautyStat.onClickByRes(com.elnenor.camera21.R.string.拍照页_拍照页_取消构图线);
        MyBeautyStat.onPageEndByRes(com.elnenor.camera21.R.string.拍照_拍照页_选择构图);
        this.teachLine = null;
        this.lastMusicIndex = -1;
        this.hasTeachLine = false;
        this.compositionLineVisible = false;

        this.recordPath = null;
        this.coverUrl = null;
        this.setTeachLineMode(false);

        site.m_myParams.put("camera_preview_selected_line_id", 0);
        site.m_myParams.put("camera_line_page_result_site_id", 0);
    }

    /**
     * Locks the ratio button while a line is shown and shows either the cover or the source image.
     * Turning it off unlocks the button and clears the image.
     */
    private void setTeachLineMode(boolean on) {
        if (on) {
            if (headController != null) {
                this.headController.setBtnCameraSizeClickable(false);
            }
            if (this.bottomController != null) {
                this.bottomController.showButtonType(true, 11);
            }
            if (this.compositionLineVisible) {
                this.showCoverPreview();
            } else {
                this.showSourcePreview();
            }
            this.updateMusicPanel(true, this.compositionLineVisible);

        } else {
            if (this.headController != null) {
                this.headController.setBtnCameraSizeClickable(true);
            }

            if (this.bottomController != null) {
                this.bottomController.showButtonType(true, 3);
            }

            if (this.maskController != null && this.maskController.lineView != null) {
                this.maskController.lineView.clearAnimation();
                this.maskController.lineView.setImageDrawable(null);
            }
            this.updateMusicPanel(false, false);
        }

    }

    /**
     * Shows the cover image at alpha 0.6 over the preview.
     */
    private void showCoverPreview() {
        if (!TextUtils.isEmpty(this.coverUrl)) {
            if (this.maskController != null && this.maskController.lineView != null) {

                this.loadPreviewImage(this.coverUrl);
                this.maskController.lineView.clearAnimation();
                this.maskController.lineView.setAlpha(0.6F);

            }
        }
    }

    /**
     * Loads the source image at full alpha, with a 300 ms fade from 0.6 to 1.
     */
    private void showSourcePreview() {
        if (!TextUtils.isEmpty(this.coverUrl)) {
            if (this.maskController != null && this.maskController.lineView != null) {

                this.loadPreviewImage(this.recordPath);
                this.maskController.lineView.setAlpha(1.0F);
                this.maskController.lineView.clearAnimation();
                AnimUtils.alphaAnim(this.maskController.lineView, 300L, 0L, 0.6F, 1.0F, false, null);
            }
        }


    }

    /**
     * Loads an asset or a remote image through Glide into the line view. Mirrored lines are
     * transformed with MakeBmpV2 before they are shown. An empty url loads nothing.
     */
    private void loadPreviewImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (ResourceManager.isAssetFile(url)) {
                Uri localUri = Uri.parse(ResourceManager.getAssetUri(url));
                Glide.with(this.getContext()).load(localUri).asBitmap().into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        this.showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (isMirrored) {
                            bitmap = MakeBmpV2.CreateBitmapV2(bitmap, 90, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888);
                        }
                        if (maskController != null && maskController.lineView != null) {
                            maskController.lineView.setImageBitmap(bitmap);
                        }

                    }
                });
            } else {
                Glide.with(this.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        this.showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (isMirrored) {
                            bitmap = MakeBmpV2.CreateBitmapV2(bitmap, 90, 0, -1.0F, -1, -1, Bitmap.Config.ARGB_8888);
                        }
                        if (maskController != null && maskController.lineView != null) {
                            maskController.lineView.setImageBitmap(bitmap);
                        }

                    }
                });
            }

        }
    }

    /**
     * The line button shows only in photo mode with a teach line. Hiding works in any mode.
     */
    private void setBottomTipVisible(boolean visible) {
        if (visible) {
            if (this.pageMode == 1 && this.hasTeachLine) {
                if (this.bottomController != null) {
                    this.bottomController.setLineBtnVisible(true);
                }
            }

        } else if (this.bottomController != null) {
            this.bottomController.setLineBtnVisible(false);
        }
    }

    /**
     * Like setBottomTipVisible, but also expands or collapses the line button and stores that
     * state in compositionLineVisible.
     */
    private void updateMusicPanel(boolean shouldShow, boolean update) {
        if (shouldShow) {
            if (this.pageMode == 1 && this.hasTeachLine) {
                if (this.bottomController != null) {
                    this.compositionLineVisible = update;
                    this.bottomController.setLineBtnVisible(true);
                    this.bottomController.setLineExpanded(update);
                }
            }
        } else if (this.bottomController != null) {
            this.bottomController.setLineBtnVisible(false);
            this.bottomController.setLineExpanded(update);
        }
    }

    /**
     * Sends a command only when a handler exists and the message is not empty.
     */
    private void applyHandlerMessage(@Nullable CameraHandler backend, String message) {
        if (backend != null && !TextUtils.isEmpty(message)) {
            backend.sendCommand(message);
        }
    }

    /**
     * Turns the torch on for a capture only when photo flash is on or torch. Turning off always
     * sends off.
     */
    private void setCameraFlashOnPreviewTaken(boolean turnOn) {
        if (turnOn) {
            if (flashMode2.equals("on") || flashMode2.equals("torch")) {
                this.sendCameraFlashMode("torch", true);
            }
        } else {
            this.sendCameraFlashMode("off", true);
        }

    }

    private void sendCameraFlashMode(String mode, boolean immediate) {
        CameraHandler backend = this.getCameraHandler();
        if (backend != null) {
            backend.setFlashMode(mode, immediate);
        }
    }

    /**
     * Sends the flash mode for the current page mode, or off when neither mode applies. turnOn is
     * passed through as the handler's immediate flag.
     */
    private void setCameraFlashMode(boolean turnOn) {
        String mode = "off";
        if (this.pageMode == 2) {
            mode = flashMode;
        } else if (this.pageMode == 1) {
            mode = flashMode2;
        }
        this.sendCameraFlashMode(mode, turnOn);
    }

    private void resetFlashMode()
    {
        this.setCameraFlashMode(false);
    }

    //开始倒计时
    @SuppressLint("SetTextI18n")
    private void startCountdown() {
        // Photo mode counts from the timer setting, and video mode always counts from 3.
        if (pageMode == 1) {
            countdownValue = countdownMode;
        } else if (pageMode == 2) {
            countdownValue = 3;
        }

        maskController.timerText.setText(Integer.toString(countdownValue));
        maskController.timerText.setVisibility(View.VISIBLE);
        // A running timer is cancelled first, so only one countdown ticks at a time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Each tick posts through postHandlerTask, and countdownValue is decremented and the view
        // updated on the main thread. Starting at 3, ticks at 1 s, 2 s and 3 s give 2, 1 and 0. At 0
        // the timer cancels itself and the capture runs.
        TimerTask task = new TimerTask() {
            public void run() {
                postHandlerTask(this::updateCountdownText, 0L);
            }

            private void updateCountdownText() {
                // A tick posted before stopCountdown is ignored.
                if (countdownTimer == null) {
                    return;
                }
                --countdownValue;
                if (countdownValue <= 0) {
                    countdownTimer.cancel();
                }
                if (countdownValue == 0) {
                    maskController.timerText.setVisibility(View.GONE);
                    countdownValue = -1;
                    takePhotoAfterCountdown();
                } else if (countdownValue <= 0) {
                    stopCountdown();
                } else {
                    maskController.timerText.setText(Integer.toString(countdownValue));
                }

            }
        };
        countdownTimer = new Timer();
        // The first tick comes after 1 s, then one every second.
        countdownTimer.schedule(task, 1000L, 1000L);
    }

    //停止倒计时
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownValue = -1;
        }

        if (maskController != null && maskController.timerText != null) {
            maskController.timerText.setVisibility(View.GONE);
        }

    }

    //倒计时结束
    private void takePhotoAfterCountdown() {
        CameraHandler backend = this.getCameraHandler();
        if (backend != null && backend.getCamera() != null && backend.getCamera().isOpened()) {
            if (this.pageMode == 2) {
                if (!this.countdownDone) {
                    // Recording starts only from idle with a prepared recorder and a capture
                    // button that is not animating. countdownDone then blocks delete and a second
                    // countdown.
                    if (this.recordState == 0) {
                        //开始录制
                        if (videoRecorder != null && this.videoRecorder.isPrepared() && !this.bottomController.captureButton.getIsInAnm())
                        {
                            beautyShapeInited = false;
                            countdownDone = true;
                            this.dismissAnimatedPanel();
                            toggleMusicPlayback();
                            this.startVideoRecording();
                            return;
                        }
                    }
                }


                // Any other video case pauses a free recording.
                if (this.videoSection == 1) {
                    this.pauseVideoRecording();
                }
            } else if (this.pageMode == 1) {
                // exiting blocks touches until the capture is shown.
                this.exiting = true;
                this.captureRotation = displayRotation;
                // In a patch step the shutter state is reset instead of capturing.
                if (this.isPatchMode()) {
                    this.resetCameraShutter();
                } else {
                    this.handleBackPressed();
                    this.clearFirstPatchFlag();

                    if (this.pageSite) {
                        if (this.frontFlashOn)
                        {
                            this.flashThenCapture(false);
                        } else {
                            this.onTakePicture();
                        }
                    } else if (this.frontFlashOn) {
                        this.flashThenCapture(false);
                    } else {
                        this.takePicture();
                    }
                }

                this.runBeautyInitAsync();
                this.postBeautyStats();


            }
        }
    }
    private static final int RATIO_9_16 = 0;
    private static final int RATIO_3_4 = 1;
    private static final int RATIO_1_1 = 2;
    protected Bitmap photoBitmap;
    private float protectBeautyLevel;
    protected AtomicBoolean captureRequested = new AtomicBoolean(false);
    protected boolean canCapture = true;
    protected int screenOrientation = 0;
    private boolean recordStarted = false;

    // 拍照事件
    private void onTakePicture() {
        LogUtils.log("onTakenPicture");
        captureStartTime = System.currentTimeMillis();
        isFinishing.set(true);
        CameraHandler handler = getCameraHandler();
        if (handler != null) {
            handler.setPictureState(1);
        }
    }

    private void resetCameraShutter() {
        CameraHandler handler = getCameraHandler();
        if (handler != null) {
            handler.setPictureState(0);
        }
    }

    /**
     * With the back lens and photo flash on or torch, the torch is lit and the render-thread
     * capture waits 550 ms. Otherwise it is requested at once.
     */
    private void takePicture() {
        boolean flashNeeded = !isFrontCamera && (flashMode2.equals("on") || flashMode2.equals("torch"));
        // 需要闪光时先打开闪光灯，550ms 后再拍照
        if (flashNeeded) {
            setCameraFlashOnPreviewTaken(true);
            postHandlerTask(this::takePictureNoFlash, 550);
            return;
        }
        addRenderTask(CameraPageV2::renderFrameOnce);
        captureRequested.set(true);
    }

    private void takePictureNoFlash() {
        addRenderTask(CameraPageV2::renderSingleFrame);
        captureRequested.set(true);
    }

    private static void renderSingleFrame(RenderThread renderThread, FilterDrawer renderable) {
        renderThread.requestCapture(1);
    }

    /**
     * Same flash delay as takePicture, then a render-thread capture in mode 4 for secondary mode
     * or 2 otherwise.
     */
    private void flashThenCapture(boolean secondaryMode) {
        boolean needFlash = !isFrontCamera && (flashMode2.equals("on") || flashMode2.equals("torch"));
        if (needFlash) setCameraFlashOnPreviewTaken(true);
        postHandlerTask(() -> captureWithMode(secondaryMode), needFlash ? 550 : 0);
    }

    private void captureWithMode(boolean secondaryMode) {
        addRenderTask((renderThread, renderable) ->
                applyCaptureMode(secondaryMode, renderThread, renderable));
    }

    private static void applyCaptureMode(boolean secondaryMode, RenderThread renderThread, FilterDrawer renderable) {
        if (renderThread == null) return;
        renderThread.requestCapture(secondaryMode ? 4 : 2);
    }

    private static void renderFrameOnce(RenderThread renderThread, FilterDrawer renderable) {
        renderThread.requestCapture(1);
    }

    private void resetFocus() {
        maskController.focusView.playAnimation(-1, 300L, 150L);
    }

    private void updateBottomState() {
        // A shutter press first hides the focus, exposure and brightness views.
        focusImage.setVisibility(View.GONE);
        bottomImage.setVisibility(View.GONE);
        brightnessBar.setBarVisibility(View.GONE);

        // 正在倒计时则停止倒计时
        if (countdownValue != -1) {
            stopCountdown();
            return;
        }

        // Nothing happens before the first frame, before the camera is ready, or while a bottom
        // panel or menu is open.
        if (capturing && isCameraReady) {
            boolean isPanelShowing = bottomController.isPanelOpen() || bottomController.isMenuOpen();
            if (isPanelShowing) {
                return;
            }

            if (pageMode == 2) {
                // Video countdown starts only when enabled, idle and not started yet. Otherwise
                // the record action runs at once.
                if (countDownEnabled && recordState == 0 && !recordStarted) {
                    startCountdown();
                } else {
                    takePhotoAfterCountdown();
                }
            } else {
                if (countdownMode != 0) {
                    startCountdown();
                } else {
                    takePhotoAfterCountdown();
                }
            }
        }
    }

    // ==================== 美颜美型精细化调节 ====================
    // 在线程池中初始化美型数据
    private void runBeautyInitAsync() {
        Runnable beautyShapeInitAndLoadTask = CameraPageV2::initBeautyShape2;
        ThreadPoolHelper.getInstance().execute(beautyShapeInitAndLoadTask);
    }

    private static void initBeautyShape2() {
        BeautyShapeManager.getInstance().init(AppContext.getInstance().getApplicationContext());
    }

    // ==================== 统计（照片） ====================
    // 在线程池中上报美颜、美型与拍摄设置统计
    private void postBeautyStats() {
        int shapFaceId = BeautyShapeManager.getInstance().getShapeStyleId();
        boolean shapFace = true;
        // The style view's selection replaces the manager's id. A selection of -1 marks the face
        // shape as unused.
        if (bottomController != null && bottomController.shapeStyleView != null) {
            int cFid = bottomController.shapeStyleView.getCurrentStyleId();
            if (cFid != -1) {
                shapFaceId = cFid;
            } else {
                shapFace = false;
            }
        }
        float skinValue = 0f;
        if (brightnessBar != null) {
            skinValue = brightnessBar.getProgress();
        }
        final boolean activeShapFace = shapFace;
        final int bshapFaceId = shapFaceId;
        final float beautySkin = skinValue;
        Runnable statsTask = () -> reportBeautyAsync(activeShapFace, bshapFaceId, beautySkin);
        ThreadPoolHelper.getInstance().execute(statsTask);
    }

    private void reportBeautyAsync(boolean shapFace, int shapFaceId, float skinValue) {
        buildBeautyStat(shapFace, shapFaceId, skinValue);
    }

    /**
     * Fills one picture statistic from the shape, makeup, filter, line and camera settings and
     * saves it.
     */
    private void buildBeautyStat(boolean activeShapFace, int shapFaceId, float beautySkin) {
        System.currentTimeMillis();
        MyBeautyStat.TakePictureStat stat = new MyBeautyStat.TakePictureStat();
        ShapeData2 shapeData = BeautyShapeManager.getInstance().getShapeData();
        // 美型与美妆
        if (shapeData != null) {
            // UI values are multiplied by 10 and truncated. Example: 0.55 becomes 5.
            stat.shapeValue15 = (int) (shapeData.getArgs_UI_Value(15, 0f) * 10);
            stat.shapeValue17 = (int) (shapeData.getArgs_UI_Value(17, 0f) * 10);
            stat.shapeValue16 = (int) (shapeData.getArgs_UI_Value(16, 0f) * 10);
            stat.shapeValue18 = (int) (shapeData.getArgs_UI_Value(18, 0f) * 10);
            stat.shapeValue19 = (int) (shapeData.getArgs_UI_Value(19, 0f) * 10);
            stat.shapeValue20 = (int) (shapeData.getArgs_UI_Value(20, 0f) * 10);
            stat.shapeValue22 = (int) (shapeData.getArgs_UI_Value(22, 0f) * 10);
            if (shapeData.getLipData() != null && shapeData.getLipData() instanceof MakeUpLipArgs) {
                MakeUpLipArgs lipArgs = (MakeUpLipArgs) shapeData.getLipData();
                stat.lipStrength = (int) (lipArgs.getUI4Value(lipArgs.getStrength()) * 10);
            }
            if (shapeData.getBlusherData() != null && shapeData.getBlusherData() instanceof MakeUpBlusherArgs) {
                MakeUpBlusherArgs blusherArgs = (MakeUpBlusherArgs) shapeData.getBlusherData();
                stat.blusherStrength = (int) (blusherArgs.getUI4Value(blusherArgs.getStrength()) * 10);
            }
            if (shapeData.getEyeBrowData() != null && shapeData.getEyeBrowData() instanceof MakeUpEyeBrowArgs) {
                MakeUpEyeBrowArgs browArgs = (MakeUpEyeBrowArgs) shapeData.getEyeBrowData();
                stat.eyeBrowStrength = (int) (browArgs.getUI4Value(browArgs.getStrength()) * 10);
            }
            if (shapeData.getFaceShowData() != null && shapeData.getFaceShowData() instanceof MakeUpShadowArgs) {
                MakeUpShadowArgs shadowArgs = (MakeUpShadowArgs) shapeData.getFaceShowData();
                // Only shadow indices 30 to 33 and 35 map to a type. Any other index leaves it
                // unset.
                int selectId = BeautyShapeManager.getShadowIndex(shadowArgs.getShadowId());
                stat.shadowStrength = (int) (shadowArgs.getUI4Value(shadowArgs.getStrength()) * 10);
                if (selectId == 30) {
                    stat.shadowType = ShadowType.阴影1;
                } else if (selectId == 31) {
                    stat.shadowType = ShadowType.阴影2;
                } else if (selectId == 32) {
                    stat.shadowType = ShadowType.阴影3;
                } else if (selectId == 33) {
                    stat.shadowType = ShadowType.阴影4;
                } else if (selectId == 35) {
                    stat.shadowType = ShadowType.无;
                }
            }
        }
        // 美颜参数
        if (shapeData != null) {
            stat.shapeValue0 = (int) (shapeData.getArgs_UI_Value(0, 0f) * 10);
            stat.shapeValue1 = (int) (shapeData.getArgs_UI_Value(1, 0f) * 10);
            stat.shapeValue2 = (int) (shapeData.getArgs_UI_Value(2, 0f) * 10);
            stat.shapeValue7 = (int) (shapeData.getArgs_UI_Value(7, 0f) * 10);
            stat.shapeValue8 = (int) (shapeData.getArgs_UI_Value(8, 0f) * 10);
            stat.shapeValue3 = (int) (shapeData.getArgs_UI_Value(3, 0f) * 10);
            stat.shapeValue9 = (int) (shapeData.getArgs_UI_Value(9, 0f) * 10);
            stat.shapeValue10 = (int) (shapeData.getArgs_UI_Value(10, 0f) * 10);
            stat.shapeValue4 = (int) (shapeData.getArgs_UI_Value(4, 0f) * 10);
            stat.shapeValue11 = (int) (shapeData.getArgs_UI_Value(11, 0f) * 10);
            stat.shapeValue12 = (int) (shapeData.getArgs_UI_Value(12, 0f) * 10);
            stat.shapeValue5 = (int) (shapeData.getArgs_UI_Value(5, 0f) * 10);
            stat.shapeValue6 = (int) (shapeData.getArgs_UI_Value(6, 0f) * 10);
            stat.shapeValue13 = (int) (shapeData.getArgs_UI_Value(13, 0f) * 10);
            stat.shapeValue25 = (int) (shapeData.getArgs_UI_Value(25, 0f) * 10);
            stat.shapeValue21 = (int) (shapeData.getArgs_UI_Value(21, 0f) * 10);
            stat.shapeValue23 = (int) (shapeData.getArgs_UI_Value(23, 0f) * 10);
            stat.shapeValue24 = (int) (shapeData.getArgs_UI_Value(24, 0f) * 10);
            stat.shapeValue14 = (int) (shapeData.getArgs_UI_Value(14, 0f) * 10);
            stat.shapeValue65 = (int) (shapeData.getArgs_UI_Value(65, 0f) * 10);
            stat.brightness = BeautyValueUtils.toLevel(beautySkin, 1);
            ArrayList<BaseShapeArgs> specials = shapeData.getSpecialData();
            if (specials != null) {
                for (BaseShapeArgs baseArgs : specials) {
                    if (baseArgs instanceof SpecialShapeArgs) {
                        SpecialShapeArgs sa = (SpecialShapeArgs) baseArgs;
                        // Each special shape's value goes to the field chosen by its type, 39 to
                        // 44.
                        int val = (int) (sa.getArgs_UI_Value(37, 0f) * 10);
                        int sid = sa.getShapeType();
                        if (sid == 39) {
                            stat.special39 = val;
                        } else if (sid == 40) {
                            stat.special40 = val;
                        } else if (sid == 41) {
                            stat.special41 = val;
                        } else if (sid == 42) {
                            stat.special42 = val;
                        } else if (sid == 43) {
                            stat.special43 = val;
                        } else if (sid == 44) {
                            stat.special44 = val;
                        }
                    }
                }
            }
        }
        //脸型
        FaceType faceType;
        // Face style ids 16 to 22 map to types. Other ids give null.
        if (activeShapFace) {
            if (shapFaceId == 16) {
                faceType = FaceType.无;
            } else if (shapFaceId == 17) {
                faceType = FaceType.自然脸;
            } else if (shapFaceId == 18) {
                faceType = FaceType.圆脸专属;
            } else if (shapFaceId == 19) {
                faceType = FaceType.长脸专属;
            } else if (shapFaceId == 20) {
                faceType = FaceType.心形脸专属;
            } else if (shapFaceId == 21) {
                faceType = FaceType.菱形脸专属;
            } else if (shapFaceId == 22) {
                faceType = FaceType.方形脸专属;
            } else {
                faceType = null;
            }
            stat.faceType = faceType;
        }
        //滤镜选择
        if (currentFilter != null) {
            StatService.onEvent(getContext(), String.valueOf(currentFilter.m_tjId), currentFilter.m_name);
            // 暗角选中
            stat.vignette = currentFilter != null && currentFilter.m_vignette;
            if (stat.vignette) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_暗角)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_暗角));
            }
            // 液化选中
            stat.blur = currentFilter != null && currentFilter.m_blur;
            if (stat.blur) {
                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_滤镜_液化)), getResources().getResourceEntryName(R.integer.拍摄_滤镜_液化));
            }

            ItemInfo itemInfo = FilterHelper.findItemInfo(getContext(), filterItems, currentFilter.m_id);
            // The group id is the m_tjId of the list item's data when that data is a BaseRes, and
            // 0 otherwise.
            stat.filterGroupId = Integer.toString(itemInfo != null && itemInfo.data != null && itemInfo.data instanceof BaseRes ? ((BaseRes) itemInfo.data).m_tjId : 0);
            stat.filterId = currentFilter != null ? Integer.toString(currentFilter.m_tjId) : "0";
            stat.filterAlpha = currentFilter != null ? currentFilter.getAlpha() : 0;
        }
        //教学线
        if (hasTeachLine) {
            stat.guidelineMode = compositionLineVisible ? GuidelineMode.蒙层 : GuidelineMode.线框;
            stat.frameCount = Integer.toString(frameCount);
            stat.guidelineY = Integer.toString(guidelineY);
        }
        //拍摄设置
        FlashlightType flashType = FlashlightType.关;
        // Only the photo flash setting is reported.
        if (flashMode2.equals("on")) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪关灯开启)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪关灯开启));
            flashType = FlashlightType.开;
        } else if (flashMode2.equals("auto")) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_闪光灯自动)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_闪光灯自动));
            flashType = FlashlightType.自动;
        } else if (flashMode2.equals("torch")) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_手电筒)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_手电筒));
            flashType = FlashlightType.手电筒;
        } else if (flashMode2.equals("off")) {
            flashType = FlashlightType.关;
        }
        stat.flashlightType = flashType;
        CountdownType cdType = null;
        if (countdownMode == 1) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_1s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_1s));
            cdType = CountdownType._1s;
        } else if (countdownMode == 2) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_2s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_2s));
            cdType = CountdownType._2s;
        } else if (countdownMode == 3) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_3s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_3s));
            cdType = CountdownType._3s;
        } else if (countdownMode == 10) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_定时拍照_10s)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_定时拍照_10s));
            cdType = CountdownType._10s;
        } else if (countdownMode == 0) {
            cdType = CountdownType.关;
        }
        stat.countdownType = cdType;
        stat.touchCapture = isTouchCapture;
        if (isTouchCapture) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头设置_轻触拍照)), getResources().getResourceEntryName(R.integer.拍摄_镜头设置_轻触拍照));
        }

        stat.cameraType = cameraId == 1 ? com.elnenor.statistics.MyBeautyStat.CameraType.前置 : com.elnenor.statistics.MyBeautyStat.CameraType.后置;
        PicRatioType pr = null;
        // Mode 0 reports as full screen when isFullScreen is set.
        if (aspectMode == RATIO_9_16) {
            pr = PicRatioType._9_16;
            if (isFullScreen) {
                pr = PicRatioType.full;
            }
        } else if (aspectMode == RATIO_3_4) {
            pr = PicRatioType._3_4;
        } else if (aspectMode == RATIO_1_1) {
            pr = PicRatioType._1_1;
        }
        stat.picRatioType = pr;

        if (musicRes != null) {
            stat.musicId = Integer.toString(musicRes.m_tjId);
        }
        if (themeMusic != null) {
            stat.themeMusicId = Integer.toString(themeMusic.m_tjId);
        }
        CameraCacheUtils.saveBeautyStat(stat);
    }

    protected static int sCameraId;
    protected static int sRenderMode = 1;
    protected int mOrientationOffset;
    protected boolean hasFilterEffect;
    private boolean mPreviewStarted;

    protected boolean focusPending = false;
    protected boolean hasTakePicture = false;
    private boolean hasRecording = false;

    /**
     * Prepares a newly started camera. It applies the patch angle and render orientation, sets the
     * callbacks, turns off auto focus and schedules the flash setting. It also opens a requested
     * start panel once and marks the camera as capturing.
     */
    @Override
    public void startCamera() {
        rotationDegrees = getPreviewPatchDegree();

        if (renderView != null) {
            renderView.runOnGLThread((DrawerTask<CameraDrawer>) (thread, drawer) -> applyRenderOrientation(thread, drawer));
        }

        CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            CameraThread cameraThread = getCameraThread();
            if (cameraThread != null) {
                cameraThread.setCameraCallback((CameraCallback) this);
            }

            cameraHandler.setOpenFromWeb(fromWebOpenApp);
            cameraHandler.setAutoFocus(false);
            cameraHandler.setContinuousFocus(false);

            // Message 34 applies the flash setting 1.5 s later.
            sendHandlerMessage(34, 1500L);
        }

        // This device's front camera delivers frames rotated by 180 degrees for face tracking
        faceTrackRotation = 0;
        if (isLandscape && "NEXUS 6P".equals(deviceModel)) {
            faceTrackRotation = 180;
        }

        bindFilterRenderTask();
        // Re-arms the first-frame work in onPreviewFrame for this start.
        canRecord.set(true);

        // A start panel is opened only on the first start, 300 ms later through message 19.
        if (!isCapturing && cameraIndex != 0) {
            sendHandlerMessage(19, 0, 0, cameraIndex, 300L);
        }

        isCapturing = true;
        mPreviewStarted = true;
    }

    private void applyRenderOrientation(RenderThread renderThread, CameraDrawer drawer) {
        if (drawer != null) {
            // Only the back lens in render mode 1 uses orientation mode 1.
            if (!isFrontCamera && sRenderMode == 1) {
                drawer.setOrientationMode(1);
            } else {
                drawer.setOrientationMode(0);
            }
        }
    }

    @Override
    public void resetPreviewState() {
        this.capturing = false;
        this.cameraPaused = false;
    }

    /**
     * Posted to the main thread so that it runs after the current frame callback.
     */
    private void scheduleDeferredInit() {
        postHandlerTask(this::initBeautyShape, 0L);
    }

    /**
     * Stores the device rotation and turns it into a quarter-turn index. It also turns the
     * teach-line mask and sends the new layout to the drawer.
     */
    @Override
    public void onOrientationChanged(int cameraId, int degrees, float offsetX, float offsetY) {
        int angleOffset = 90 - degrees + 360;
        displayRotation = degrees;
        // Example: 0 degrees gives (450 % 360) / 90 = 1, 90 gives 0, 180 gives 3 and 270 gives 2.
        previewOffsetX = angleOffset % 360 / 90;

        int angle = (int) offsetY;
        int rotation = (angle + 360) % 360;

        if (hasTeachLine && maskController.maskView != null) {
            // 1:1 lines turn with the device. 3:4 lines turn only to 0 or 180 on the back lens,
            // and on the front lens only 270 gives 180, while every other angle gives 0.
            if (aspectMode == 2) {
                maskController.maskView.setRotation(rotation);
            } else if (aspectMode == 1) {
                if (!mIsFront && rotation % 180 == 0) {
                    maskController.maskView.setRotation(rotation);
                } else if (mIsFront && rotation != 0 && rotation % 270 == 0) {
                    maskController.maskView.setRotation(180);
                } else {
                    maskController.maskView.setRotation(0);
                }
            }
        }

        bindRenderCallback();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        focusState = 0;
        if (success) {
            focusPending = false;
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        // Errors 1, 2 and 200 show the permission tip, and 3 shows a preview failure toast. Each
        // is posted to the main thread after capturing is cleared.
        switch (error) {
            case 1:
            case 2:
                capturing = false;
                postHandlerTask(this::showPermissionTip, 0L);
                break;
            case 3:
                capturing = false;
                postHandlerTask(this::showPreviewFailToast, 0L);
                break;
            case 200:
                capturing = false;
                postHandlerTask(this::showPermissionTip, 0L);
                break;
        }
    }

    private void showPreviewFailToast() {
        ToastUtils.show(getContext(), getResources().getString(com.elnenor.camera21.R.string.camera_open_preview_fail), 1);
    }

    private void showPermissionTip() {
        // Added once over the preview. The first preview frame removes it through
        // finishPreviewStart.
        if (permissionTip == null) {
            permissionTip = new CameraPermissionTip(getContext());
            permissionTip.setCameraPermissionCallback(this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            rootLayout.addView(permissionTip, params);
        }
    }

    private void hidePermissionTip() {
        if (permissionTip != null) {
            rootLayout.removeView(permissionTip);
            permissionTip.setCameraPermissionCallback(null);
            permissionTip = null;
        }
    }

    @Override
    public void onBackRequested() {
        onBack();
    }

    @Override
    public void onShowClicked() {
        if (layoutMode != null) {
            HashMap<String, Object> params = new HashMap<>();
            String showUrl = HomeStrings.SHOW_URL;
            // The device fingerprint is URL-encoded and appended to the page address. If encoding
            // fails, the plain address is used.
            try {
                showUrl += URLEncoder.encode(Build.FINGERPRINT, "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            params.put("key_show_url", showUrl);
            layoutMode.openWebPage(getContext(), params);
        }
    }

    /**
     * Receives full pictures. In normal mode they are processed only when saveDirect is set. In
     * patch or music mode they are encoded on a new thread and sent as message 32.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        hasTakePicture = true;

        if (!hasMusic && !isPatchMode()) {
            LogUtils.d("onTakenPicture");
            if (saveDirect) {
                processFrame(data, 0, getCameraPictureSize());
            }
            return;
        }

        new Thread(() -> encodePicture(data)).start();
    }

    private void encodePicture(byte[] data) {
        // Encodes with the picture rotation, size 1024 and quality 100.
        int rotation = getPictureDegree();
        int jpgSize = 1024;
        int quality = 100;
        sendHandlerMessage(32, 0, 0,
                ImageEncoder.encode(data, isLandscape, rotation, aspectRatio, 0.0F, jpgSize, quality), 0L);
    }

    /**
     * Default photo callback. Before processing it stores the preview parameters. Afterwards it
     * saves and opens an editor, or shows the picture on the page.
     */
    private BitmapCallback createPhotoCallback() {
        return new BitmapCallback() {
            @Override
            public void onStart() {
                putCameraPreviewParams();
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) return;

                if (isPhotoTakingActive()) {
                    new Thread(() -> saveBitmap(bitmap)).start();
                } else {
                    isFinishing.set(false);
                    showPicture(bitmap, false);
                }
            }

            private void saveBitmap(Bitmap bitmap) {
                // The file name carries the current time in milliseconds, so each capture gets its
                // own file.
                String path = PathUtils.getPath("camera_21_" + System.currentTimeMillis() + ".jpg");
                String savedPath = NetworkUtils.saveBitmap(getContext(), bitmap, path, 100, false);
                postHandlerTask(() -> onImageSaved(savedPath), 0L);
            }

            private void onImageSaved(String path) {
                isFinishing.set(false);
                if (isAlbumMode || isEditMode) {
                    openBeautyPage(path, false);
                } else if (hasPendingPicture()) {
                    openSinglePictureEdit(path);
                }
            }
        };
    }

    private void processFrame(@NonNull byte[] data, int dataType, @NonNull Point size) {
        processFrameWithCallback(data, dataType, size, createPhotoCallback());
    }

    /**
     * Renders a copy of the frame on the render thread and reports the result to the callback.
     */
    private void processFrameWithCallback(@NonNull byte[] data, int dataType, @NonNull Point size, BitmapCallback callback) {
        // The frame is copied so that the render-thread task keeps its own bytes while the
        // caller's array may be reused.
        byte[] dataCopy = new byte[data.length];
        System.arraycopy(data, 0, dataCopy, 0, dataCopy.length);

        // Without direct saving, the torch is turned off 500 ms later.
        if (!saveDirect) {
            postHandlerTask(this::disableFlashOnPreview, 500L);
        }

        // The longer side is limited to the configured maximum. Example: 4000 with a maximum of
        // 3000 gives 3000.
        int maxSize = Math.max(size.x, size.y);
        int limitedSize = maxSize > com.elnenor.camera.CameraConfig.getMaxPictureSize()
                ? com.elnenor.camera.CameraConfig.getMaxPictureSize() : maxSize;
        ImageInfo imageInfo = createImageInfo(dataType, dataCopy, size);
        imageInfo.maxSize = limitedSize;
        DrawerTask<CameraDrawer> renderTask = (DrawerTask<CameraDrawer>) (thread, drawer) ->
                renderAndTrackFrame(callback, imageInfo, size, thread, drawer);

        RenderThread renderThread = getRenderThread();
        // Without a render thread or GL handler the frame is dropped and the callback never fires.
        if (renderThread != null && renderThread.getGLHandler() != null) {
            renderThread.getGLHandler().post(renderTask);
        }
    }

    private void disableFlashOnPreview() {
        setCameraFlashOnPreviewTaken(false);
    }

    /**
     * Runs on the render thread in two passes: a plain render of the frame, then face tracking and
     * a second render with faces and the current filter. The result is posted to the main thread.
     * Any null step returns early after onStart was already posted.
     */
    private void renderAndTrackFrame(BitmapCallback callback, ImageInfo source,
                                    Point previewSize, RenderThread renderThread, CameraDrawer drawer) {
        postHandlerTask(() -> notifyStart(callback), 0L);

        renderThread.setPriority(1);

        ImageInfo imageParams = new ImageInfo();
        long t1 = System.currentTimeMillis();
        // Format 0 is compressed bytes decoded with BitmapFactory. Other formats are raw preview
        // bytes at the preview size.
        if (source.format == 0) {
            Bitmap sourceBitmap = BitmapFactory.decodeByteArray(source.bytes, 0, source.bytes.length);
            if (sourceBitmap == null) return;
            imageParams.data = sourceBitmap;
            imageParams.width = sourceBitmap.getWidth();
            imageParams.height = sourceBitmap.getHeight();
        } else {
            imageParams.data = source.bytes;
            imageParams.width = previewSize.x;
            imageParams.height = previewSize.y;
        }
        long t2 = System.currentTimeMillis();

        imageParams.rotation = 0;
        imageParams.format = source.format;
        imageParams.type = 0;
        imageParams.mirror = source.mirror;
        imageParams.flip = source.flip;
        imageParams.maxSize = source.maxSize;
        imageParams.screenRotation = source.screenRotation;

        LogUtils.i("vvv CameraPageV2", "run: maxSize:" + imageParams.maxSize + ", ratio:" + imageParams.ratio
                + ", t:" + (t2 - t1));

        Bitmap orgBitmap = drawer.processImage(renderThread.getGLContext(), imageParams, null);
        long t3 = System.currentTimeMillis();
        LogUtils.i("vvv CameraPageV2", "run: process org img finish t:" + (t3 - t2)
                + ", all:" + (t3 - t1));

        if (orgBitmap == null) return;

        ImageInfo effectParams = new ImageInfo();
        effectParams.type = 1;
        effectParams.format = 0;
        effectParams.data = orgBitmap;
        effectParams.width = orgBitmap.getWidth();
        effectParams.height = orgBitmap.getHeight();
        effectParams.ratio = source.ratio;
        effectParams.offsetY = source.offsetY;
        effectParams.rotation = source.rotation;
        effectParams.screenRotation = source.screenRotation;
        effectParams.maxSize = source.maxSize;

        // Quarter-turn index for the tracker. Example: 270 gives 3.
        int rotation = source.rotation % 360 / 90;
        ArrayList faceData = PocoFaceTracker.getInstance().trackFacesToList(orgBitmap, rotation);
        long t4 = System.currentTimeMillis();
        LogUtils.i("vvv CameraPageV2", "run: face track t3:" + (t4 - t3) + ", "
                + effectParams.width + "x" + effectParams.height + ", orientation:" + rotation);

        EffectParams env = new EffectParams();
        env.faces = faceData;
        env.filter = currentFilter;
        Bitmap effectBitmap = drawer.processImage(renderThread.getGLContext(), effectParams, env);
        if (effectBitmap == null) return;
        long t5 = System.currentTimeMillis();
        LogUtils.i("vvv CameraPageV2", "run: process effect img finish,  w:" + effectBitmap.getWidth() + ", h:" + effectBitmap.getHeight()
                + ", t:" + (t5 - t4) + ", all:" + (t5 - t3) + ", total:" + (t5 - t1));

        postHandlerTask(() -> notifyResult(callback, effectBitmap), 0L);
    }

    private static void notifyStart(BitmapCallback callback) {
        if (callback != null) callback.onStart();
    }

    private static void notifyResult(BitmapCallback callback, Bitmap bitmap) {
        if (callback != null) callback.onBitmapReady(bitmap);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Set on every frame, so taps and the shutter work once frames arrive.
        capturing = true;

        // First frame after construction: it schedules the beauty init, filter name, camera ready
        // after 1 s, status bar (17) and hiding the permission tip.
        if (busyFlag.compareAndSet(false, true)) {
            scheduleDeferredInit();

            if (!autoAdvance) {
                postHandlerTask(this::applyFilterName, 1000L);
            }

            postHandlerTask(this::markPreviewFrameArrived, 1000L);
            sendHandlerMessage(17, 0L);
            postHandlerTask(this::finishPreviewStart, 0L);
        }

        // First frame after each startCamera: it schedules a centre focus after 200 ms and starts
        // the mask renderer.
        if (canRecord.compareAndSet(true, false)) {
            cameraPaused = true;
            sendHandlerMessage(33, 200L);
            postHandlerTask(new Runnable() {
                @Override
                public void run() {
                    maskController.maskRenderer.start();
                }
            }, 0L);
        }

        // Photo capture from the preview frame
        if (capturing2.compareAndSet(true, false)) {
            isFinishing.set(true);
            Point size = getCameraPreviewSize();

            // A pending frame capture is served from this frame at preview size.
            if (saveDirect) {
                processFrame(data, 1, size);
            } else {
                processFrameWithCallback(data, 1, size, new BitmapCallback() {
                    @Override
                    public void onStart() {
                        putCameraPreviewParams();
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (bitmap == null || bitmap.isRecycled()) return;

                        if (hasPendingPicture()) {
                            String path = NetworkUtils.saveBitmap(getContext(), bitmap,
                                    FileCacheMgr.GetLinePath(getContext()) + ".jpg", 100, false);
                            openSinglePictureEdit(path);
                        } else if (!isAlbumMode && !isEditMode) {
                            showPicture(bitmap, true);
                        } else {
                            String path = NetworkUtils.saveBitmap(getContext(), bitmap,
                                    FileCacheMgr.GetLinePath(getContext()) + ".jpg", 100, false);
                            openBeautyPage(path, true);
                        }
                    }
                });
            }
        }
    }

    private void applyFilterName() {
        if (currentFilter != null) {
            showFilterName(currentFilter.m_name);
        }
    }

    private void markPreviewFrameArrived() {
        isCameraReady = true;
    }

    private void finishPreviewStart() {
        hidePermissionTip();

        if ((hasRecording || hasMusic) && lastPendingMode == -1) {
            hasRecording = false;
            resetPatchState();
        }
    }

    /**
     * Falls back to the view size when the camera or its parameters are not available.
     */
    @NonNull
    private Point getCameraPreviewSize() {
        CameraThread cameraThread = getCameraThread();
        Point size = null;
        if (cameraThread != null) {
            Camera.Size s = null;
            Camera.Parameters parameters = cameraThread.getParameters();
            if (parameters != null) {
                s = parameters.getPreviewSize();
            }
            if (s != null) {
                size = new Point(s.width, s.height);
            }
        }
        if (size == null) {
            size = new Point(previewWidth, previewHeight);
        }
        return size;
    }

    @NonNull
    private Point getCameraPictureSize() {
        CameraThread cameraThread = getCameraThread();
        Point size = null;
        if (cameraThread != null) {
            Camera.Size s = null;
            Camera.Parameters p = cameraThread.getParameters();
            if (p != null) {
                s = p.getPictureSize();
            }
            if (s != null) {
                size = new Point(s.width, s.height);
            }
        }
        if (size == null) {
            size = new Point(previewWidth, previewHeight);
        }
        return size;
    }

    /**
     * 1:1 gives 1.0, 3:4 gives 4/3 and 9:16 gives 16/9, or the screen's own ratio when full
     * screen. Any other mode gives 0.
     */
    private float getPictureRatio() {
        if (aspectMode == 2) {
            return 1.0f;
        } else if (aspectMode == 1) {
            return 4.0f / 3;
        } else if (aspectMode == 0) {
            if (isFullScreen) {
                return ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
            }
            return 16.0f / 9;
        } else {
            return 0;
        }
    }

    /**
     * Example: patch 0 gives 90 in landscape and 270 in portrait. Patch 90 gives 180 in both.
     */
    private int getPictureRotate() {
        if (isLandscape) {
            return (getPicturePatchDegree() + 90) % 360;
        } else {
            return (270 - getPicturePatchDegree() + 360) % 360;
        }
    }

    private int getPictureFlip() {
        return isFrontCamera && isLandscape ? 1 : 0;
    }

    private float getPictureOffsetY() {
        return bottomOffset * 1.0f / previewHeight;
    }

    private int getPictureScreenRotate() {
        // Example: offset 1 gives 270. In landscape with the back lens an odd quarter adds 180,
        // giving 90.
        int offset = (360 - previewOffsetX * 90 % 360) % 360;
        if (isLandscape && !isFrontCamera && offset % 180 != 0) {
            offset = (offset + 180) % 360;
        }
        return offset;
    }

    @Override
    public void resetFaceTracker(int width, int height) {
        PocoFaceTracker.getInstance().resetTracker(width, height);
    }

    @Override
    public ArrayList trackFaces(byte[] data, int width, int height, int format, boolean mirror, int orientation) {
        // Faces are tracked only in normal mode. Music, photo and patch states return null.
        if (!hasMusic && !isTakingPhoto && lastPendingMode == -1) {
            return PocoFaceTracker.getInstance().trackFaces2(data, width, height, format, mirror, orientation, faceTrackRotation);
        }
        return null;
    }

    @Override
    public void onFrameBuffer(final IntBuffer buffer, final int width, final int height) {
        // An empty buffer or a zero size is ignored. Valid frames are handled on the main thread.
        if (buffer != null && width != 0 && height != 0) {
            postHandlerTask(() -> saveFrameBuffer(buffer, width, height), 0L);
        }
    }

    private void saveFrameBuffer(IntBuffer buffer, int width, int height) {
        Bitmap bitmap = createBitmapFromBuffer(buffer, width, height);
        if (bitmap == null || bitmap.isRecycled()) return;

        putCameraPreviewParams();

        // The captured frame is shown on the page, opened in the picture editor or the beauty
        // page, or displayed, depending on the page state.
        if (canShowFilterTip()) {
            sendCameraFlashMode(flashMode2, true);
            showCapturedBitmap(bitmap);
        } else if (hasPendingPicture()) {
            String path = FileCacheMgr.GetLinePath(getContext()) + ".jpg";
            ImageUtils.WriteJpg(bitmap, 100, path);
            openSinglePictureEdit(path);
        } else if (isAlbumMode) {
            String path = FileCacheMgr.GetLinePath(getContext()) + ".jpg";
            openBeautyPage(NetworkUtils.saveBitmap(getContext(), bitmap, path, 100, false), true);
        } else {
            showPicture(bitmap, true);
        }
    }

	protected static int requestCode = 50445;

	protected boolean filterInitialized;

	@Size(2)
	private int[] patchSize = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE};

	/**
	 * 将GL读出的像素转成Bitmap，并按镜像、画幅和角度处理
	 */
	@Nullable
	private Bitmap createBitmapFromBuffer(IntBuffer buf, int width, int height) {
		Bitmap bitmap = null;
		if (buf != null && width != 0 && height != 0) {
			System.gc();
			buf.rewind();
			Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			temp.copyPixelsFromBuffer(buf);

			Matrix matrix = new Matrix();
			// Mirrored lines and the back lens flip only the rows. The front lens flips both axes.
			if (isMirrored || cameraFacing != 1) {
				matrix.postScale(1f, -1f);
			} else {
				matrix.postScale(-1f, -1f);
			}

			int offsetY = 0;
			int cropHeight = height;
			if (aspectMode == 2) {
				// 1:1 keeps a square above the bottom offset. Example: height 1920, width 1080 and
				// offset 420 give a 1080-high crop starting at row 420.
				cropHeight = height - bottomOffset < width ? height - bottomOffset : width;
				int diff = (height - bottomOffset) - cropHeight;
				offsetY = diff < 0 ? 0 : diff;
			}

			if (lastPendingMode == -1) {
				int rotateXResId = captureRotation - 90;
				// Only 0, 180 and 270 rotate. 90 is left unrotated.
				if (captureRotation == 0 || captureRotation == 180 || captureRotation == 270) {
					matrix.postRotate(isMirrored || cameraFacing != 1 ||
							(captureRotation % 180 != 0) ? rotateXResId : (captureRotation + 90));
				}
			}
			bitmap = Bitmap.createBitmap(temp, 0, offsetY, width, cropHeight, matrix, true);
		}
		return bitmap;
	}

	/**
	 * Outside patch and music modes, and when the page is not video-only, it hides the bottom bar
	 * when no filter or beauty panel is open, or otherwise the head settings.
	 */
	private void handleBackPressed() {
		if (!isPatchMode() && !hasMusic) {
			if (!isVideoOnly) {
				if (!bottomController.isFilterPanelShown() && !bottomController.isBeautyPanelShown()) {
					cameraBottomHelper.setBottomVisible(false);
				} else {
					headController.setSettingVisible(false);
				}
			}
		}
	}

	private void clearFirstPatchFlag() {
		firstPatch = false;
		PatchPrefs.setValue(getContext(), "cameraIsFirstPatch", firstPatch);
		PatchPrefs.getInstance().Save(getContext());
		headController.hidePatchTip();
	}

	private boolean isBottomPanelShown() {
		return bottomController.isPanelShown();
	}

	/**
	 * 关闭底部Bar
	 *
	 * @return 是否关闭了Bar
	 */
	private boolean closeBottomPanel() {
		boolean shown = bottomController.isMorePanelShown();
		if (shown) {
			bottomController.setMorePanelVisible(false);
		}
		return shown;
	}

	/**
	 * Hides the first open panel in the order filter, beauty, shape, music and reports whether one
	 * closed. Controls are unlocked only after the filter or shape panel.
	 */
	private boolean hideOverlays() {
		boolean skinHidden = bottomController.hideFilterPanel();
		if (skinHidden || bottomController.hideBeautyPanel()) {
			if (skinHidden) updateControlsVisibility(false);
			return true;
		}
		skinHidden = bottomController.hideShapePanel();
		if (skinHidden || bottomController.hideMusicPanel()) {
			if (skinHidden) updateControlsVisibility(false);
			return true;
		}
		return false;
	}

	private boolean isBottomBusy() {
		return bottomController.isBeautyPanelShown() || bottomController.isFilterPanelShown();
	}

	/**
	 * Closes overlays first, then the extra bottom panel. Returns true when either closed.
	 */
	private boolean dismissTopLayer() {
		if (hideOverlays()) return true;
		return closeBottomPanel();
	}

	private boolean isHeadPanelShown() {
		// Closes the settings panel, or else the ratio panel, and reports whether one closed.
		if (headController.dismissSettingPanel()) return true;
		return headController.dismissRatioPanel();
	}

	private boolean dismissAnimatedPanel() {
		AnimatorListenerAdapter stopAnimatorListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				bottomController.setAnimating(false);
			}

			@Override
			public void onAnimationStart(Animator animation) {}
		};
		// Short-circuit: the first panel that hides stops the rest. The animated hides clear the
		// animating flag when their animation ends.
		return bottomController.hideFilterPanelAnimated(stopAnimatorListener) ||
		       bottomController.hideBeautyPanel() || bottomController.hideShapePanelAnimated(stopAnimatorListener)
		       || bottomController.hideMusicPanel();
	}

	private void enterPatchMode() {
		headController.dismissSettingPanel();
		// Step 0 starts the patch flow with its opening question.
		lastPendingMode = 0;
		showPatchView(lastPendingMode);
	}

	private PictureInfo buildPictureInfo(int type, byte[] data, @NonNull Point point) {
		PictureInfo info = new PictureInfo();
		info.type = type;
		info.data = data;
		info.width = point.x;
		info.height = point.y;
		info.rotation = getPictureRotate();
		info.flip = getPictureFlip();
		info.ratio = getPictureRatio();
		info.offsetY = getPictureOffsetY();
		info.screenRotation = getPictureScreenRotate();
		info.orientation = previewOffsetX;
		return info;
	}

	/**
	 * True for activity or PK data, special mode or theme mode.
	 */
	private boolean isSpecialPage() {
		return hasActivityData() || isSpecialMode || isThemeMode;
	}

	/** 是否带有活动或PK数据 */
	private boolean hasActivityData() {
		return activityData != null || articleBean != null;
	}

	private boolean canShowFilterTip() {
		// Returns isVideoOnly only when there is no activity data and the page is neither
		// preview-only nor in special mode.
		if (!hasActivityData() && !isPreviewOnly && !isSpecialMode) {
			return isVideoOnly;
		}
		return false;
	}

	/**
	 * 保存照片到相册，拍照模式下播放缩略图飞入相册按钮的动画
	 */
	private void saveAndAnimateThumbnail(Bitmap bitmap) {
		countdownValue = -1;
		if (pageMode != 1) {
			AlbumSaveUtils.saveBitmap(getContext(), bitmap, true, true, path -> notifyAlbumResult(path));
			faceDetected = false;
			exiting = false;
			return;
		}
		maskController.captureView.setImageBitmap(bitmap);
		AlbumSaveUtils.saveBitmap(getContext(), bitmap, true, true, path -> notifySaveResult(path));
		// Scale and offsets move the capture view's centre onto the thumbnail's centre. Example: a
		// 100-wide thumbnail and a 1000-wide capture view give 0.1.
		float scale = bottomController.albumThumb.getWidth() * 1.0F / maskController.captureView.getWidth();
		float toX = bottomController.albumThumb.getWidth() / 2.0F + bottomController.albumThumb.getLeft()
				- maskController.captureView.getWidth() / 2.0F;
		int[] location = new int[2];
		bottomController.albumThumb.getLocationInWindow(location);
		float toY = bottomController.albumThumb.getHeight() / 2.0F + location[1]
				- (maskController.captureView.getHeight() / 2.0F + maskController.captureView.getTop());
		Bitmap thumbBitmap = ImageTransformation.toRoundBitmap(MakeBmp.CreateFixBitmap(bitmap,
				bottomController.albumThumb.getWidth(), bottomController.albumThumb.getHeight(), 512, 0,
				Bitmap.Config.ARGB_8888), null, (int) (bottomController.albumThumb.getWidth() * 0.9F));
		AnimUtils.scaleTranslate(maskController.captureView, 450L, 1.0F, scale, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F, toX,
				0.0F, toY, 1.0F, 0.0F, true, new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The thumbnail is set only if the page is still in photo mode when the animation
				// ends.
				if (CameraPageV2.this.pageMode == 1 && thumbBitmap != null) {
					CameraPageV2.this.bottomController.albumThumb.setImageBitmap(thumbBitmap);
					AnimUtils.startShowAnim(CameraPageV2.this.bottomController.albumThumb);
				}
				CameraPageV2.this.maskController.captureView.setImageBitmap(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
		faceDetected = false;
		exiting = false;
	}

	private static void notifyAlbumResult(String path) {
		ThreadUtils.runOnUiThread(CameraPageV2::sendAlbumEvent);
	}

	private static void sendAlbumEvent() {
		EventCenter.sendEvent(56);
	}

	private static void notifySaveResult(String uri) {
		ThreadUtils.runOnUiThread(CameraPageV2::sendSaveEvent);
	}

	private static void sendSaveEvent() {
		EventCenter.sendEvent(56);
	}

	private void putCameraPreviewParams() {
		// Example: offset 1 gives 270 and offset 0 gives 0.
		putPageParam("camera_preview_orientation", (4 - previewOffsetX) * 90 % 360);
		putPageParam("camera_preview_top_mask_h", mPreviewState);
		putPageParam("camera_preview_bottom_mask_h", bottomMaskHeight);
	}

	private void resetCameraState() {
		toggleMusicPlayback();
	}

	private void openFilterPage() {
		if (pageListener == null) return;
		resetCameraState();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_res_type", ResType.FILTER);
		params.put("is_show_only_type", true);
		pageListener.openResourcePage(getContext(), params);
	}

	/**
	 * Opens the theme art page only when the theme id was stored by onThemeArtClick.
	 */
	private void openThemeArtPage() {
		if (pageListener == null) return;
		if (cachedParams != null && cachedParams.containsKey("key_theme_art_id")) {
			resetCameraState();
			pageListener.openThemeArtPage(getContext(), cachedParams);
		}
	}

	/**
	 * 结束录制：总时长不足2秒时提示，否则保存视频或进入视频预览
	 */
	private void startVideoRecord(boolean isFromBeauty) {
		if (recordState == 3) return;
		if (videoBeans == null) return;
		if (pageListener == null) return;

		exiting = true;
		long totalDuration = 0;
		for (int i = 0; i < videoBeans.size(); i++) {
			totalDuration = totalDuration + videoBeans.get(i).duration;
			FileUtils.scanFile(videoBeans.get(i).path);
		}

		// Special and theme modes need at least 2000 ms in total.
		if ((isSpecialMode || isThemeMode) && totalDuration < 2 * 1000) {
			exiting = false;
			ToastUtils.show(getContext(), getResources().getString(R.string.camera_video_limit_time_tip));
			return;
		}

		// These modes save the composed video here. Other modes open the video preview.
		if ((isSpecialMode && !(pageListener instanceof SpecialCameraSite)) || isThemeMode) {
			updateSubtitleBar(false);
			showSavingProgress();
			saveVideo();
		} else {
			postBeautyStats();
			finishVideoAfterDelay(isFromBeauty);
			exiting = false;
		}
	}

	/** OPPO 机型延迟后再进入视频预览 */
	private void finishVideoAfterDelay(boolean isFromBeauty) {
		// Devices whose brand contains the checked name open the preview after a delay: 200 ms
		// from the beauty flow and 500 ms otherwise. Other devices open it at once.
		if (!TextUtils.isEmpty(deviceBrand) && deviceBrand.contains("OPPO")) {
			int delay = isFromBeauty ? 200 : 500;
			postHandlerTask(this::finishVideoRecord, delay);
		} else {
			if (pageListener != null) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("key_video_bean", videoBeans);
				pageListener.openVideoPreview(getContext(), params);
			}
		}
	}

	private void finishVideoRecord() {
		if (pageListener != null) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("key_video_bean", videoBeans);
			pageListener.openVideoPreview(getContext(), params);
		}
	}

	/**
	 * Clears the shared parameters and opens the single-picture preview with the activity and PK
	 * data.
	 */
	private void openSinglePictureEdit(String path) {
		cachedParams.clear();
		HashMap<String, Object> params = new HashMap<>();
		if (activityData != null) {
			params.put("activity_data", activityData);
		}
		if (articleBean != null) {
			params.put("pk_data", articleBean);
		}

		params.put("key_from_preview_page", true);
		params.put("key_picture_list_from", "only_one_picture");
		params.put("key_current_show_picture_path", path);
		pageListener.openPicturePreview(getContext(), params);
	}

	/**
	 * Opens the beauty page with the picture and the mask layout. Values stored in cachedParams at
	 * capture time replace the current ones and are then cleared.
	 */
	private void navigateToBeautyPage(Object source, boolean isFastGL) {
		dataReady = true;
		// dataReady tells onClose to leave the status bar hidden, except when the page came from
		// source 1.
		if (getComeFrom() == 1) dataReady = false;

		int orientation = (4 - previewOffsetX) * 90 % 360;
		Object param = cachedParams.get("camera_preview_orientation");
		if (param instanceof Integer) orientation = (int) param;

		int topMaskHeight = mPreviewState;
		param = cachedParams.get("camera_preview_top_mask_h");
		if (param instanceof Integer) topMaskHeight = (int) param;

		int bottomMaskHeight = this.bottomMaskHeight;
		param = cachedParams.get("camera_preview_bottom_mask_h");
		if (param instanceof Integer) bottomMaskHeight = (int) param;

		cachedParams.clear();
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("camera_ratio", aspectMode);
		if (source instanceof Bitmap) {
			hashMap.put("final_beauty_bmp", source);
		} else if (source instanceof String) {
			hashMap.put("final_beauty_path", source);
		}

		hashMap.put("is_fast_gl", isFastGL);
		hashMap.put("orientation", orientation);
		hashMap.put("topMask", topMaskHeight);
		hashMap.put("bottomMask", bottomMaskHeight);
		hashMap.put("from_camera", true);
		pageListener.openBeautyPage(getContext(), hashMap);
	}

	private void openShareLink() {
		if (pageListener == null) return;
		onPause();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_show_url", AppInfo.getInstance(getContext()).getShowUrl());
		pageListener.openWebPage(getContext(), params);
	}

	private void openShapeThemePage() {
		if (pageListener == null) return;
		// faceDetectOn is cleared before onPause so that the status bar stays hidden.
		faceDetectOn = false;
		String entryName = getResources().getResourceEntryName(R.integer.构线图页);
		StatService.onPageStart(MyApplication.getInstance(), entryName);
		MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_选择构图线);
		MyBeautyStat.onEventByRes(R.string.拍照_拍照页_选择构图);
		onPause();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_theme_id", themeId);
		params.put("key_is_can_record_screen", canRecordScreen());
		params.put("key_is_can_add_custom", canAddCustom());
		pageListener.openLineThemePage(getContext(), params);
	}

	private void openTeachLinePage() {
		if (pageListener == null || teachLine == null) return;
		faceDetectOn = false;
		String entryName = getResources().getResourceEntryName(R.integer.构线图页);
		StatService.onPageStart(MyApplication.getInstance(), entryName);
		MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_选择构图线);
		MyBeautyStat.onEventByRes(R.string.拍照_拍照页_选择构图);
		onPause();
		HashMap<String, Object> params = new HashMap<>();
		params.put("key_theme_id", teachLine.getThemeId());
		params.put("key_is_can_record_screen", canRecordScreen());
		// The line's position in its theme opens the line page at that line.
		int position = LineDataManager.getPosition(teachLine.getThemeId(), teachLine.m_id);
		params.put("key_position", position);
		pageListener.openTeachLinePage(getContext(), params);
	}

	private boolean canRecordScreen() {
		return !isSpecialMode && !recordScreenDisabled;
	}

	/** 是否允许添加自定义构图线 */
	private boolean canAddCustom() {
		return getComeFrom() != 1;
	}

	private void openAlbumForVideo() {
		// The camera pauses before the listener check, so it is paused even when no page opens.
		faceDetectOn = false;
		onPause();
		if (pageListener == null) return;

		boolean isRecording = hasRecordedClips();
		if (isRecording) {
			MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_打开相册);
		} else {
			MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_打开相册);
		}

		HashMap<String, Object> params = new HashMap<>();
		VideoBean videoBean = new VideoBean();
		videoBean.leftDuration = videoRecorder.getLeftDuration();
		videoBean.video_ratio = videoRatio;
		videoBean.videoDuration = maxRecordSeconds;
		videoBean.videoSection = videoSection;
		videoBean.isFromCamera = true;
		params.put("key_camera_page_video_bean", videoBean);
		pageListener.openVideoAlbum(getContext(), params);
	}

	private void openAlbum() {
		// With a pending back only target 1 is recorded.
		if (backPending) {
			if (backTarget != 1) {
				backTarget = 1;
				updateBackTarget();
			}
			return;
		}
		StatService.onEvent(getContext(),
				String.valueOf(getResources().getInteger(R.integer.拍摄_相册)),
				getResources().getResourceEntryName(R.integer.拍摄_相册));
		MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_打开相册);

		HashMap<String, Object> map = new HashMap<>();
		if (activityData != null) {
			map.put("activity_data", activityData);
		}
		if (articleBean != null) {
			map.put("pk_data", articleBean);
		}
		pageListener.openAlbum(getContext(), map);
	}

	/** 摄像头支持时按给定坐标对焦 */
	private void updateCameraFocus(boolean faceOp, float curFocusX, float curFocusY,
								   float faceX, float faceY) {
		CameraHandler cameraHandler = getCameraHandler();
		if (cameraHandler == null || cameraHandler.getCamera() == null) return;
		// Focus applies when the focus point is positive and supported, or when the second point
		// is positive and metering is supported. Only the focus point is passed to setFocusArea.
		boolean valid = (curFocusX > 0 && curFocusY > 0 && cameraHandler.getCamera().isFocusAreaSupported())
				|| (faceX > 0 && faceY > 0 && cameraHandler.getCamera().isMeteringAreaSupported());
		if (valid) {
			cameraHandler.setFocusArea(curFocusX, curFocusY, -1.0F, -1.0F, getRenderHelper().previewInfo);
		}
	}

	/** 按补拍状态显示补拍浮层 */
	private void showPatchView(int patchPendingMode) {
		// Shows the popup for a patch step after calling exitCamera. Step 3 names the lens, steps
		// 2 and 5 show the captured bitmap, and steps 1 and 4 reset the error count and load the
		// current patch angles.
		exitCamera();
		CameraPathView view = CameraPathView.create(getContext(), patchPendingMode, getPatchClickListener());
		if (view != null) {
			if (patchPendingMode == 3) {
				TextView textView = (TextView) view.contentLayout.findViewById(R.id.tv_delete_tip);
				if (cameraFacing == 0) {
					textView.setText(getContext().getString(R.string.camera_patch_tip_front));
				} else {
					textView.setText(getContext().getString(R.string.camera_patch_tip_back));
				}
			}

			view.setClickable(true);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			FrameworkUtils.addPopupView(getContext(), view, lp);

			if (view.contentLayout != null) {
				AnimUtils.translate(view.contentLayout, 200L, 0.0F, 0.0F, 1.0F, 0.0F, false, null);
			}
		}

		switch (patchPendingMode) {
			case 2:
			case 5:
				if (view != null && view.previewImage != null) {
					view.previewImage.setImageBitmap(previewBitmap);
				}
				break;
			case 1:
			case 4:
				bottomController.patchTip.setVisibility(View.GONE);
				mErrorCount = 0;
				mPreviewPatchDegree = getPreviewPatchDegree();
				mPicturePatchDegree = getPicturePatchDegree();
				break;
		}
	}

	/**
	 * In music state it leaves the page. Otherwise it ends the patch flow and clears its bitmap.
	 */
	private void resetPatchView() {
		exitCamera();
		if (hasMusic) {
			exitCamera2();
		} else {
			previewBitmap = null;
			lastPendingMode = -1;
			cameraBottomHelper.setPatchVisible(false);
		}
	}

	/**
	 * Steps 1 and 4 are the preview steps, where the shutter and status bar behave differently.
	 */
	private boolean isPatchMode() {
		return lastPendingMode == 1 || lastPendingMode == 4;
	}
    protected static int currentFilterId = 50445;
    protected ImageView exposureImage;
    private float focusX;
    private float focusY;
    private float exposureX;
    private float exposureY;
    private AlphaTask alphaTask;
    protected boolean cameraOpened = false;
    protected boolean focusAdjusted = false;
    protected boolean patchFinished = false;
    private int patchRotation = 0;
    private boolean touchOnFocus = false;
    private boolean touchOnExposure = false;
    private boolean touchConsumed = false;
    protected int lastRecordMode = -1;

    private CameraPathView.PathViewListener getPatchClickListener() {
        if (mPatchClickListener == null) {
            mPatchClickListener = new CameraPathView.PathViewListener() {
                @Override
                public void onPatchViewClick(CameraPathView view, View clickedView,
                                             int step) {
                    // Step 0 either cancels or starts step 1.
                    if (step == 0) {
                        if (clickedView.getId() == R.id.tv_cancel_delete) {
                            resetPatchView();
                        } else if (clickedView.getId() == R.id.tv_confirm_delete) {
                            cameraBottomHelper.setPatchMode(true);
                            // 预览补丁  step = 1
                            lastPendingMode = 1;
                            showPatchView(lastPendingMode);

                        }
                    } else if (step == 1 || step == 4) {
                        if (clickedView.getId() == R.id.tv_patch_rotate) {
                            rotatePatch();
                        } else if (clickedView.getId() == R.id.tv_patch_ok) {
                            exitCamera();
                            bottomController.bottomLayout.setVisibility(View.VISIBLE);
                            patchFinished = true;
                            sendHandlerMessage(18, 0L);
                        }
                    } else if (step == 2 || step == 5) {
                        if (clickedView.getId() == R.id.tv_cancel_delete) {
                            if (view.patchView != null) {
                                // Each tap turns the image 90 degrees more.
                                patchRotation = (patchRotation + 90) % 360;
                                view.patchView.setRotation(patchRotation);
                            }
                        } else if (clickedView.getId() == R.id.tv_confirm_delete) {
                            if (step == 2) {
                                // The picture angle adds the taps to the saved angle. Example: two
                                // taps (180) with 90 saved give 270.
                                patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                                mPicturePatchDegree = patchRotation;
                                savePatchPrefs();
                                exitCamera();
                                // After step 2 the other lens is checked next.
                                switchCamera();

                                lastPendingMode = lastPendingMode + 1;
                                showPatchView(lastPendingMode);
                            } else {
                                patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                                mPicturePatchDegree = patchRotation;
                                savePatchPrefs();

                                lastPendingMode = lastPendingMode + 1;
                                showPatchView(lastPendingMode);
                            }
                        }
                    } else if (step == 3) {
                        if (clickedView.getId() == R.id.tv_cancel_delete) {
                            // 不重试
                            resetPatchView();
                        } else if (clickedView.getId() == R.id.tv_confirm_delete) {
                            // 重试
                            previewBitmap = null;
                            lastPendingMode = lastPendingMode + 1;
                            showPatchView(lastPendingMode);
                        }
                    } else if (step == 6) {
                        resetPatchView();
                    }
                }

            };
        }
        return mPatchClickListener;
    }

    /**
     * Saves both patch angles under the current lens's keys.
     */
    private void savePatchPrefs() {
        if (cameraFacing == 0) {
            PatchPrefs.setValue(getContext(), "previewPatch_0", mPreviewPatchDegree);
            PatchPrefs.setValue(getContext(), "picturePatch_0", mPicturePatchDegree);
        } else if (cameraFacing == 1) {
            PatchPrefs.setValue(getContext(), "previewPatch_1", mPreviewPatchDegree);
            PatchPrefs.setValue(getContext(), "picturePatch_1", mPicturePatchDegree);
        }

        PatchPrefs.getInstance().Save(getContext());
    }

    private void rotatePatch() {
        final CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            // The camera handler reports the new preview angle, which becomes the preview patch
            // angle.
            cameraHandler.rotatePreview(new ValueCallback<Integer>() {
                @Override
                public void onResult(Integer integer) {
                    mPreviewPatchDegree = integer;
                }
            });
        }
    }

    private void exitCamera() {
        FrameworkUtils.closeCamera(getContext());
    }

    private void resetTouchState() {
        touchOnFocus = false;
        touchOnExposure = false;
        touchConsumed = false;
    }

    /**
     * 屏幕 down up
     *
     * @param event
     */
    private void onPreviewTouch(MotionEvent event, float x, float y) {
        // Handles preview touches inside the frame band. Touches above or below it close panels,
        // and inside it the gesture detector runs first. A horizontal swipe switches filters and a
        // tap plays the focus animation.
        int topY = maskController.maskView.getTopMaskBottom();
        int bottomY = maskController.maskView.getBottomMaskTop();
        // The top edge is at least 132 scaled pixels, plus the status bar on notched screens.
        if (topY < DimenUtils.getSizeByHeight(132)) {
            topY = DimenUtils.getSizeByHeight(132);
            if (ShareData.m_HasNotch) {
                topY += ShareData.m_realStatusBarHeight;
            }
        }
        // A frame that fills the screen keeps its bottom 480 scaled pixels for controls.
        if (mViewHeight >= ShareData.m_screenRealHeight) {
            bottomY -= DimenUtils.getSizeByHeight(480);
        }
        if (y < topY || y > bottomY) {
            // Releasing outside the band but below the top bar closes overlays and panels.
            if (y > DimenUtils.getSizeByHeight(132)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        hideOverlays();
                        closeBottomPanel();
                        break;
                }
            }
            closeSecondaryPanel();
            resetTouchState();
            return;
        }

        if (gestureDetector == null) {
            initGestureDetector();
        }
        // Gestures the detector handles do not go through the tap and swipe path below.
        if (gestureDetector.onTouchEvent(event)) {
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            clearFirstPatchFlag();
            closeSecondaryPanel();
            boolean bShow = false;
            // A swipe must be more horizontal than vertical, longer than 30 scaled pixels, and not
            // start on the focus or exposure icon.
            if (!touchConsumed && Math.abs(mTouchDownX - x) > Math.abs(mTouchDownY - y) && Math.abs(mTouchDownX - x) > DimenUtils.getSizeByWidth(30) && !touchOnFocus && !touchOnExposure) {
                if (focusImage.getVisibility() == View.VISIBLE || exposureImage.getVisibility() == View.VISIBLE) {
                    focusImage.setVisibility(View.GONE);
                    exposureImage.setVisibility(View.GONE);
                }
                prepareSwipe();
                switchFilterBySwipe(x);
            } else if (!isBottomBusy()) {
                bShow = true;
            }
            if (bShow) {
                resetFocusState();
                playFocusAnimation();
                if (pageMode == 1) {
                    MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_点击镜头对焦);
                } else if (pageMode == 2) {
                    if (hasRecordedClips()) {
                        MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_点击镜头对焦);
                    } else {
                        MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击镜头对焦);
                    }
                }
            }
        }
    }

    /**
     * touchDown 无手势操作
     */
    private void onTouchDown(final float x, final float y) {
        touchOnFocus = false;
        touchOnExposure = false;
        touchConsumed = false;

        if (countdownTimer != null) {
            touchConsumed = true;
            stopCountdown();
        }
        if (headController.isPanelOpen()) {
            updateSubtitleBar(true);
            touchConsumed = true;
        }
        if (headController.isPopupOpen()) {
            touchConsumed = true;
        }
        if (closeBottomPanel()) {
            touchConsumed = false;
            return;
        }
        if (closeSecondaryPanel()) {
            touchConsumed = false;
            return;
        }
        if (isTeachLineVisible()) {
            touchConsumed = true;
            return;
        }
        if (touchConsumed) {
            return;
        }
        // A press while an icon is visible shows the icons again and marks which one was hit.
        if (focusImage.getVisibility() == View.VISIBLE || exposureImage.getVisibility() == View.VISIBLE) {
            if (focusImage.getAnimation() != null) {
                focusImage.getAnimation().setAnimationListener(null);
                focusImage.clearAnimation();
            }
            if (cameraFacing == 0) {
                focusImage.setVisibility(View.VISIBLE);
            } else {
                focusImage.setVisibility(View.GONE);
            }
            if (exposureImage.getAnimation() != null) {
                exposureImage.getAnimation().setAnimationListener(null);
                exposureImage.clearAnimation();
            }
            exposureImage.setVisibility(View.VISIBLE);

            if (ViewUtils.isTouchInView(exposureImage, x, y)) {
                touchOnFocus = false;
                touchOnExposure = true;
            } else if (ViewUtils.isTouchInView(focusImage, x, y) && focusImage.getVisibility() == View.VISIBLE) {
                touchOnFocus = true;
                touchOnExposure = false;
            }
        }
    }

    /**
     * touchMove 滑动了
     *
     * @param x0
     * @param y0
     */
    private void onTouchMove(float x0, float y0, float horizontal,
                             float vertical) {
        if ((touchOnFocus || touchOnExposure)) {
            focusAdjusted = true;
            if (uiHandler != null) {
                removeHandlerMessage(23);
                removeHandlerMessage(33);
            }
            // The front lens (1) moves only the exposure icon and hides focus.
            if (touchOnExposure) {
                if (cameraFacing == 1) {
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                    focusImage.setVisibility(View.GONE);
                } else {
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                }
            } else if (touchOnFocus) {
                if (cameraFacing == 1) {
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                    focusImage.setVisibility(View.GONE);
                } else if (cameraFacing == 0) {
                    focusImage.setVisibility(View.VISIBLE);
                    moveFocusView(x0, y0);
                }
            }

            if (uiHandler != null) {
                removeHandlerMessage(23);
                sendHandlerMessage(23, 300L);
            }
        } else if (Math.abs(vertical) > Math.abs(horizontal)) {
            applyVerticalDrag(vertical);
        }
    }

    /**
     * touchUp 单指松手
     */
    private void onTouchUp(float x0, float y0) {
        boolean result = hideOverlays();
        if (!touchConsumed && !result) {
            if (touchCaptureEnabled && pageMode != 2) {
                // Touch capture ignores taps within 25 scaled pixels of the side edges.
                if ((x0 > DimenUtils.getSizeByWidth(25))
                        && (x0 < ShareData.m_screenRealWidth - DimenUtils.getSizeByWidth(25))) {
                    // No capture while the camera is closed or already capturing.
                    if (!cameraOpened || isCapturing) {
                        return;
                    }
                    takePictureByTouch();
                }
            } else {
                focusAdjusted = true;
                if (uiHandler != null) {
                    removeHandlerMessage(23);
                    removeHandlerMessage(33);
                }
                // 曝光 和 对焦

                if (!touchOnFocus && !touchOnExposure) {
                    // 对焦
                    if (cameraFacing == 0) {
                        focusImage.setVisibility(View.VISIBLE);
                        moveFocusView(x0, y0);
                    } else {
                        focusImage.setVisibility(View.GONE);
                    }
                    // 曝光
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                }

                prepareFocusView();
                sendHandlerMessage(23, 250L);
            }
        }
        // Flags are reset after every tap, so the next press starts fresh.
        resetFocusState();
        playFocusAnimation();
        touchOnFocus = false;
        touchOnExposure = false;
        touchConsumed = false;
    }


    /**
     * After the first placement the icon glides over 150 ms from its old position. Example: left
     * 100 with a target left of 450 is at 275 halfway.
     */
    private void moveExposureView(final float x, final float y) {
        if (exposureX != 0.0f && !touchOnExposure && !touchOnFocus) {
            final int left = exposureImage.getLeft();
            final int top = exposureImage.getTop();
            AnimUtils.playValueAnimation(
                    150L,
                    0.0f,
                    1.0f,
                    new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = ((Float) animation.getAnimatedValue())
                                    .floatValue();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) exposureImage
                                    .getLayoutParams();
                            params.setMargins(
                                    (int) (left + (x - exposureImage.getWidth() / 2.0F - left)
                                            * percent),
                                    (int) (top + (y - exposureImage.getHeight() / 2.0F - top)
                                            * percent), -ShareData.m_screenRealWidth,
                                    -ShareData.m_screenRealHeight);
                            exposureImage.requestLayout();
                        }
                    });
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) exposureImage
                    .getLayoutParams();
            layoutParams.setMargins(
                    (int) (x - exposureImage.getWidth() / 2.0f),
                    (int) (y - exposureImage.getHeight() / 2.0f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            exposureImage.setLayoutParams(layoutParams);
        }

        exposureX = x;
        exposureY = y;
    }

    /**
     * Same movement as moveExposureView, for the focus icon.
     */
    private void moveFocusView(final float x, final float y) {
        if (focusX != 0.0f && !touchOnFocus && !touchOnExposure) {
            final int left = focusImage.getLeft();
            final int top = focusImage.getTop();
            AnimUtils.playValueAnimation(
                    150L,
                    0.0f,
                    1.0f,
                    new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = ((Float) animation.getAnimatedValue())
                                    .floatValue();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) focusImage
                                    .getLayoutParams();
                            params.setMargins(
                                    (int) (left + (x - focusImage.getWidth() / 2.0F - left)
                                            * percent),
                                    (int) (top + (y - focusImage.getHeight() / 2.0F - top)
                                            * percent), -ShareData.m_screenRealWidth,
                                    -ShareData.m_screenRealHeight);
                            focusImage.requestLayout();
                        }
                    });
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) focusImage
                    .getLayoutParams();
            layoutParams.setMargins(
                    (int) (x - focusImage.getWidth() / 2.0f),
                    (int) (y - focusImage.getHeight() / 2.0f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            focusImage.setLayoutParams(layoutParams);
        }

        focusX = x;
        focusY = y;
    }


    /**
     * Pops the visible icons from 1.1 to 1, then fades them out with 300 and 1000 ms timing and
     * hides them.
     */
    private void playFocusAnimation() {
        if (focusImage.getVisibility() == View.VISIBLE) {
            AnimUtils.scaleView(focusImage, 1.1f, 1.0f, 100L, false,
                    null);
        }
        if (exposureImage.getVisibility() == View.VISIBLE) {
            AnimUtils.scaleView(exposureImage, 1.1f, 1.0f, 100L, false,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (focusImage.getVisibility() == View.VISIBLE) {
                                AnimUtils.fadeView(focusImage, 300L,
                                        1000L, 1.0f, 0.0f,
                                        false, null);
                            }
                            AnimUtils
                                    .fadeView(exposureImage,
                                            300L,
                                            1000L,
                                            1.0f,
                                            0.0f,
                                            false,
                                            new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                    exposureImage
                                                            .setVisibility(View.GONE);
                                                    focusImage
                                                            .setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {

                                                }
                                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
        }
    }

    /**
     * Switches to the next or previous filter on a horizontal swipe, wrapping at the ends. It is
     * blocked while recording (state 5) and needs at least two items.
     */
    private void switchFilterBySwipe(float x) {
        if (recordState == 5)
            return;
        if (filterItems != null && filterItems.size() > 1) {
            if (filterAdapter == null) {
                filterAdapter = new FilterPager();
                filterAdapter.setItems(filterItems);
            }
            filterIndex = filterAdapter.indexOf(currentFilterId);
            // A rightward swipe goes back one filter and a leftward swipe goes forward.
            if ((mTouchDownX - x) < 0.0f) {
                filterIndex--;
            } else if ((mTouchDownX - x) > 0.0f) {
                filterIndex++;
            }
            // Example: 5 items at index 0 swiped right go to 4.
            int count = filterAdapter.getCount();
            if (filterIndex >= count) {
                filterIndex = 0;
            } else if (filterIndex < 0) {
                filterIndex = count - 1;
            }
            if (count == 0 || filterIndex >= count || filterIndex < 0)
                return;
            int filterResId = filterAdapter.getFilterId(filterIndex);
            FilterRes2 item = FilterHelper.findFilter(getContext(), filterItems,
                    filterResId);
            // Ids missing from the list come from the original filter for 0 or from the resource
            // manager.
            if (item == null) {
                if (filterResId == 0) {
                    item = FilterHelper.getOriginalFilter();
                } else {
                    item = ResManager.getInstance().getRes(getContext(),
                            filterResId);
                }
            }
            if (bottomController.filterController != null) {
                bottomController.filterController.selectFilter(filterResId, false);
                if (item != null) {
                    // The original or plain filter hides the alpha bar.
                    if ((item.getId() == 1000006 || item.getId() == 0)
                            && bottomController.filterController.isAlphaBarShown()) {
                        bottomController.filterController.setAlphaBarShown(false);
                    }
                    item.m_blur = bottomController.filterController.blurEnabled;
                    item.m_vignette = bottomController.filterController.vignetteEnabled;
                    bottomController.filterController.setAlphaValues(item.getAlpha(),
                            item.getDefAlpha());
                }
            } else if (item != null) {
                item.m_blur = blurEnabled;
                item.m_vignette = vignetteEnabled;
            }
            if (item != null) {
                setFilter(item, true);
                currentFilterId = filterResId;
            }
            MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_左右划切换滤镜);
        }
    }

    /**
     * Handler helpers that do nothing once onClose has set uiHandler to null.
     */
    private void removeHandlerMessage(int msg) {
        if (uiHandler != null) {
            uiHandler.removeMessages(msg);
        }
    }

    private void postHandlerTask(Runnable runnable, long delay) {
        if (uiHandler != null && runnable != null) {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    private void sendHandlerMessage(int msg, long delay) {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    private void sendDelayedMessage(int msg, int arg1, int arg2, Object obj, long delay) {
        if (uiHandler != null) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(msg, arg1, arg2, obj), delay);
        }
    }

    private void addRenderTask(RenderRunnable task) {
        if (renderView != null && task != null) {
            renderView.queueRunnable(task);
        }
    }

    /**
     * Saves non-null beauty data under the current shape id and puts the beauty task in its slot.
     * Without a render view nothing changes.
     */
    private void applyBeautyData(IBeautyDataImpl data) {
        if (renderView != null) {
            if (beautyTask == null) {
                beautyTask = new BeautyRenderTask();
            }
            if (data != null) {
                BeautyShapeManager.getInstance().saveBeautyData(BeautyShapeManager.getInstance().getCurrentShapeId(), data);
            }
            beautyTask.beautyData = data;
            renderView.putRenderTask(beautyTask.getRenderOrder(), beautyTask);
        }
    }

    /**
     * Stores the brightness alpha in the shared AlphaTask and puts it in slot 10.
     */
    private void applyAlpha(float alpha) {
        if (renderView != null) {
            if (alphaTask == null) {
                alphaTask = new AlphaTask();
            }
            alphaTask.alpha = alpha;
            renderView.putRenderTask(alphaTask.getRenderOrder(), alphaTask);
        }
    }

    private interface PictureCallback {
        @MainThread
        void onPictureFailed();

        @MainThread
        void onPictureTaken(Bitmap bitmap);
    }
	/**
	 * Main-thread messages: 17 status bar, 18 frame mode, 19 start panel, 20 filter list, 22 share
	 * link, 23 and 33 focus, 32 patch picture, 34 flash, 38 and 40 counters, 39 face focus.
	 */
	private class MainHandler extends Handler {
		/**
		 * The no-argument Handler binds to the looper of the thread that creates it, which is the
		 * page constructor's thread.
		 */
		public MainHandler() {}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case 17: {
					Window window = ShareData.getWindow(getContext());
					if (window != null && window.getDecorView().getSystemUiVisibility() != savedUiVisibility) {
						savedUiVisibility = -1;
						applyStatusBar(View.GONE);
					}
					break;
				}
				// Patch mode or paused pages use frame mode 0, and normal pages use 1.
				case 18:
					if (getCameraHandler() != null) {
						if (isPatchMode()) {
							getCameraHandler().setFrameMode(0);
						} else {
							if (isPaused) {
								getCameraHandler().setFrameMode(0);
							} else {
								getCameraHandler().setFrameMode(1);
							}
						}
					}
					break;
				case 19: {
					int index = cameraIndex;
					if (msg.obj instanceof Integer) {
						index = ((Integer) msg.obj).intValue();
					}
					msg.obj = null;
					// Values 1, 2 and 16 open beauty tabs and 4 opens music.
					if (index == 1 || index == 2 || index == 16) {
						if (controlListener != null) {
							controlListener.onIndexChanged(index);
						}
					} else if (index == 4) {
						if (controlListener != null) {
							controlListener.openMusicPage();
						}
					}
					break;
				}
				case 20:
					if (msg.obj instanceof ArrayList) {
						filterItems = (ArrayList<FilterAdapter.ItemInfo>) msg.obj;
						// Only loads started with arg1 1 pick and apply the current filter.
						if (msg.arg1 == 1) {
							currentFilter = loadFilterRes(filterId);
							if (currentFilter != null) {
								filterId = currentFilter.m_id;
							}
							applyFilterFlags();
							applyFilter();
						}
					}
					msg.obj = null;
					break;
				case 22:
					openShareLink();
					break;
				case 23:
					setCameraFocus(beautyLevel, currentZoomRatio, focusRight, focusBottom);
					break;
				// In music or patch states the encoded picture moves the patch flow to its next
				// step.
				case 32:
					if (hasMusic || lastPendingMode != -1) {
						isTakingPhoto = false;
						byte[] data = (byte[]) msg.obj;
						Bitmap bmp = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
						previewBitmap = bmp;
						lastPendingMode += 1;
						showPatchView(lastPendingMode);
						faceDetected = false;
					}
					break;
				case 33: {
					focusState = 0;
					// Integer division first. Example: width 1081 gives 540.
					float focusLeft = previewWidth / 2;
					float focusTop = previewHeight / 2;
					setCameraFocus(focusLeft, focusTop, -1, -1);
					break;
				}
				case 34:
					if (!flashOn) {
						setCameraFlashMode(true);
					} else {
						applyHandlerMessage(getCameraHandler(), "off");
					}
					break;
				case 38: {
					focusCount = 0;
					break;
				}
				case 39: {
					RectF rectF = (RectF) msg.obj;
					if (rectF != null) {
						if (focusState == 2) {
							updateCameraFocus(true, rectF.left, rectF.top, rectF.right, rectF.bottom);
						} else {
							updateCameraFocus(focusFlag, focusFlag ? rectF.left : -1, focusFlag ? rectF.top : -1, rectF.right, rectF.bottom);
						}
					}
					// focusState returns to 0 after 5 s through message 40.
					sendEmptyMessageDelayed(40, 5000);
					break;
				}
				case 40: {
					focusState = 0;
					break;
				}
				default:
					break;
			}
		}
	}
	private float[] touchPoints = null;
	private int teachLineIndex = -1;

	/**
	 * Puts new shape data into the one shape task and queues it. Without a render view it returns.
	 */
	private void setShapeData(ShapeData2 shapeData) {
        if (renderView == null) {
			return;
		}
		if (shapeTask == null) {
			shapeTask = new ShapeRenderTask();
		}
		shapeTask.shapeData = shapeData;
		renderView.queueRenderTask(shapeTask.getRenderOrder(), shapeTask);
	}

	private void setBeautyIntensity(@IntRange(from = 0, to = 100) int intensity) {
        if (renderView == null) {
			return;
		}
		if (intensityTask == null) {
			intensityTask = new IntensityRenderTask();
		}
		intensityTask.intensity = intensity;
		renderView.queueRenderTask(intensityTask.getRenderOrder(), intensityTask);
	}

	private void setFilter(FilterRes2 filterRes2) {
        if (renderView == null) {
			return;
		}
		if (filterTask == null) {
			filterTask = new FilterRenderTask();
		}
		filterTask.colorFilter = filterRes2;
		renderView.queueRenderTask(filterTask.getRenderOrder(), filterTask);
	}

	/**
	 * Appends a non-null clip and points the index at it.
	 */
	private void addVideoBean(VideoBean bean) {
		if (videoBeans == null) {
			videoBeans = new ArrayList<>();
		}
		if (bean != null) {
			videoBeans.add(bean);
			currentVideoIndex = videoBeans.size() - 1;
		}
	}

	private boolean isVideoRecording() {
		return true;
	}

	private void clearVideoList() {
		if (videoBeans != null) {
			videoBeans.clear();
		}
		currentVideoIndex = -1;
		autoAdvance = false;
		FileUtils.deleteDir(PathUtils.getVideoTempDir());
	}

	@Override
    public void onFaceDetected(ArrayList<IFace> faces, int orientation, int observation) {}

	@Override
	public void onShutter() {}

	private int getVideoIndexByList() {
		return videoBeans != null ? videoBeans.size() - 1 : -1;
	}
	/**
	 * Redraws the clip progress. Script mode gives each clip 1 over the section count, and other
	 * modes give clip time over total. Example: 2500 of 10 s gives 0.25. It then restores the
	 * remaining time and the full or normal state.
	 */
	private void refreshVideoProgress() {
		if (videoBeans.size() != 0 && currentVideoIndex >= 0) {
			ArrayList<Float> list = new ArrayList<>();
			VideoBean videoBean = null;
			int size = videoBeans.size();
			for (int i = 0; i < size; i++) {
				videoBean = videoBeans.get(i);
				float p = 0f;
				if (captureMode == 2) {
					p = (1 / (float)bottomController.videoProgressView.getSection());
				} else {
					p = videoBean.duration * 1.0f / (videoBean.videoDuration * 1000);
				}
				list.add(p);
			}
			bottomController.videoProgressView.setProgress(list);
			if (videoSection == 1) {
				bottomController.singleProgressView.setProgress(list);
			}
			// The recorder resumes from the time left after the current clip.
			videoRecorder.setLeftDuration(videoBeans.get(currentVideoIndex).leftDuration);
			updateSectionFull();
			if (autoAdvance) {
				setRecordingUi(true);
			} else {
				setRecordingMode(false);
			}
		} else if (musicRes != null) {
			updateMusicTiming();
		}
	}

	private boolean isTeachLineVisible() {
		return bottomController.teachLineView != null && bottomController.teachLineView.getVisibility() == View.VISIBLE;

	}
	/**
	 * 设置开启录制后Ui的变化
	 *
	 * @param isRecording
	 */
	private void setRecordingUi(boolean isRecording) {
		if (isRecording) {
			bottomController.setRecordingState(true);
			headController.setVisibility(View.GONE);
			bottomController.setAlbumVisible(false);
			bottomController.setFilterVisible(false);
			bottomController.setBeautyVisible(false);
			bottomController.setDeleteVisible(false);
			bottomController.setTabEnabled(false, 2);
			updateSubtitleBar(false);
		} else {
			bottomController.setRecordingState(false);
			headController.setVisibility(VISIBLE);
			bottomController.setAlbumVisible(true);
			bottomController.setFilterVisible(true);
			bottomController.setBeautyVisible(true);
			bottomController.setDeleteVisible(false);
			bottomController.setTabEnabled(true, 2);
		}
	}

	/**
	 * Builds the saving overlay once over the preview.
	 */
	private void showSavingProgress() {
		if (progressRemindView == null) {
			progressRemindView = new RectProgressRemindView(getContext());
			progressRemindView.setTexts(getContext().getString(com.elnenor.camera21.R.string.video_saving), getResources().getString(com.elnenor.camera21.R.string.video_donot_destory));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootLayout.addView(progressRemindView, params);
		}
	}

	private void hideSavingProgress() {
		if (progressRemindView != null) {
			rootLayout.removeView(progressRemindView);
			progressRemindView = null;
		}
	}

	/**
	 * Composes all clips into one file. The recorder, media player and render view are released
	 * first, and on success the clips are cleared and the path is handed to the layout.
	 */
	private void saveVideo() {
		releaseMediaPlayer();
		releaseRecorder();
		if (renderView != null) {
			renderView.stopPreview();
			renderView.release();
			renderView = null;
		}
		// The file name is the current time in milliseconds.
		final String savePath = PathUtils.getVideoPath(System.currentTimeMillis() + ".mp4");
		boolean currentSaveFlag = saveFlag;
		VideoComposer.compose(getContext(), videoBeans, savePath, null, new VideoSaveTask.SaveCallback() {
			@Override
			public void onProgress(float progress) {
				if (progressRemindView != null) {
					progressRemindView.setProgress(progress / 100f);
				}
			}

			@Override
			public void onFinish() {
				hideSavingProgress();
			}

			@Override
			public void onSuccess() {
				clearVideoList();
				selectedMusicId = 0;
				if (layoutMode != null) {
					HashMap<String, Object> params = new HashMap<>();
					params.put("video_save_path", savePath);
					layoutMode.onVideoSaved(getContext(), params);
				}
			}

			@Override
			public void onStart() {}
		});
	}
	private class DismissListener implements DialogInterface.OnDismissListener, AlbumDialog.ConfirmDialogListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// A dismissal marks the dialog as closed, so the status bar can be hidden again once.
			dialogDismissed = true;
			if (shouldSkipWindow()) {
				savedUiVisibility = -1;
				applyStatusBar(View.GONE);
			}
		}

		@Override
		public void onExitChoice(AlbumDialog dialog) {
			backPending = false;
			// Each confirm resets RecordManager, then runs the action that was held back for the
			// target.
			if (backTarget == 0) {
				RecordManager.reset(getContext());
				onBack();
			} else if (backTarget == 1) {
				RecordManager.reset(getContext());
				openAlbum();
			} else if (backTarget == 2) {
				RecordManager.reset(getContext());
				exitTeachLine();
			} else if (backTarget == 3) {
				RecordManager.reset(getContext());
				exitTeachLine();
				if (controlListener != null) {
					if (bottomController != null) {
						bottomController.setCurrentIndex(2);
					}
					controlListener.switchPage(2);
				}
			} else if (backTarget == 4) {
				RecordManager.reset(getContext());
				openFilterPage();
			} else if (backTarget == 5) {
				RecordManager.reset(getContext());
				openThemeArtPage();
			} else if (backTarget == 6) {
				MyBeautyStat.onClick(com.elnenor.camera21.R.string.视频拍摄中页_退出弹框_退出弹框_退出);
				RecordManager.reset(getContext());
				clearSegments();
				onBack();
			}
			// The target is cleared after either choice, so the next navigation asks again.
			backTarget = -1;
		}

		@Override
		public void onExitCancel(AlbumDialog dialog) {
			if (backTarget == 6) {
				MyBeautyStat.onClick(com.elnenor.camera21.R.string.视频拍摄中页_退出弹框_退出弹框_取消);
			}
			backTarget = -1;
		}
	}
}
