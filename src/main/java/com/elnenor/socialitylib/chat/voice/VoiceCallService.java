/*
 * Foreground service that holds a voice call and shows a draggable overlay view for it while the
 * call screens are closed. Bound clients drive it through the binder to join, mute, switch the
 * speaker, accept or decline. Engine events come in through voiceListener, which updates
 * statusText and forwards them to the registered uiCallback. Timer callbacks from VoiceCallManager
 * write the elapsed mm:ss into the overlay. onCreate gets an app id, then connect() starts the
 * engine and setupFloatingWindow() prepares windowManager and floatParams, which showFloatingView
 * needs. The notification params are built once and changed in place whenever the call target
 * changes.
 */
package com.elnenor.socialitylib.chat.voice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.res.ColorRes2;
import app.res.StringRes2;
import app.res.VoiceCall;
import app.res.VoiceCallCallback;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;

import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.bean.CallInfo;
import com.elnenor.socialitylib.chat.friendscall.FriendsCallActivity;
import com.elnenor.socialitylib.chat.matchcall.CallingActivity;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.chat.voice.listener.IndexListener;
import com.elnenor.socialitylib.chat.voice.listener.RequestCallback;
import com.elnenor.socialitylib.chat.voice.listener.ThrottledClickListener;
import com.elnenor.socialitylib.chat.voice.listener.VoiceControlListener;
import com.elnenor.socialitylib.notification.NotificationConfig;
import com.elnenor.socialitylib.notification.NotificationHelper;
import com.elnenor.socialitylib.ui.widget.FloatingCircleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class VoiceCallService extends AbsVoiceCallService implements VoiceControlListener, IndexListener
{
	private WindowManager windowManager;
	private WindowManager.LayoutParams floatParams;
	private FloatingCircleView floatingView;
	private CallInfo callInfo;
	private SimpleDateFormat timeFormat;
	/**
	 * Status line shown in the overlay; engine callbacks switch it between the default and the
	 * changed string.
	 */
	private String statusText;
	private int floatState;
	/**
	 * True from connect() until disconnect(); the binder's isActive() returns it.
	 */
	private boolean connected;
	/**
	 * Built once by createNotificationParams and then changed in place before each re-post.
	 */
	private AbsVoiceCallService.NotificationParams notificationParams;
	/**
	 * Set by a client through registerCallback; every forward checks for null because no client
	 * may have registered yet.
	 */
	private VoiceCallCallback uiCallback;
	
	/**
	 * Maps engine events onto the client callback; each forward is wrapped because the remote
	 * callback can throw RemoteException.
	 */
	private VoiceEngineManager.EngineListener voiceListener = new VoiceEngineManager.EngineListener()
	{
		@Override
		public void onError2(int elapsed)
		{
			try
			{
				if (uiCallback != null)
				{
					uiCallback.onStateChanged(elapsed);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onUserOffline2(int uid, int reason)
		{
			// When a peer goes offline, the status text is reset and the overlay is taken down
			// before the client is told.
			statusText = getString(StringRes2.callStatusDefault);
			removeFloatingView();
			try
			{
				if (uiCallback != null)
				{
					uiCallback.onRouteChanged(uid, reason);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onUserJoined2(int uid, int error)
		{
			// The new status is shown in the overlay at once if it is visible.
			statusText = getString(StringRes2.callStatusChanged);
			try
			{
				if (floatingView != null)
				{
					floatingView.setText(statusText);
				}
				if (uiCallback != null)
				{
					uiCallback.onError(uid, error);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onJoinChannelSuccess2(String statString, int uid, int time)
		{
			try
			{
				if (uiCallback != null)
				{
					uiCallback.onNotify(statString, uid, time);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onNetworkQuality2(int uid, int tx, int rx)
		{
			try
			{
				if (uiCallback != null)
				{
					uiCallback.onTimeUpdate(uid, tx, rx);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onLeaveChannel2()
		{
			statusText = getString(StringRes2.callStatusDefault);
			try
			{
				if (uiCallback != null)
				{
					uiCallback.onEnded();
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Entry points for bound clients; each one delegates to a private method of the service.
	 */
	private VoiceCall.Stub binder = new VoiceCall.Stub()
	{
		@Override
		public void hangUp() throws RemoteException
		{
			removeFloatingView();
		}
		
		@Override
		public void startCall(CallInfo info) throws RemoteException
		{
			showFloatingView(info);
		}
		
		@Override
		public void setMuted(boolean muted) throws RemoteException
		{
			VoiceCallService.this.setMuted(muted);
		}
		
		@Override
		public void accept() throws RemoteException
		{
			openCallScreen();
		}
		
		@Override
		public void decline() throws RemoteException
		{
			// Declining leaves the channel first, then takes down the overlay, which also clears
			// callInfo.
			endCall();
			removeFloatingView();
		}
		
		@Override
		public void setParties(String parties, String s) throws RemoteException
		{
			// Both values are required; if either is empty, no channel is joined and the
			// notification stays unchanged.
			if (TextUtils.isEmpty(parties) || TextUtils.isEmpty(s))
			{
				return;
			}
			VoiceCallService.this.startCall(parties, s);
			notificationParams.contentText = getString(StringRes2.notificationDefaultText);
			// Uses the stored callInfo; if it is null, updateNotificationTarget returns early and
			// only the text changes.
			updateNotificationTarget(callInfo);
			updateNotification(notificationParams);
		}
		
		@Override
		public void setSpeakerOn(boolean on) throws RemoteException
		{
			VoiceCallService.this.setSpeakerOn(on);
		}
		
		@Override
		public void registerCallback(VoiceCallCallback callback) throws RemoteException
		{
			uiCallback = callback;
		}
		
		@Override
		public boolean isActive() throws RemoteException
		{
			return connected;
		}
		
		@Override
		public void updateCall(CallInfo callInfo) throws RemoteException
		{
			updateFloatingAvatar(callInfo);
		}
	};
	
	/**
	 * Only detaches the listener and clears the flag; the channel is left separately by endCall().
	 */
	private void disconnect()
	{
		VoiceEngineManager.getInstance().removeListener(voiceListener);
		connected = false;
	}
	
	/**
	 * An isMatch of 1 opens the friends call screen and any other value opens the calling screen;
	 * the stored callInfo travels as the "callInfo" extra.
	 */
	private void openCallScreen()
	{
		Intent callScreenIntent;
		if (callInfo.getIsMatch() == 1)
		{
			callScreenIntent = new Intent(this, FriendsCallActivity.class);
			callScreenIntent.putExtra("ActivityId", ActivityRoutes.friendsCallActivityId);
		}
		else
		{
			callScreenIntent = new Intent(this, CallingActivity.class);
			callScreenIntent.putExtra("ActivityId", ActivityRoutes.callingActivityId);
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("callInfo", callInfo);
		callScreenIntent.putExtras(bundle);
		// An activity started from a service context needs a new task.
		callScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same
		// activity class and replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, callScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		try
		{
			pendingIntent.send();
		}
		catch (PendingIntent.CanceledException e)
		{
			e.printStackTrace();
		}
		floatState++;
		// Removing the overlay also clears callInfo, so timer updates stop once the call screen
		// opens.
		removeFloatingView();
	}
	
	/**
	 * Sets the overlay layout once: 79dp square, anchored bottom-end, 10dp in from the end edge
	 * and 102dp up from the bottom. Also registers this service for timer callbacks, which
	 * onDestroy removes.
	 */
	private void setupFloatingWindow()
	{
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// From O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
			// TYPE_PHONE.
			floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else
		{
			floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		floatParams.format = PixelFormat.RGBA_8888;
		floatParams.gravity = Gravity.BOTTOM | Gravity.END;
		// Not focusable and not touch-modal, so touches outside the overlay and key input go to
		// the window underneath.
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		floatParams.height = ViewUtils.dpToPx(this, 79f);
		floatParams.width = ViewUtils.dpToPx(this, 79f);
		floatParams.x = ViewUtils.dpToPx(this, 10f);
		floatParams.y = ViewUtils.dpToPx(this, 102f);
		VoiceCallManager.getInstance(this).addVoiceCallTimerListener(this);
		VoiceCallManager.getInstance(this).addMatchRadioCallTimerListener(this);
	}
	
	private void connect(String appId)
	{
		VoiceEngineManager.getInstance().initEngine(this, appId);
		VoiceEngineManager.getInstance().enableAudio();
		VoiceEngineManager.getInstance().addListener(voiceListener);
		connected = true;
	}
	
	private void startCall(String channelName, String token)
	{
		VoiceEngineManager.getInstance().joinChannel(channelName, token);
	}
	
	private void endCall()
	{
		VoiceEngineManager.getInstance().leaveChannel();
	}
	
	private void setMuted(boolean muted)
	{
		VoiceEngineManager.getInstance().muteLocalAudio(muted);
	}
	
	/**
	 * 移除浮窗
	 */
	private void removeFloatingView()
	{
		// Acts only when the overlay exists, is marked minimized and is still attached; callInfo
		// is cleared in every case.
		if (floatingView != null && VoiceCallManager.getInstance(this).isMinimized() && ViewCompat.isAttachedToWindow(floatingView))
		{
			// The cancel is posted to the main thread, so it may run after the view is removed
			// below; the update listener checks attachment before moving anything.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					if (animating && slideAnimator != null)
					{
						slideAnimator.cancel();
					}
				}
			});
			windowManager.removeView(floatingView);
			floatingView = null;
			VoiceCallManager.getInstance(this).setMinimized(false);
		}
		callInfo = null;
	}
	
	private void setSpeakerOn(boolean on)
	{
		VoiceEngineManager.getInstance().setSpeakerphoneEnabled(on);
	}
	
	/**
	 * True while slideAnimator runs; it blocks touch handling and any new slide until the
	 * animation ends or is cancelled.
	 */
	private boolean animating;
	ValueAnimator slideAnimator;
	
	@SuppressLint("ClickableViewAccessibility")
	private void showFloatingView(CallInfo callInfo)
	{
		// callInfo is stored even without overlay permission, so the notification and call screen
		// can still use it.
		this.callInfo = callInfo;
		// Below M, or without overlay permission, nothing is shown and the minimized flag is left
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))
		{
			floatingView = new FloatingCircleView(getApplicationContext());
			floatingView.setText(statusText);
			floatingView.setBorderColor(Color.WHITE);
			floatingView.setBorderWidth(ViewUtils.dpToPx(this, 8f));
			floatingView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			windowManager.addView(floatingView, floatParams);
			String icon = this.callInfo.getFriendUserIcon();
			// When isMatch and friendPublic are both 0, the avatar is loaded as a bitmap and run
			// through fakeGlass. In every other case, a non-empty icon is loaded straight into the
			// view.
			if (this.callInfo.getIsMatch() == 0)
			{
				if (this.callInfo.getFriendPublic() == 0)
				{
					Glide.with(this)
							.asBitmap()
							.load(icon).centerCrop()
							.into(new CustomTarget<Bitmap>()
							{
								@Override
								public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
								{
									// The native call gets a mutable ARGB_8888 copy, not the
									// bitmap Glide delivered.
									Bitmap copy = resource.copy(Bitmap.Config.ARGB_8888, true);
									copy = ImageProcessJni.fakeGlass(copy, 0x33000000);
									// The overlay may be removed before the image arrives.
									if (floatingView != null)
										floatingView.setImageBitmap(copy);
								}
								
								@Override
								public void onLoadCleared(@Nullable Drawable placeholder)
								{
									
								}
							});
				}
				else
				{
					if (!TextUtils.isEmpty(icon))
					{
						floatingView.setCircleBackgroundColorResource(ColorRes2.floatingAvatarBackground);
						Glide.with(this).load(icon).into(floatingView);
					}
				}
			}
			else
			{
				if (!TextUtils.isEmpty(icon))
				{
					floatingView.setCircleBackgroundColorResource(ColorRes2.floatingAvatarBackground);
					Glide.with(this).load(icon).into(floatingView);
				}
			}
			floatingView.setOnTouchListener(new DragTouchListener());
			// Only clicks the throttled listener accepts as valid open the call screen; rapid
			// clicks do nothing.
			floatingView.setOnClickListener(new ThrottledClickListener(1500L)
			{
				@Override
				protected void onValidClick()
				{
					openCallScreen();
				}
				
				@Override
				protected void onRapidClick()
				{
				
				}
			});
			// Both removeFloatingView and the timer callbacks check the minimized flag set here.
			VoiceCallManager.getInstance(this).setMinimized(true);
			floatState = 1;
		}
	}
	
	/**
	 * Moves the overlay with the finger; on release it slides the overlay to the side of the
	 * screen the finger ended on.
	 */
	private class DragTouchListener implements View.OnTouchListener
	{
		private int lastRawX;
		private int lastRawY;
		private int screenWidth = ViewUtils.getScreenWidth();
		private int leftMargin = 50;
		private int rightMargin = 50;
		private int downRawX;
		private int downRawY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Touches are ignored while the slide animation runs.
			if (animating)
			{
				return false;
			}
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					lastRawX = (int) event.getRawX();
					lastRawY = (int) event.getRawY();
					downRawX = (int) event.getRawX();
					downRawY = (int) event.getRawY();
					// Returning false on DOWN lets the view's own handling track the press, so a
					// later click can fire.
					return false;
				case MotionEvent.ACTION_MOVE:
					int rawX = (int) event.getRawX();
					int rawY = (int) event.getRawY();
					int dx = rawX - lastRawX;
					int dy = rawY - lastRawY;
					lastRawX = rawX;
					lastRawY = rawY;
					// With end/bottom gravity, x and y count inward from those edges, so moving
					// the finger right or down makes them smaller.
					floatParams.x -= dx;
					floatParams.y -= dy;
					windowManager.updateViewLayout(v, floatParams);
					return true;
				case MotionEvent.ACTION_UP:
					int finalX = (int) event.getRawX();
					int finalY = (int) event.getRawY();
					int dragDistanceX = Math.abs(finalX - downRawX);
					int dragDistanceY = Math.abs(finalY - downRawY);
					// Moving 20 px or more on either axis counts as a drag; returning true on UP
					// then consumes the event, so no click fires.
					if (dragDistanceX >= 20 || dragDistanceY >= 20)
					{
						wasDragged = true;
					}
					else
					{
						wasDragged = false;
					}
					// Example: on a 1080 px screen with a 237 px view, releasing at rawX 400
					// slides x to 1080 - 50 - 237 = 793, leaving the view's left edge 50 px from
					// the left side.
					if (finalX < screenWidth / 2)
					{
						animateToEdge(v, floatParams.x, screenWidth - leftMargin - v.getWidth());
					}
					else
					{
						animateToEdge(v, floatParams.x, rightMargin);
					}
					return wasDragged;
				default:
					// Other actions, such as cancel, return the result of the last UP.
					return wasDragged;
			}
		}
	}
	
	/**
	 * Written on each UP and read back as the touch result for that UP and later actions.
	 */
	private boolean wasDragged;
	
	private void animateToEdge(final View target, int startX, int endX)
	{
		// 简单的缓动动画
		if (animating)
		{
			return;
		}
		// Animates floatParams.x from its current value to endX with the default duration and
		// interpolator; each frame re-lays out the view only while it is still attached.
		slideAnimator = ValueAnimator.ofInt(startX, endX);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				try
				{
					if (windowManager != null && floatParams != null)
					{
						if (target != null && ViewCompat.isAttachedToWindow(target))
						{
							floatParams.x = (int) animation.getAnimatedValue();
							windowManager.updateViewLayout(target, floatParams);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		slideAnimator.addListener(new AnimatorListenerAdapter()
		{
			// Both cancel and end clear the flag and the animator, so a later release can start a
			// new slide.
			@Override
			public void onAnimationCancel(Animator animation)
			{
				animating = false;
				slideAnimator = null;
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				animating = false;
				slideAnimator = null;
			}
			
			@Override
			public void onAnimationStart(Animator animation)
			{
				animating = true;
			}
		});
		slideAnimator.start();
	}
	
	/**
	 * 更新头像
	 */
	private void updateFloatingAvatar(CallInfo callInfo)
	{
		// Uses the same avatar branches as showFloatingView, but does nothing unless an overlay is
		// already shown, and it does not set the background colour.
		this.callInfo = callInfo;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this) && floatingView != null)
		{
			String icon = this.callInfo.getFriendUserIcon();
			if (this.callInfo.getIsMatch() == 0)
			{
				if (this.callInfo.getFriendPublic() == 0)
				{
					Glide.with(this)
							.asBitmap()
							.load(icon)
							.centerCrop()
							.into(new CustomTarget<Bitmap>()
							{
								@Override
								public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
								{
									Bitmap copy = resource.copy(Bitmap.Config.ARGB_8888, true);
									copy = ImageProcessJni.fakeGlass(copy, 0x33000000);
									floatingView.setImageBitmap(copy);
								}
								
								@Override
								public void onLoadCleared(@Nullable Drawable placeholder)
								{
									
								}
							});
				}
				else
				{
					if (!TextUtils.isEmpty(icon))
					{
						Glide.with(this).load(icon).into(floatingView);
					}
				}
			}
			// icon非空更换
			else
			{
				if (!TextUtils.isEmpty(icon))
				{
					Glide.with(this).load(icon).into(floatingView);
				}
			}
		}
	}
	
	/**
	 * 更新Notification中的目标信息
	 */
	private void updateNotificationTarget(CallInfo callInfo)
	{
		// Only fills notificationParams: it sets the content intent for the matching call screen,
		// the friend's nickname as title and the current time. The caller posts it with
		// updateNotification.
		if (notificationParams == null || callInfo == null)
		{
			return;
		}
		Intent callScreenIntent;
		if (callInfo.getIsMatch() == 1)
		{
			callScreenIntent = new Intent(this, FriendsCallActivity.class);
			callScreenIntent.putExtra("ActivityId", ActivityRoutes.friendsCallActivityId);
		}
		else
		{
			callScreenIntent = new Intent(this, CallingActivity.class);
			callScreenIntent.putExtra("ActivityId", ActivityRoutes.callingActivityId);
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("callInfo", this.callInfo);
		callScreenIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, callScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationParams.contentTitle = callInfo.getFriendNickName();
		notificationParams.whenTime = System.currentTimeMillis();
		notificationParams.contentIntent = contentIntent;
	}
	
	@Override
	public void onStateChanged(int time)
	{
		// Applies only to isMatch 1 calls while minimized. For example, 125000 ms shows the
		// status, a line break and "02:05".
		if (VoiceCallManager.getInstance(this).isMinimized() && callInfo != null && callInfo.getIsMatch() == 1)
		{
			if (floatingView != null)
				floatingView.setText(statusText + "\n" + timeFormat.format(time));
		}
	}
	
	@Override
	public void onIndexSelected(int index)
	{
		// Applies only to isMatch 0 calls; when both sides are public, only the status is shown
		// without a time.
		if (VoiceCallManager.getInstance(this).isMinimized() && callInfo != null && callInfo.getIsMatch() == 0)
		{
			if (floatingView != null)
			{
				if (callInfo.isBothPublic())
				{
					floatingView.setText(statusText);
				}
				else
				{
					floatingView.setText(statusText + "\n" + timeFormat.format(index));
				}
			}
		}
	}
	
	@Override
	public void onSpeakerphoneChanged(boolean disabled)
	{
		floatState = 0;
	}
	
	@Override
	public void onVolumeChanged(int volume)
	{
	
	}
	
	@Override
	public void onMuteChanged(boolean isMuted)
	{
	
	}
	
	@Override
	public void onIndexChanged(int index)
	{
		// Clearing callInfo stops both timer callbacks from updating the overlay text.
		callInfo = null;
		floatState = 0;
	}
	
	@Override
	public void onTimeChanged(int time)
	{
	
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		if (intent != null)
		{
			if (intent.getExtras() != null)
			{
				// The extra replaces the stored callInfo only when it really is a CallInfo; the
				// notification is refreshed either way.
				Parcelable parcelable = intent.getExtras().getParcelable("callInfo");
				if (parcelable instanceof CallInfo)
				{
					callInfo = intent.getExtras().getParcelable("callInfo");
				}
			}
			updateNotificationTarget(callInfo);
			// notificationParams is non-null here because super.onCreate built it through
			// createNotificationParams.
			notificationParams.contentText = getString(StringRes2.notificationBindText);
			updateNotification(notificationParams);
		}
		return binder;
	}
	
	@Override
	public void onCreate()
	{
		// The base onCreate builds the notification params and starts the foreground state before
		// anything below runs.
		super.onCreate();
		statusText = getString(StringRes2.callStatusDefault);
		timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
		// UTC keeps an elapsed millisecond count from shifting by the device offset; 75000 formats
		// as "01:15".
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String appId = UserPrefs.getVoiceAppId(this);
		// With no stored id, connecting and overlay setup wait for the request. If it fails,
		// neither runs, so connected stays false and windowManager and floatParams stay null.
		if (TextUtils.isEmpty(appId))
		{
			VoiceCallManager.getInstance(VoiceCallService.this).requestVoiceAppId(new RequestCallback()
			{
				@Override
				public void onSuccess(String appId)
				{
					connect(appId);
					setupFloatingWindow();
				}
				
				@Override
				public void onFailure()
				{
				
				}
			});
		}
		else
		{
			connect(appId);
			setupFloatingWindow();
		}
	}
	
	@Override
	protected @NonNull
	NotificationParams createNotificationParams()
	{
		// Cached so the base onCreate and every later update change one object; id 272 ties
		// startForeground to every notify.
		if (notificationParams == null)
		{
			notificationParams = new NotificationParams();
			notificationParams.notificationId = 272;
			notificationParams.channelId = "voiceCallChannel";
			notificationParams.channelName = "语音聊天";
			NotificationConfig config = NotificationHelper.config;
			notificationParams.smallIcon = config.largeIconRes;
			notificationParams.contentTitle = getString(config.titleRes);
			notificationParams.contentText = getString(StringRes2.notificationDefaultText);
			notificationParams.whenTime = System.currentTimeMillis();
			// With no content intent, tapping the notification does nothing until
			// updateNotificationTarget sets one.
			notificationParams.contentIntent = null;
		}
		return notificationParams;
	}
	
	@Override
	public void onDestroy()
	{
		// The base class stops the foreground state first; then the listener is detached, the
		// overlay removed and the timer listeners unregistered.
		super.onDestroy();
		disconnect();
		removeFloatingView();
		VoiceCallManager.getInstance(this).removeVoiceCallTimerListener(this);
		VoiceCallManager.getInstance(this).removeMatchRadioCallTimerListener(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Leaves the channel when clients unbind; the base result is returned unchanged.
		endCall();
		return super.onUnbind(intent);
	}
}
