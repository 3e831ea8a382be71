/*
 * Builds and sends shares to Weibo, QQ, WeChat, Twitter, a file target and a blog poster, and
 * turns each SDK's own status codes into one Result code for a ShareListener. The share and bind
 * methods create each SDK wrapper on first use, keep it in a field and reuse it. Each call
 * replaces that wrapper's callback with a new one, so only the latest request gets answers. The
 * host Activity must forward its onActivityResult here so the Weibo, QQ and Renren wrappers see
 * their results. release() drops every wrapper. applyConfig copies the keys into the static
 * BlogConstants that the wrappers and bindWeibo read.
 */
package app.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.ids.strings.ShareStrings;

import cn.garmevio.blogcore.BlogConstants;
import cn.garmevio.blogcore.ShareUtils;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.shareActivity.SinaRequestActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 分享辅助类
 */
public class ShareHelper {
	/**
	 * Host context given at construction. The Weibo branches cast it to Activity to start
	 * SinaRequestActivity for a result, so those branches need an Activity. Dialogs are shown on
	 * it only while isContextInvalid says it is usable.
	 */
	private Context context;
	/**
	 * Bound to the main looper, so the video upload thread can post listener calls and the dialog
	 * dismissal back to the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ShareHelper(Context context) {
		this.context = context;
	}

	/**
	 * A null activity counts as dead. On API 17 and above a destroyed activity also counts as
	 * dead, because isDestroyed exists only from that level. Below 17 only isFinishing is checked.
	 */
	public static boolean isActivityDead(Activity activity) {
		boolean ret;
		if (Build.VERSION.SDK_INT >= 17) {
			ret = activity == null || activity.isDestroyed() || activity.isFinishing();
		} else {
			ret = activity == null || activity.isFinishing();
		}
		return ret;
	}

	/**
	 * Only null, or an Activity that isActivityDead rejects, is invalid. Any other non-null
	 * Context, such as an application context, always passes.
	 */
	public static boolean isContextInvalid(Context context) {
		boolean ret = false;
		if (context == null) {
			ret = true;
		} else if (context instanceof Activity) {
			ret = isActivityDead((Activity) context);
		}
		return ret;
	}

	/**
	 * The null and isShowing check runs on the calling thread, which may be the upload thread. The
	 * dismiss and the clearing of the field are posted to the main thread, because the dialog
	 * belongs to that thread.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
		}
	}

	/**
	 * Returns the byte length read from a FileChannel. It returns 0 for an empty path, a missing
	 * path, a directory, or any exception while opening or sizing. Only the channel is closed in
	 * finally.
	 */
	public static long getFileSize(String path) {
		long ret = 0;
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			FileChannel fc = null;
			try {
				if (f.exists() && f.isFile()) {
					@SuppressWarnings("resource") FileInputStream fis = new FileInputStream(f);
					fc = fis.getChannel();
					ret = fc.size();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (fc != null) {
					try {
						fc.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Spinner for the video upload. It is set in the VideoData branch of shareSimple and set back
	 * to null by dismissProgress once dismissed.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 如果图片大小超过限制，则压缩，返回图片路径
	 * @param srcImagePath 原图路径
	 * @param destImagePath 可以指定另外路径，为空则在原图名后加_temp
	 * @param maxKb 大小限制（KB）
	 * @return 图片路径
	 */
	public static String compressImageIfLarge(String srcImagePath, String destImagePath, int maxKb) {
		// The source path is returned unchanged when it is empty, missing, or under maxKb. A new
		// path is returned only when a compressed copy was written.
		String ret = srcImagePath;
		if (!TextUtils.isEmpty(srcImagePath)) {
			File f = new File(srcImagePath);
			if (f.exists()) {
				long fileSize = getFileSize(srcImagePath);
				// Integer division rounds down before the compare. With maxKb 10240, a file of
				// 10,485,760 bytes gives exactly 10240 KB and is compressed, while 10,485,759
				// bytes gives 10239 and is left alone.
				long sizeKB = fileSize / 1024;
				if (sizeKB >= maxKb) {
					//大图压缩处理
					Bitmap b = Utils.DecodeFile(true, srcImagePath, null, true);
					// The size stays 2000×2000 only if decoding fails. Otherwise both sides are
					// divided by the square root of area over 4,000,000, which keeps the aspect
					// ratio and brings the area near four million pixels. For example, 4000×3000
					// gives an area of 12,000,000, x = √3 ≈ 1.732, and a target of 2309×1732.
					int destW = 2000;
					int destH = 2000;
					if (b != null) {
						//缩小倍数（面积）
						double lessen = 4000000;
						int w = b.getWidth();
						int h = b.getHeight();
						double S = w * h;
						double x = S / lessen;
						x = Math.sqrt(x);
						destW = (int) (w / x);
						destH = (int) (h / x);
					}
					b = cn.garmevio.tianutils.BitmapScaler.transform(b, 0, 0, -1.0F, destW, destH, Bitmap.Config.ARGB_8888);

					String destPath;
					// A caller-given destination wins. Otherwise the file sits next to the source
					// with _temp added before the extension.
					if (destImagePath != null && destImagePath.length() > 0) {
						destPath = destImagePath;
					} else {
						// The name runs from after the last '/' to a '.' after it, or to the end
						// when there is none; folders stay as they are. Example: /a/b/pic.jpg becomes
						// /a/b/pic_temp.jpg.
						int slash = srcImagePath.lastIndexOf("/");
						int dot = srcImagePath.lastIndexOf(".");
						// A dot counts only after the last slash, so a dot in a folder name is not
						// taken as the extension. For example, /a.b/pic keeps its full name and
						// becomes /a.b/pic_temp.
						int end = dot > slash ? dot : srcImagePath.length();
						String name = srcImagePath.substring(slash + 1, end);
						String tmpName = name + "_temp";
						destPath = srcImagePath.substring(0, slash + 1) + tmpName + srcImagePath.substring(end);
					}
					// Always written as JPEG at quality 96, whatever the source format, even
					// though the destination keeps the source's extension.
					ImageUtils2Java.WriteJpgAndCount(b, 96, destPath);
					ret = destPath;
				}
			}
		}
		return ret;
	}

	/**
	 * Copies every field of the config into the static BlogConstants, so the values are
	 * process-wide. bindWeibo reads weiboFollowUid from there, so this should run before a Weibo
	 * bind if the follow is to use the configured uid.
	 */
	public static void applyConfig(ShareConfig config) {
		BlogConstants.appKey = config.appKey;
		BlogConstants.callbackUrl = config.callbackUrl;
		BlogConstants.redirectUrl = config.redirectUrl;
		BlogConstants.shareUrl = config.shareUrl;
		BlogConstants.weiboAppKey = config.weiboAppKey;
		BlogConstants.qqAppId = config.qqAppId;
		BlogConstants.qqAppKey = config.qqAppKey;
		BlogConstants.twitterKey = config.twitterKey;
		BlogConstants.weChatAppId = config.weChatAppId;
		BlogConstants.tencentSecret = config.tencentSecret;
		BlogConstants.weiboSecret = config.weiboSecret;
		BlogConstants.weChatSecret = config.weChatSecret;
		BlogConstants.weiboFollowUid = config.weiboFollowUid;
		BlogConstants.posterHost = config.posterHost;
		BlogConstants.uploadHost = config.uploadHost;
		BlogConstants.renrenKey = config.renrenKey;
		BlogConstants.pocoKey = config.pocoKey;
		BlogConstants.pocoSecret = config.pocoSecret;
		BlogConstants.pocoHost = config.pocoHost;
		BlogConstants.fileHost = config.fileHost;
		BlogConstants.imageTag = config.imageTag;
		BlogConstants.imageBucket = config.imageBucket;
		BlogConstants.linkTitleMode = config.linkTitleMode;
		BlogConstants.bannerTag = config.bannerTag;
		BlogConstants.bannerMode = config.bannerMode;
		BlogConstants.twitterSecret = config.twitterSecret;
		BlogConstants.twitterCallback = config.twitterCallback;
		BlogConstants.renrenSecret = config.renrenSecret;
		BlogConstants.renrenAppId = config.renrenAppId;
		BlogConstants.extraA = config.extraA;
		BlogConstants.extraB = config.extraB;
		BlogConstants.extraC = config.extraC;
		BlogConstants.site = config.site;
		BlogConstants.tencentAppId = config.tencentAppId;
		BlogConstants.tencentAppSecret = config.tencentAppSecret;
		BlogConstants.sinaAppKey = config.sinaAppKey;
		BlogConstants.sinaAppSecret = config.sinaAppSecret;
		BlogConstants.weixinAppId = config.weixinAppId;
		BlogConstants.weixinAppSecret = config.weixinAppSecret;
	}

	private static void showShortToast(Context context, String text) { showToast(context, text, Toast.LENGTH_SHORT); }

	/**
	 * Does nothing for a null context. The toast is built on the application context rather than
	 * the given one.
	 */
	private static void showToast(Context context, String text, int duration) {
		if (context != null) {
			Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
			toast.show();
		}
	}

	/**
	 * Lazily created SDK wrappers, one per target. The share and bind methods reuse them across
	 * calls, and release() clears them. Each share method installs a fresh callback on a wrapper
	 * before using it.
	 */
	private cn.garmevio.blogcore.WeiboShare weiboShare;
	private cn.garmevio.blogcore.QqShare qqShare;
	private cn.garmevio.blogcore.WeChatShare pictureShare;
	private cn.garmevio.blogcore.TwitterShare localShare;
	private cn.garmevio.blogcore.RenrenShare renrenShare;
	private cn.garmevio.blogcore.FileShare fileShare;
	private cn.garmevio.blogcore.BlogPoster pocoShare;

	/**
	 * QQ login. The share listener passes the wrapper's raw state straight to onCode without the
	 * Result mapping the share methods use. A failed login ends in onCode with the wrapper's
	 * errorCode. A success passes the uid, token, expiry and unionId, with no refresh token.
	 */
	public void bindQq(boolean showProgress, final AuthListener listener) {
		if (qqShare == null) {
			qqShare = new cn.garmevio.blogcore.QqShare(context);
		}
		qqShare.showProgress = showProgress;
		qqShare.setShareListener(new cn.garmevio.blogcore.QqShare.ShareListener() {
			@Override
			public void onResult(int state) {
				if (listener != null) {
					listener.onCode(state);
				}
			}
		});
		qqShare.bindQzone(new cn.garmevio.blogcore.QqShare.LoginListener() {
			@Override
			public void onFail() {
				// For error 20496 only, an OK-only dialog with a fixed Chinese message is also
				// shown, and only while the context is usable. onCode still fires after it.
				if (qqShare.errorCode == 20496) {
					if (!isContextInvalid(context)) {
						AlertDialog dialog = new AlertDialog.Builder(context).create();
						dialog.setTitle("提示");
						dialog.setMessage("还没有安装最新手机QQ，需要安装后才能绑定");
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
						dialog.show();
					}
				}
				if (listener != null) {
					listener.onCode(qqShare.errorCode);
				}
			}

			@Override
			public void onSucceed(String accessToken, String accessExpire, String uid, String unionId) {
				if (listener != null) {
					listener.onSuccess(uid, accessToken, accessExpire, null, unionId);
				}
			}
		});
	}

	/**
	 * Weibo authorisation. A cancel reports the wrapper's errorCode through onCode. A success
	 * hands the tokens to the listener first and then starts the follow request.
	 */
	public void bindWeibo(final AuthListener listener) {
		if (weiboShare == null) {
			weiboShare = new cn.garmevio.blogcore.WeiboShare(context);
		}
		weiboShare.authorize(new cn.garmevio.blogcore.WeiboShare.AuthCallback() {
			@Override
			public void onCancel2() {
				if (listener != null) {
					listener.onCode(weiboShare.errorCode);
				}
			}

			@Override
			public void onSuccess(String accessToken, String accessExpire, final String uid, String refreshToken, String unionId) {
				if (listener != null) {
					listener.onSuccess(uid, accessToken, accessExpire, refreshToken, unionId);
				}
				// The wrapper is copied to a local before the thread starts. If release() later
				// sets the field to null, the follow still runs on the object that authorised.
				final cn.garmevio.blogcore.WeiboShare share = weiboShare;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Follows the configured weiboFollowUid on behalf of the new uid on a
						// plain background thread. Its outcome is not reported to the listener.
						share.follow(BlogConstants.weiboFollowUid, uid);
					}
				}).start();
			}
		});
	}

	/**
	 * Each wrapper that has a release or unregister step gets it before its field is cleared. The
	 * poster and file wrappers are only dropped. A later share or bind creates fresh wrappers.
	 */
	public void release() {
		if (pocoShare != null) {
			pocoShare = null;
		}
		if (weiboShare != null) {
			weiboShare.release();
			weiboShare = null;
		}
		if (qqShare != null) {
			qqShare.release();
			qqShare = null;
		}
		if (pictureShare != null) {
			pictureShare.unregisterListener();
			pictureShare = null;
		}
		if (localShare != null) {
			localShare.release();
			localShare = null;
		}
		if (renrenShare != null) {
			renrenShare.release();
			renrenShare = null;
		}
		if (fileShare != null) {
			fileShare = null;
		}
	}

	/**
	 * The resultCode is forwarded to each wrapper that exists, and each decides whether the
	 * request is its own. Wrappers never created, or cleared by release(), miss results. The -1
	 * passed to Weibo and Renren is an extra argument of their own API.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (weiboShare != null) {
			weiboShare.onActivityResult(requestCode, resultCode, data, -1);
		}
		if (qqShare != null) {
			qqShare.onActivityResult(requestCode, resultCode, data);
		}
		if (renrenShare != null) {
			renrenShare.onActivityResult(requestCode, resultCode, data, -1);
		}
	}

	/**
	 * 分享图文（不带文字分享）
	 */
	public void shareSimple(final AdBase data, final ShareListener listener) {
		// A null payload reports code 2 at once. Every other branch picks the target from the
		// payload's concrete class. A class matching none of the branches gets no callback at all.
		if (data == null) {
			Result result = new Result();
			result.code = 2;
			listener.onResult(result);
			return;
		}
		if (data instanceof ImageData) {
			// Without the Weibo app installed, an OK-only dialog is shown when the context is
			// usable, and the method returns without calling the listener.
			if (!ShareUtils.isPackageInstalled(context, "com.sina.weibo")) {
				if (!isContextInvalid(context)) {
					AlertDialog dialog = new AlertDialog.Builder(context).create();
					dialog.setTitle(context.getResources().getString(ShareStrings.dialogTitle));
					dialog.setMessage(context.getResources().getString(ShareStrings.bindWeiboMessage));
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(ShareStrings.confirmText), (DialogInterface.OnClickListener) null);
					dialog.show();
				}
				return;
			}
			//微博分享
			String imagePath = data.url;
			if (imagePath == null) {
				return;
			}
			if (weiboShare == null) {
				weiboShare = new cn.garmevio.blogcore.WeiboShare(context);
			}
			// Maps the Weibo result. A failure reports 2. On success, code -10086 or 1 reports 2,
			// code 3 reports 3 and code 0 reports 1. A successful call with any other code reports
			// nothing.
			weiboShare.setShareCallback(new cn.garmevio.blogcore.WeiboShare.ShareCallback() {
				@Override
				public void onResult(boolean isSuccess, int code) {
					if (isSuccess) {
						if (code == -10086 || code == 1) {
							Result result = new Result();
							result.code = 2;
							if (listener != null) {
								listener.onResult(result);
							}
							return;
						}
						if (code == 3) {
							Result result = new Result();
							result.code = 3;
							if (listener != null) {
								listener.onResult(result);
							}
							return;
						}
						if (code == 0) {
							//分享成功
							Result result = new Result();
							result.code = 1;
							if (listener != null) {
								listener.onResult(result);
							}
						}
					} else {
						Result result = new Result();
						result.code = 2;
						if (listener != null) {
							listener.onResult(result);
						}
					}
				}
			});
			// The share itself runs in SinaRequestActivity, started for SINA_REQUEST_CODE on the
			// context cast to Activity. The callback above fires only after the host forwards that
			// result through onActivityResult.
			Intent intent = new Intent(context, SinaRequestActivity.class);
			intent.putExtra("pic", imagePath);
			((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
		} else if (data instanceof BannerData) {
			//qq分享
			String imagePath = data.url;
			// Unlike the Weibo branch, a null url is not checked here. It goes straight to
			// shareImageToQQ.
			if (qqShare == null) {
				qqShare = new cn.garmevio.blogcore.QqShare(context);
			}
			// QQ states map as 1001 to 1, 1002 to 3 and 1003 to 2. Any other state still delivers
			// a Result, with its code left unset here.
			qqShare.setShareListener(new cn.garmevio.blogcore.QqShare.ShareListener() {
				@Override
				public void onResult(int state) {
					Result result = new Result();
					if (state == 1001) {
						result.code = 1;
					} else if (state == 1002) {
						result.code = 3;
					} else if (state == 1003) {
						result.code = 2;
					}
					if (listener != null) {
						listener.onResult(result);
					}
				}
			});
			// A false return means the QQ call failed before anything was sent. The wrapper's
			// errorCode is shown as a toast and 2 is reported. The listener set above may also
			// fire later for calls that return true.
			if (!qqShare.shareImageToQQ(imagePath)) {
				showBindError(context, qqShare.errorCode);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof PosterData) {
			//qq分享
			String imagePath = data.url;
			if (qqShare == null) {
				qqShare = new cn.garmevio.blogcore.QqShare(context);
			}
			qqShare.setShareListener(new cn.garmevio.blogcore.QqShare.ShareListener() {
				@Override
				public void onResult(int state) {
					Result result = new Result();
					if (state == 1001) {
						result.code = 1;
					} else if (state == 1002) {
						result.code = 3;
					} else if (state == 1003) {
						result.code = 2;
					}
					if (listener != null) {
						listener.onResult(result);
					}
				}
			});
			// The first argument 1 selects publishing the image path. shareImageAndText uses 0
			// with text for the same call.
			if (!qqShare.publishToQzone(1, imagePath)) {
				showBindError(context, qqShare.errorCode);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof ItemData) {
			// ItemData fields are reused. checked picks a mini program share over an image share.
			// visible is passed as the collage flag to WeChat and as the isSameAccount choice to
			// showShareError.
			boolean isMiniProgram = ((ItemData) data).checked;
			boolean isCollage = ((ItemData) data).visible;
			String linkUrl = data.url;
			Bitmap shareSource = data.image;
			// Only when compress is set, an image of 10240 KB or more is re-encoded to
			// compressPath, or to a _temp file beside it, and that path is shared instead.
			String imgPath = data.compress ? compressImageIfLarge(linkUrl, ((ItemData) data).compressPath, 10240) : linkUrl;
			if (pictureShare == null) {
				pictureShare = new cn.garmevio.blogcore.WeChatShare(context);
			}
			// A thumbnail is built from the image path only when no bitmap was supplied. It is
			// decoded and scaled to 150×150, or 400×400 for a mini program. A supplied bitmap that
			// is immutable is copied into a mutable ARGB_8888 one.
			if (shareSource == null && imgPath != null) {
				int size = 150;
				if (isMiniProgram) {
					size = 400;
				}
				shareSource = cn.garmevio.tianutils.BitmapScaler.transform(Utils
						.DecodeImage(context, imgPath, 0, -1.0F, size, size), 0, 0, -1.0F, size, size, Bitmap.Config.ARGB_8888);
			} else if (shareSource != null && !shareSource.isMutable()) {
				shareSource = shareSource.copy(Bitmap.Config.ARGB_8888, true);
			}
			// WeChat codes map as 0 to 2, 1 to 1 and 2 to 3. Other codes report nothing. This
			// callback calls the listener without the null check used elsewhere.
			pictureShare.setCallback(new cn.garmevio.blogcore.WeChatShare.ShareCallback() {
				@Override
				public void onResult(int code) {
					if (code == 0) {
						Result result = new Result();
						result.code = 2;
						listener.onResult(result);
					} else if (code == 1) {
						Result result = new Result();
						result.code = 1;
						listener.onResult(result);
					} else if (code == 2) {
						Result result = new Result();
						result.code = 3;
						listener.onResult(result);
					}
				}
			});
			if (isMiniProgram) {
				//分享小程序给好友
				String ghId = ((ItemData) data).label;
				String mpPath = ((ItemData) data).badge;
				int mpVersion = ((ItemData) data).position;
				String mpTitle = data.thumbUrl;
				String mpThumbUrl = data.type;
				String mpImageUrl = data.text;
				// An empty ghId only shows a "参数错误" toast. The listener is never called in that
				// case.
				if (!TextUtils.isEmpty(ghId)) {
					if (!pictureShare.shareMiniProgram(ghId, mpPath, mpVersion, mpTitle, mpThumbUrl, mpImageUrl, shareSource)) {
						showShareError(context, pictureShare.lastErrorCode, isCollage);
						Result result = new Result();
						result.code = 2;
						if (listener != null) {
							listener.onResult(result);
						}
					}
				} else {
					showShortToast(context, "参数错误");
				}
			} else if (!pictureShare.shareImage(imgPath, shareSource, isCollage)) {
				showShareError(context, pictureShare.lastErrorCode, isCollage);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof SplashData) {
			//纯图过来
			if (fileShare == null) {
				fileShare = new cn.garmevio.blogcore.FileShare(context);
			}
			String url = data.url;
			if (url == null) {
				return;
			}
			// For this target the outcome is known at once: canShare true reports 1, false reports
			// 2. The wrapper's own error display runs after the listener.
			if (fileShare.canShare(url)) {
				if (listener != null) {
					Result result = new Result();
					result.code = 1;
					listener.onResult(result);
				}
			} else {
				if (listener != null) {
					Result result = new Result();
					result.code = 2;
					listener.onResult(result);
				}
				fileShare.showError(context, fileShare.errorCode);
			}
		} else if (data instanceof VideoData) {
			// The spinner is shown before the null-path check, so that early return has to dismiss
			// it. It cannot be cancelled by the user and stays up until the upload thread's
			// finally.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在分享到Poco...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
			//poco分享
			final String userId = ((VideoData) data).linkText;
			final String password = ((VideoData) data).linkUrl;
			final String videoPath = data.url;
			if (videoPath == null) {
				dismissProgress();
				return;
			}
			final String title = data.name;
			// Only one coordinate reaches send(). It is shareDesc if that parses as a float, else
			// shareTitle if that parses, else null. For example, shareTitle "121.5" with an empty
			// shareDesc sends 121.5, and adding shareDesc "31.2" sends 31.2. Parse errors are
			// printed and ignored.
			Float lng = null;
			String shareTitle = ((VideoData) data).shareTitle;
			if (shareTitle != null && shareTitle.length() > 0) {
				try {
					lng = Float.valueOf(((VideoData) data).shareTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Float lat = lng;
			String shareDesc = ((VideoData) data).shareDesc;
			if (shareDesc != null && shareDesc.length() > 0) {
				try {
					lat = Float.valueOf(((VideoData) data).shareDesc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			final Float finalLng = lat;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The poster is built on the background thread and stored in pocoShare
						// there. release() on the UI thread only drops the reference.
						cn.garmevio.blogcore.BlogPoster poster = new cn.garmevio.blogcore.BlogPoster(context);
						pocoShare = poster;
						poster.setUserId(userId);
						poster.setPassword(password);
						String caseId = poster.send(title, videoPath, null, finalLng);
						// Success needs both a non-null id from send() and the poster's errorCode
						// equal to 12289. The Result then carries getCaseActId of the blog id in
						// message, and any other outcome reports 2. Every listener call is posted
						// to the main thread.
						if (caseId != null && poster.errorCode == 12289) {
							//保存成功
							String postId = poster.getBlogId();
							final String caseActId = poster.getCaseActId(postId);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									Result result = new Result();
									result.code = 1;
									result.message = caseActId;
									if (listener != null) {
										listener.onResult(result);
									}
								}
							});
						} else {
							//失败
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									Result result = new Result();
									result.code = 2;
									if (listener != null) {
										listener.onResult(result);
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						//失败
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								Result result = new Result();
								result.code = 2;
								if (listener != null) {
									listener.onResult(result);
								}
							}
						});
					} finally {
						// Runs after success, failure or exception alike, so the spinner is always
						// posted for dismissal once the upload ends.
						dismissProgress();
					}
				}
			}).start();
		} else if (data instanceof TwitterData) {
			//推特
			if (localShare == null) {
				localShare = new cn.garmevio.blogcore.TwitterShare(context);
			}
			String imagePath = data.url;
			if (imagePath == null) {
				return;
			}
			// The Twitter call is synchronous here. true reports 1. false reports 2 and then shows
			// the wrapper's error.
			if (localShare.shareToTwitter(imagePath, null)) {
				if (listener != null) {
					Result result = new Result();
					result.code = 1;
					listener.onResult(result);
				}
			} else {
				if (listener != null) {
					Result result = new Result();
					result.code = 2;
					listener.onResult(result);
				}
				localShare.showError(context, localShare.errorCode);
			}
		}
	}

	/**
	 * 分享图片（带文字分享）
	 */
	public void shareImageAndText(final AdBase data, final ShareListener listener) {
		// Same dispatch as shareSimple, but text from data.name goes along where the target takes
		// it. A null payload still reports 2 at once.
		if (data == null) {
			Result result = new Result();
			result.code = 2;
			listener.onResult(result);
			return;
		}
		if (data instanceof ImageData) {
			if (!ShareUtils.isPackageInstalled(context, "com.sina.weibo")) {
				if (!isContextInvalid(context)) {
					AlertDialog dialog = new AlertDialog.Builder(context).create();
					dialog.setTitle(context.getResources().getString(ShareStrings.dialogTitle));
					dialog.setMessage(context.getResources().getString(ShareStrings.bindWeiboMessage));
					// Unlike shareSimple, pressing OK on the missing-Weibo dialog reports 2. An
					// invalid context shows nothing and reports nothing.
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(ShareStrings.confirmText),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Result result = new Result();
									result.code = 2;
									if (listener != null) {
										listener.onResult(result);
									}
								}
							});
					dialog.show();
				}
				return;
			}
			//微博分享
			String imagePath = data.url;
			if (imagePath == null) {
				return;
			}
			String text = data.name;
			if (weiboShare == null) {
				weiboShare = new cn.garmevio.blogcore.WeiboShare(context);
			}
			weiboShare.setShareCallback(new cn.garmevio.blogcore.WeiboShare.ShareCallback() {
				@Override
				public void onResult(boolean isSuccess, int code) {
					if (isSuccess) {
						if (code == -10086 || code == 1) {
							Result result = new Result();
							result.code = 2;
							if (listener != null) {
								listener.onResult(result);
							}
							return;
						}
						if (code == 3) {
							Result result = new Result();
							result.code = 3;
							if (listener != null) {
								listener.onResult(result);
							}
							return;
						}
						if (code == 0) {
							//分享成功
							Result result = new Result();
							result.code = 1;
							if (listener != null) {
								listener.onResult(result);
							}
						}
					} else {
						Result result = new Result();
						result.code = 2;
						if (listener != null) {
							listener.onResult(result);
						}
					}
				}
			});
			Intent intent = new Intent(context, SinaRequestActivity.class);
			intent.putExtra("pic", imagePath);
			// data.name travels as the "content" extra next to "pic". The result still comes back
			// through onActivityResult and the Weibo callback.
			intent.putExtra("content", text);
			((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
		} else if (data instanceof BannerData) {
			//qq分享
			if (data.url == null) {
				return;
			}
			if (qqShare == null) {
				qqShare = new cn.garmevio.blogcore.QqShare(context);
			}
			qqShare.setShareListener(new cn.garmevio.blogcore.QqShare.ShareListener() {
				@Override
				public void onResult(int state) {
					Result result = new Result();
					if (state == 1001) {
						result.code = 1;
					} else if (state == 1002) {
						result.code = 3;
					} else if (state == 1003) {
						result.code = 2;
					}
					if (listener != null) {
						listener.onResult(result);
					}
				}
			});
			if (!qqShare.shareImageToQQ(data.url)) {
				showBindError(context, qqShare.errorCode);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof PosterData) {
			//qq分享，有图发图，否则发文字
			String imagePath = data.url;
			String text = data.name;
			if (qqShare == null) {
				qqShare = new cn.garmevio.blogcore.QqShare(context);
			}
			qqShare.setShareListener(new cn.garmevio.blogcore.QqShare.ShareListener() {
				@Override
				public void onResult(int state) {
					Result result = new Result();
					if (state == 1001) {
						result.code = 1;
					} else if (state == 1002) {
						result.code = 3;
					} else if (state == 1003) {
						result.code = 2;
					}
					if (listener != null) {
						listener.onResult(result);
					}
				}
			});
			// The image path wins when present, sent with mode 1. Otherwise the text is sent with
			// mode 0. With neither, shared stays false, so the bind error toast and code 2 follow
			// without any QQ call.
			boolean shared = false;
			if (imagePath != null) {
				shared = qqShare.publishToQzone(1, imagePath);
			} else if (text != null) {
				shared = qqShare.publishToQzone(0, text);
			}
			if (!shared) {
				showBindError(context, qqShare.errorCode);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof ItemData) {
			boolean isMiniProgram = ((ItemData) data).checked;
			boolean isCollage = ((ItemData) data).visible;
			String linkUrl = data.url;
			Bitmap shareSource = data.image;
			String imgPath = data.compress ? compressImageIfLarge(linkUrl, ((ItemData) data).compressPath, 10240) : linkUrl;
			if (pictureShare == null) {
				pictureShare = new cn.garmevio.blogcore.WeChatShare(context);
			}
			// The thumbnail here is always 150×150, even for a mini program share, where
			// shareSimple uses 400.
			if (shareSource == null && imgPath != null) {
				shareSource = cn.garmevio.tianutils.BitmapScaler.transform(Utils
						.DecodeImage(context, imgPath, 0, -1.0F, 150, 150), 0, 0, -1.0F, 150, 150, Bitmap.Config.ARGB_8888);
			} else if (shareSource != null && !shareSource.isMutable()) {
				shareSource = shareSource.copy(Bitmap.Config.ARGB_8888, true);
			}
			pictureShare.setCallback(new cn.garmevio.blogcore.WeChatShare.ShareCallback() {
				@Override
				public void onResult(int code) {
					if (code == 0) {
						Result result = new Result();
						result.code = 2;
						listener.onResult(result);
					} else if (code == 1) {
						Result result = new Result();
						result.code = 1;
						listener.onResult(result);
					} else if (code == 2) {
						Result result = new Result();
						result.code = 3;
						listener.onResult(result);
					}
				}
			});
			if (isMiniProgram) {
				//分享小程序给好友
				String ghId = ((ItemData) data).label;
				String mpPath = ((ItemData) data).badge;
				int mpVersion = ((ItemData) data).position;
				String mpTitle = data.thumbUrl;
				String mpThumbUrl = data.type;
				String mpImageUrl = data.text;
				if (!TextUtils.isEmpty(ghId)) {
					if (!pictureShare.shareMiniProgram(ghId, mpPath, mpVersion, mpTitle, mpThumbUrl, mpImageUrl, shareSource)) {
						showShareError(context, pictureShare.lastErrorCode, isCollage);
						Result result = new Result();
						result.code = 2;
						if (listener != null) {
							listener.onResult(result);
						}
					}
				} else {
					showShortToast(context, "参数错误");
				}
			} else if (!pictureShare.shareImage(imgPath, shareSource, isCollage)) {
				showShareError(context, pictureShare.lastErrorCode, isCollage);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof SplashData) {
			//纯图过来
			if (fileShare == null) {
				fileShare = new cn.garmevio.blogcore.FileShare(context);
			}
			String url = data.url;
			if (url == null) {
				return;
			}
			if (fileShare.canShare(url)) {
				if (listener != null) {
					Result result = new Result();
					result.code = 1;
					listener.onResult(result);
				}
			} else {
				if (listener != null) {
					Result result = new Result();
					result.code = 2;
					listener.onResult(result);
				}
				fileShare.showError(context, fileShare.errorCode);
			}
		} else if (data instanceof VideoData) {
			// The video goes up as shareSimple sends it: its spinner, coordinate and upload.
			shareSimple(data, listener);
		} else if (data instanceof TwitterData) {
			//推特
			if (localShare == null) {
				localShare = new cn.garmevio.blogcore.TwitterShare(context);
			}
			String imagePath = data.url;
			if (imagePath == null) {
				return;
			}
			// Same as shareSimple's Twitter branch, except data.name is sent as the tweet text
			// instead of null.
			if (localShare.shareToTwitter(imagePath, data.name)) {
				if (listener != null) {
					Result result = new Result();
					result.code = 1;
					listener.onResult(result);
				}
			} else {
				if (listener != null) {
					Result result = new Result();
					result.code = 2;
					listener.onResult(result);
				}
				localShare.showError(context, localShare.errorCode);
			}
		}
	}

	/**
	 * 分享到社交媒体平台（带文案）
	 */
	public void shareWithText(final AdBase data, final ShareListener listener) {
		// Link shares. Each branch needs a link-like field and otherwise shows a "链接为空" toast and
		// returns without calling the listener. Types that cannot carry a link report 4 without
		// any share attempt.
		if (data == null) {
			Result result = new Result();
			result.code = 2;
			listener.onResult(result);
			return;
		}
		if (data instanceof ImageData) {
			if (!ShareUtils.isPackageInstalled(context, "com.sina.weibo")) {
				if (!isContextInvalid(context)) {
					AlertDialog dialog = new AlertDialog.Builder(context).create();
					dialog.setTitle(context.getResources().getString(ShareStrings.dialogTitle));
					dialog.setMessage(context.getResources().getString(ShareStrings.bindWeiboMessage));
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(ShareStrings.confirmText),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Result result = new Result();
									result.code = 2;
									if (listener != null) {
										listener.onResult(result);
									}
								}
							});
					dialog.show();
				}
				return;
			}
			//微博分享
			String imagePath = data.url;
			if (imagePath == null) {
				return;
			}
			String text = data.name;
			// For Weibo, type is the link title, text the link body and thumbUrl the link itself.
			// These travel as extras next to the picture and the content text.
			String linkTitle = data.type;
			String linkContent = data.text;
			String link = data.thumbUrl;
			if (link == null) {
				showShortToast(context, "链接为空");
				return;
			}
			if (weiboShare == null) {
				weiboShare = new cn.garmevio.blogcore.WeiboShare(context);
			}
			weiboShare.setShareCallback(new cn.garmevio.blogcore.WeiboShare.ShareCallback() {
				@Override
				public void onResult(boolean isSuccess, int code) {
					if (isSuccess) {
						if (code == -10086 || code == 1) {
							Result result = new Result();
							result.code = 2;
							if (listener != null) {
								listener.onResult(result);
							}
							return;
						}
						if (code == 3) {
							Result result = new Result();
							result.code = 3;
							if (listener != null) {
								listener.onResult(result);
							}
							return;
						}
						if (code == 0) {
							//分享成功
							Result result = new Result();
							result.code = 1;
							if (listener != null) {
								listener.onResult(result);
							}
						}
					} else {
						Result result = new Result();
						result.code = 2;
						if (listener != null) {
							listener.onResult(result);
						}
					}
				}
			});
			Intent intent = new Intent(context, SinaRequestActivity.class);
			intent.putExtra("pic", imagePath);
			intent.putExtra("content", text);
			intent.putExtra("link", link);
			intent.putExtra("link_title", linkTitle);
			intent.putExtra("link_content", linkContent);
			((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
		} else if (data instanceof BannerData) {
			//qq分享
			String imagePath = data.url;
			if (imagePath == null) {
				return;
			}
			String text = data.name;
			// For QQ, type is passed as the url and thumbUrl as the title. Only the title is
			// checked for null before sharing.
			String url = data.type;
			String title = data.thumbUrl;
			//没有链接不能分享
			if (title == null) {
				showShortToast(context, "链接为空");
				return;
			}
			if (qqShare == null) {
				qqShare = new cn.garmevio.blogcore.QqShare(context);
			}
			qqShare.setShareListener(new cn.garmevio.blogcore.QqShare.ShareListener() {
				@Override
				public void onResult(int state) {
					Result result = new Result();
					if (state == 1001) {
						result.code = 1;
					} else if (state == 1002) {
						result.code = 3;
					} else if (state == 1003) {
						result.code = 2;
					}
					if (listener != null) {
						listener.onResult(result);
					}
				}
			});
			// Arguments run as image, url, text, title. The Qzone call in the next branch takes
			// text first instead.
			if (!qqShare.shareToQQ(imagePath, url, text, title)) {
				showBindError(context, qqShare.errorCode);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof PosterData) {
			//qq分享
			String imagePath = data.url;
			if (imagePath == null) {
				return;
			}
			String text = data.name;
			String url = data.type;
			String title = data.thumbUrl;
			//没有链接不能分享
			if (title == null) {
				showShortToast(context, "链接为空");
				return;
			}
			if (qqShare == null) {
				qqShare = new cn.garmevio.blogcore.QqShare(context);
			}
			qqShare.setShareListener(new cn.garmevio.blogcore.QqShare.ShareListener() {
				@Override
				public void onResult(int state) {
					Result result = new Result();
					if (state == 1001) {
						result.code = 1;
					} else if (state == 1002) {
						result.code = 3;
					} else if (state == 1003) {
						result.code = 2;
					}
					if (listener != null) {
						listener.onResult(result);
					}
				}
			});
			if (!qqShare.shareToQzone(text, imagePath, url, title)) {
				showBindError(context, qqShare.errorCode);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof ItemData) {
			String linkUrl = data.url;
			Bitmap shareSource = data.image;
			String linkText = data.type;
			String text = data.text;
			// For WeChat, thumbUrl is the webpage address being shared. url is used only to decode
			// the 150×150 thumbnail when no bitmap was supplied.
			String imgPath = data.thumbUrl;
			if (imgPath == null) {
				//没有链接不能分享
				showShortToast(context, "链接为空");
				return;
			}
			boolean isCollage = ((ItemData) data).visible;
			if (pictureShare == null) {
				pictureShare = new cn.garmevio.blogcore.WeChatShare(context);
			}
			if (shareSource == null && linkUrl != null) {
				shareSource = cn.garmevio.tianutils.BitmapScaler.transform(Utils
						.DecodeImage(context, linkUrl, 0, -1.0F, 150, 150), 0, 0, -1.0F, 150, 150, Bitmap.Config.ARGB_8888);
			} else if (shareSource != null && !shareSource.isMutable()) {
				shareSource = shareSource.copy(Bitmap.Config.ARGB_8888, true);
			}
			pictureShare.setCallback(new cn.garmevio.blogcore.WeChatShare.ShareCallback() {
				@Override
				public void onResult(int code) {
					if (code == 0) {
						Result result = new Result();
						result.code = 2;
						listener.onResult(result);
					} else if (code == 1) {
						Result result = new Result();
						result.code = 1;
						listener.onResult(result);
					} else if (code == 2) {
						Result result = new Result();
						result.code = 3;
						listener.onResult(result);
					}
				}
			});
			// Shares a webpage with type as its title and text as its description. No compression
			// is applied in this method.
			if (!pictureShare.shareWebpage(imgPath, linkText, text, shareSource, isCollage)) {
				showShareError(context, pictureShare.lastErrorCode, isCollage);
				Result result = new Result();
				result.code = 2;
				if (listener != null) {
					listener.onResult(result);
				}
			}
		} else if (data instanceof SplashData) {
			// Code 4 reports that this target has no link share. Nothing is sent, and no toast is
			// shown.
			if (listener != null) {
				Result result = new Result();
				result.code = 4;
				listener.onResult(result);
			}
		} else if (data instanceof VideoData) {
			if (listener != null) {
				Result result = new Result();
				result.code = 4;
				listener.onResult(result);
			}
		} else if (data instanceof TwitterData) {
			//推特
			if (listener != null) {
				Result result = new Result();
				result.code = 4;
				listener.onResult(result);
			}
		}
	}

	/**
	 * 显示绑定错误
	 */
	public void showBindError(Context context, int errorCode) {
		// Only the six codes below produce a long toast. Any other code, and a null context, show
		// nothing.
		if (context == null) {
			return;
		}
		switch (errorCode) {
		case 20483:
			showToast(context, context.getResources().getString(ShareStrings.errorNotLogin), Toast.LENGTH_LONG);
			break;
		case 20499:
			showToast(context, context.getResources().getString(ShareStrings.errorAuthFailed), Toast.LENGTH_LONG);
			break;
		case 20500:
			showToast(context, context.getResources().getString(ShareStrings.errorCancelled), Toast.LENGTH_LONG);
			break;
		case 20502:
			showToast(context, context.getResources().getString(ShareStrings.errorTimeout), Toast.LENGTH_LONG);
			break;
		case 20496:
			showToast(context, context.getResources().getString(ShareStrings.errorQqNotInstalled), Toast.LENGTH_LONG);
			break;
		case 20501:
			showToast(context, context.getResources().getString(ShareStrings.errorGeneral), Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示分享错误
	 */
	public void showShareError(Context context, int errorCode, boolean isSameAccount) {
		// Like showBindError, but with different messages for 20496 and for 20503. For 20498 the
		// flag picks between the same-account and invalid-token messages. Share callers pass the
		// ItemData visible flag as that flag.
		if (context == null) {
			return;
		}
		switch (errorCode) {
		case 20483:
			showToast(context, context.getResources().getString(ShareStrings.errorNotLogin), Toast.LENGTH_LONG);
			break;
		case 20499:
			showToast(context, context.getResources().getString(ShareStrings.errorAuthFailed), Toast.LENGTH_LONG);
			break;
		case 20500:
			showToast(context, context.getResources().getString(ShareStrings.errorCancelled), Toast.LENGTH_LONG);
			break;
		case 20496:
			showToast(context, context.getResources().getString(ShareStrings.errorQqLoginNeeded), Toast.LENGTH_LONG);
			break;
		case 20503:
			showToast(context, context.getResources().getString(ShareStrings.errorShareFailed), Toast.LENGTH_LONG);
			break;
		case 20498:
			if (isSameAccount) {
				showToast(context, context.getResources().getString(ShareStrings.errorSameAccount), Toast.LENGTH_LONG);
			} else {
				showToast(context, context.getResources().getString(ShareStrings.errorInvalidToken), Toast.LENGTH_LONG);
			}
			break;
		case 20501:
			showToast(context, context.getResources().getString(ShareStrings.errorGeneral), Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	/**
	 * Bind outcome. onCode receives raw wrapper codes, not Result codes. onSuccess receives the
	 * tokens, and refreshToken is null for QQ.
	 */
	public interface AuthListener {
		void onCode(int code);

		void onSuccess(String uid, String accessToken, String accessExpire, String refreshToken, String unionId);
	}

	/**
	 * Share outcome. Result.code is 1, 2, 3 or 4 as mapped by the share methods above. message is
	 * filled only for a successful video upload.
	 */
	public interface ShareListener {
		void onResult(Result result);
	}

}
