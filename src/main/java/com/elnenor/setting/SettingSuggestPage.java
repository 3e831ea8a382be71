/*
 * Feedback page: the user types a suggestion, the commit button is enabled only while the text is
 * non-empty, and commit sends it through ManSettingBiz with the page's Handler and commitCallback.
 * The response code picks a ResultDialog type or a toast, and commitCode carries that code to the
 * dialog's dismiss listener, which leaves the page only after code 0. Leaving goes to the slider
 * listener or to the page site, depending on setIsFromSlider. Page start and end, back and commit
 * are reported to a statistics service, and closing the page releases the ThirdLogin helper.
 */
package com.elnenor.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.ThirdLogin;
import com.elnenor.album.ui.ResultDialog;
import com.elnenor.camera21.R;
import com.elnenor.content.RequestCallback;
import com.elnenor.net.ManBaseResInfo;
import com.elnenor.net.ManSettingBiz;
import com.elnenor.setting.site.SettingSuggestPageSite;
import com.elnenor.utils.OnManTouchListener;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.ToastUtils;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class SettingSuggestPage extends SlideClosePage implements View.OnClickListener {


	private Context context;
	private SettingSuggestPageSite pageSite;
	private FrameLayout backButton;
	private TextView commitButton;
	private EditText contentEditText;
	private ThirdLogin thirdLogin;
	/**
	 * Bound to the looper of the thread that builds the page and passed along with the request.
	 */
	private Handler handler = new Handler();
	/**
	 * -1 means no response is pending; set from each response and reset on every dialog dismiss.
	 */
	private int commitCode = -1;
	/**
	 * Set once the page closes so late responses show no dialog on it.
	 */
	private boolean closed;
	private boolean fromSlider;
	private SettingPage.ResultHandler sliderBackListener;

	public SettingSuggestPage(Context context, BaseSite site) {
		super(context, site);
		this.context = context;
		// The cast requires a SettingSuggestPageSite. Only this constructor sets pageSite, so with
		// the one-argument constructor goBack needs fromSlider set to true.
		pageSite = (SettingSuggestPageSite) site;
		init();
	}

	public SettingSuggestPage(Context context) {
		super(context, null);
		this.context = context;
		init();

	}
	public void setSliderBackListener(SettingPage.ResultHandler sliderBackListener) {
		this.sliderBackListener = sliderBackListener;
	}
	private void init() {
		thirdLogin = new ThirdLogin(getContext());
		View view = LayoutInflater.from(context).inflate(R.layout.setting_page_suggest_new, this, true);
		if (ShareData.m_HasNotch) {
			// Pushes the content below the status bar on notched screens; the context must be an
			// Activity for this cast.
			view.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()), 0, 0);
		}
		bindViews(view);
		StatService.onPageStart(context, getResources().getResourceEntryName(R.integer.意见反馈页));
	}
	public void setIsFromSlider(boolean isFromSlider){
		this.fromSlider = isFromSlider;
	}
	//  ----- 滑动返回 ----- start
	@Override
	protected void onSlideClosed() {
		goBack();
	}



	//  ----- 滑动返回 ----- end


	@Override
	public void onBack() {
		goBack();
	}

	public void showInputManager() {
		contentEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is shown
		// can hide it.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	public void hiddenInputManager() {
		InputMethodManager imManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imManager.isActive()) {
			imManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
		}
	}

	private void goBack() {
		hiddenInputManager();
		StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.设置_意见反馈_返回)), getResources().getResourceEntryName(R.integer.设置_意见反馈_返回));
		// From the slider the listener handles leaving and may be absent; otherwise the site
		// navigates back.
		if (fromSlider) {
			if (sliderBackListener!=null){
				sliderBackListener.handleResult(null);
			}
		} else {
			pageSite.onBack(getContext(), null);
		}
	}

	private void bindViews(View view) {
		backButton = (FrameLayout) view.findViewById(R.id.iv_back);
		backButton.setOnTouchListener(touchListener);
		commitButton = (TextView) view.findViewById(R.id.tv_commit);
		commitButton.setOnTouchListener(touchListener);
		contentEditText = (EditText) view.findViewById(R.id.et_content);
		// Starts disabled because the field starts empty; afterTextChanged then keeps the state in
		// step with the text length.
		setCommitStatus(false);
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					setCommitStatus(true);
				} else {
					setCommitStatus(false);
				}
			}
		});
		showInputManager();
	}

	private void setCommitStatus(boolean canCommit) {
		if (canCommit) {
			commitButton.setTextColor(ColorUtils2.getColor(context, R.color.camera_21_main_color));
			commitButton.setEnabled(true);
			commitButton.setClickable(true);
		} else {
			commitButton.setTextColor(ColorUtils2.getColor(context, R.color.white_20));
			commitButton.setEnabled(false);
			commitButton.setEnabled(false);
		}
	}

	private OnManTouchListener touchListener = new OnManTouchListener() {
		@Override
		public void onActionDown(View v, MotionEvent event) {
		}

		@Override
		public void onActionUp(View v, MotionEvent event) {

			// Actions fire on touch-up through the touch listener; onClick is empty.
			switch (v.getId()) {
				case R.id.iv_back:
					goBack();
					break;
				case R.id.tv_commit:
					commit();
					break;
				default:
					break;
			}
		}

		@Override
		public void onActionMove(View v, MotionEvent event) {
		}

		@Override
		public void onActionClick(View v, MotionEvent event) {
		}

		@Override
		public void onActionOnCancel(View v, MotionEvent event) {
		}
	};


	private void showDialog(int dialogType) {
		// The response can arrive after onPageClose, so no dialog is shown once the page is
		// closed.
		if (closed) {
			return;
		}
		ResultDialog dialog = ResultDialog.create((Activity) context, dialogType);
		dialog.setDlgListener(dlgListener);
		dialog.show();
	}

	private void commit() {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			ToastUtils.show(context, context.getString(R.string.noNetworkConnected));
			return;
		}
		// A visible progress dialog means a commit is in flight, so repeated taps are dropped.
		if (thirdLogin != null && thirdLogin.isProgressDlgShowing()) {
			return;
		}
		if (thirdLogin != null) {
			thirdLogin.showProgressDialog(context, context.getString(R.string.inCommitting));
		}
		String editStr = contentEditText.getText().toString();
		if (!TextUtils.isEmpty(editStr)) {
			StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.设置_意见反馈_提交)), getResources().getResourceEntryName(R.integer.设置_意见反馈_提交));
			ManSettingBiz.commitSuggest(context, null, editStr, handler, commitCallback);
		}
	}

	private RequestCallback<ManBaseResInfo> commitCallback = new RequestCallback<ManBaseResInfo>() {

		@Override
		public void callback(ManBaseResInfo commitResponse) {
			// The progress dialog is dismissed first; a null response leaves commitCode unchanged
			// and shows nothing.
			if (thirdLogin != null && thirdLogin.isProgressDlgShowing()) {
				thirdLogin.dismissProgressDialog();
			}
			if (commitResponse != null) {
				// Kept so onDismiss can tell whether the dialog followed a success.
				commitCode = commitResponse.mRec_Code;
				switch (commitResponse.mRec_Code) {
					// Code 0 shows dialog type 6, codes 10001 and 10002 show type 7, and any other
					// code shows the server message as a toast.
					case 0:
						showDialog(6);
						break;
					case 10001:
						showDialog(7);
						break;
					case 10002:
						showDialog(7);
						break;
					default:
						ToastUtils.show(context, commitResponse.mRec_Msg);
						break;
				}
			}

		}
	};

	private ResultDialog.ResultDialogListener dlgListener = new ResultDialog.ResultDialogListener() {

		public void onShare(boolean isCircle) {

		}

		@Override
		public void onShow() {

		}

		@Override
		public void onDismiss() {
			// Only a dialog that followed code 0 closes the page; resetting to -1 stops a later
			// dismiss from reusing an old code.
			if (commitCode == 0) {
				goBack();
			}
			commitCode = -1;
		}
	};

	@Override
	public void onPageClose() {
		super.onPageClose();
		StatService.onPageEnd(context, getResources().getResourceEntryName(R.integer.意见反馈页));
		// After this, commit and the callback find thirdLogin null and skip the progress dialog
		// calls.
		closed = true;
		if (thirdLogin != null) {
			thirdLogin.clean();
			thirdLogin = null;
		}
	}

	@Override
	public void onEnter(HashMap<String, Object> params) {
	}

	@Override
	public void onClick(View view) {
	}
}
