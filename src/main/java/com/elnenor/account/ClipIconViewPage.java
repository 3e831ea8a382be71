/*
 * Lets the user crop a picture, writes the crop as a 150x150 PNG temp file, uploads it, and then
 * sends the returned picture URL to the user-info update endpoint. Control runs from onEnter into
 * setImg, then from the ok button through saveClippedIcon and uploadHeadIcon into requestCallback.
 * On "upload_head_icon" success the callback calls updateUserIcon, and on "reset_user_icon"
 * success it stores the icon and calls site.onClipFinish. The uploading flag and progressDialog
 * are shared by these steps: they block cancel and a second save while a request is out, and
 * either failure clears them.
 */
package com.elnenor.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.ids.touch.ScaleViewBase;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.TempFileCache;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.account.been.UploadPicBeen;
import com.elnenor.account.customview.HeadIconClipView;
import com.elnenor.account.sites.ClipIconViewSite;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.account.util.ValidationUtils;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera.CameraEntry;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.NetworkUtils;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * 头像裁剪页面
 */

public class ClipIconViewPage extends SlideClosePage {

	private Context context;
	private ClipIconViewSite site;

	private ImageView downButton;
	private ImageView okButton;
	private HeadIconClipView clipView;
	private View container;

	private ProgressDialog progressDialog;
	/**
	 * Set true only in uploadHeadIcon and cleared by failure or by success of the user-info
	 * update; while true, cancel is ignored and save only shows a wait toast.
	 */
	private boolean uploading;
	/**
	 * Read from settings when the upload starts and reused by updateUserIcon for the second
	 * request.
	 */
	private String userId;
	private String accessToken;
	private String clipFilePath;
	private String clippedFilePath;
	/**
	 * Holds the URL from the upload response until the user-info update succeeds, when it is saved
	 * to settings.
	 */
	private String uploadedIconUrl;

	public ClipIconViewPage(Context context, BaseSite site) {
		super(context, site);
		this.context = context;
		this.site = (ClipIconViewSite) site;
		// Inflated with attachToRoot true, so this page is the layout root and initViews can
		// search it directly.
		LayoutInflater.from(context).inflate(R.layout.page_clip_head_icon, this, true);
		initViews(this);
		initBackground();
	}

	/**
	 * 取消裁剪（上传中不响应）
	 */
	private void onCancel() {
		// The down button, the back key and a slide-close all arrive here.
		if (uploading) return;
		site.onClipCancel(getContext(), null);
	}

	/**
	 * 保存裁剪好的头像
	 */
	private void saveClippedIcon() {
		if (!NetworkUtils.CacheChecker.isConnected(context)) {
			AccountHelper.showNetworkError(context);
			return;
		}
		if (uploading) {
			ToastUtils.showToast(context, context.getString(R.string.inUploadingWait));
		} else if (NetworkUtils.CacheChecker.isConnected(context)) { //--- 网络连通
			Bitmap clippedBitmap = clipView.getClipBmp();
			// The file name is fixed under the activity temp path, so each save replaces the
			// previous file; it is deleted first.
			File file = new File(TempFileCache.obtainActivityPath(getContext()) + "_head_icon.img");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// The crop is scaled to 150x150 ARGB_8888 before compressing, so the uploaded icon
				// has the same size whatever area was clipped.
				BitmapUtils.scaleBitmap(clippedBitmap, 150, 150, -1, 0, Bitmap.Config.ARGB_8888)
						.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// uploadHeadIcon reads this path to build the multipart body.
			clippedFilePath = file.getAbsolutePath();
			// 上传头像
			uploadHeadIcon();
		} else {
			ToastUtils.showToast(context, context.getString(R.string.networkDisconnected));
		}
	}

	/**
	 * 保存用户头像信息
	 */
	private void updateUserIcon(String iconUrl) {
		// If any of the three values is empty, no request is sent.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(iconUrl)) {
			Map<String, Object> params = new HashMap<>();
			// The stored user id is a string but is sent as a long.
			params.put("userId", Long.parseLong(userId));
			params.put("accessToken", accessToken);
			params.put("userIcon", iconUrl);
			String encryptParams = RequestParam.updateUserInfoParam(params);
			// The tag "reset_user_icon" is how requestCallback tells this response from the upload
			// response.
			HttpRequest.getInstance().postRequest(LoginConstant.UPDATE_USER_INFO_URL, encryptParams, requestCallback, "reset_user_icon");
		}
	}

	/**
	 * 上传用户头像
	 */
	private void uploadHeadIcon() {
		userId = SettingStorage.getSettingsCompat(getContext()).getUserId(true);
		accessToken = SettingStorage.getSettingsCompat(getContext()).getAccessToken(true);
		// With no stored user id or token, nothing is uploaded and no dialog is shown.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
			long id = Long.parseLong(userId);
			uploading = true;
			// The dialog cannot be dismissed by the user; only requestCallback closes it, on
			// failure or after the user-info update succeeds.
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(context.getString(R.string.inUploading));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			MultipartBody multipartBody = RequestParam.uploadPicParam(id, accessToken, new File(clippedFilePath));
			HttpRequest.getInstance().uploadPic(LoginConstant.UPLOAD_PIC_LIMIT_ONE, multipartBody, requestCallback, "upload_head_icon");
		}
	}

	private void loadBackground() {
		Bitmap bitmap = AccountHelper.getGlassBackground(context);
		if (bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			container.setBackground(drawable);
		}
	}
	private void initBackground() {
		loadBackground();
	}

	private void initViews(View root) {
		// One listener serves both buttons and dispatches on the view id.
		ScaleViewBase l = new ScaleViewBase() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_down:
						// 取消裁剪
						onCancel();
						break;
					case R.id.iv_ok:
						// 保存裁剪好的头像
						saveClippedIcon();
						break;
				}
			}
		};

		downButton = root.findViewById(R.id.iv_down);
		downButton.setOnTouchListener(l);
		okButton = root.findViewById(R.id.iv_ok);
		okButton.setOnTouchListener(l);
		clipView = root.findViewById(R.id.clip_view);
		// The container id comes from a different package's R class than the other views.
		container = root.findViewById(com.github.jdsjlzx.R.id.container);
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		// The glass background is set only from the constructor through initBackground.
		container.setBackground(null);
	}

	@Override
	public void onEnter(HashMap<String, Object> params) {
		if (params != null) {
			// With null params or no "clip_view_file_path" key, no image is given to the clip
			// view.
			if (params.containsKey("clip_view_file_path")) {
				// 设置图片
				clipFilePath = (String) params.get("clip_view_file_path");
				setImg(clipFilePath);
			}
		}
	}

	@Override
	public void onBack() {
		onCancel();
	}

	@Override
	protected void onSlideClosed() {
		onCancel();
	}

	//--------------- 设置图片 ---------------
	protected void setImg(String path) {
		CameraEntry ext = NetworkUtils.getImageInfo(path);
		// The image is decoded with its recorded rotation, then transformBitmap fits it to the
		// screen width and height. The decoded source is recycled afterwards, and only a non-null
		// result reaches the clip view.
		Bitmap bmp = Utils.DecodeImage(getContext(), ext.path, ext.rotation, -1, -1, -1);
		Bitmap scaleBmp = BitmapScaler.transformBitmap(bmp, ext.rotation, ext.flip,
				-1, DisplayUtils.screenWidth, DisplayUtils.screenHeight, Bitmap.Config.ARGB_8888);
		if (bmp != null) {
			bmp.recycle();
		}
		if (scaleBmp != null) {
			clipView.setImage(scaleBmp);
		}
	}

	/**
	 * 服务器接口异步回调
	 */
	private CallbackListener requestCallback = new CallbackListener() {
		@Override
		public void success(JSONObject result, String tag) {
			// A successful upload starts the second request; the dialog stays up until that one
			// finishes.
			if (tag.equals("upload_head_icon")) {
				// 上传头像成功，更新用户头像信息
				UploadPicBeen uploadPic = ValidationUtils.parseJson(result.toJSONString(), UploadPicBeen.class);
				String iconUrl = uploadPic.getPicUrl();
				if (!TextUtils.isEmpty(iconUrl)) {
					uploadedIconUrl = iconUrl;
					updateUserIcon(iconUrl);
				} else {
					// An empty picture URL is routed through failure with -50099, which shows the
					// uploadFail toast for this tag.
					failure(-50099, null, tag);
				}

			} else if (tag.equals("reset_user_icon")) {
				// Only reached after both requests have succeeded, so the busy state is cleared
				// here.
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
				uploading = false;
				// Settings are updated and saved before the site is told the clip finished.
				if (!TextUtils.isEmpty(uploadedIconUrl)) {
					// 更新头像信息
					SettingStorage.getSettingsCompat(getContext()).setUserIcon(uploadedIconUrl);
					SettingStorage.getInstance().save(context);
					ToastUtils.showToast(context, context.getString(R.string.uploadSuccess));
					// 通知上传完成
					site.onClipFinish(getContext(), null);
				}
			}
		}

		@Override
		public void failure(int status, String msg, String tag) {
			// State is reset before the status is handled, so the user can retry after either
			// request fails.
			uploading = false;
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
			if (tag.equals("upload_head_icon")) {
				// Status -2 reports a network error. 55952 to 55954 log the user out with a
				// prompt. Listed codes show fixed strings, and any other status shows the message
				// passed in.
				switch (status) {
					case -2:
						// 网络错误
						AccountHelper.notifyNetworkError(context);
						break;
					case -50099:
						ToastUtils.showToast(context, context.getString(R.string.uploadFail));
						break;
					case 55020:
						ToastUtils.showToast(context, context.getString(R.string.pleaseUploadHeadIcon));
						break;
					case 55035:
						ToastUtils.showToast(context, context.getString(R.string.uploadFail));
						break;
					case 55952:
					case 55953:
					case 55954:
						AccountHelper.logoutWithPrompt();
						break;
					case 55951:
						ToastUtils.showToast(context, context.getString(R.string.lackTokenMsg));
						break;
					default:
						ToastUtils.showToast(context, msg);
						break;
				}

			} else if (tag.equals("reset_user_icon")) {
				// Same handling for the user-info update, with its own set of status codes; 55952
				// to 55954 again log the user out.
				switch (status) {
					case -2:
						// 网络错误
						AccountHelper.notifyNetworkError(context);
						break;
					case 50205:
						ToastUtils.showToast(context, context.getString(R.string.userNotExist));
						break;
					case 50201:
						ToastUtils.showToast(context, context.getString(R.string.noMsgBeUpdated));
						break;
					case 50202:
					case 50203:
						ToastUtils.showToast(context, context.getString(R.string.updateFail));
						break;
					case 55952:
					case 55953:
					case 55954:
						AccountHelper.logoutWithPrompt();
						break;
					default:
						ToastUtils.showToast(context, msg);
						break;
				}
			}
		}
	};
}
