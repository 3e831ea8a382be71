/*
 * Builds the album settings screen in code. An action bar sits above a vertical container holding
 * an avatar, a user name, a progress view and a two-entry menu. Each part comes from an
 * overridable init method that creates the view, stores it in its field and returns it. createView
 * adds the parts in that order with margins scaled by ShareData.PxToDpi_xhdpi, then calls the
 * showDialog hook. Menu taps and toggle changes go to the delegate set through
 * setAbsAlbumSettingDelegate and are dropped while no delegate is set.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.view.ActionBar;
import cn.garmevio.cloudalbumlibs.view.ProgressBarWithText;
import cn.garmevio.cloudalbumlibs.view.cell.MenuItemCell;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.setting.CustomView.EasySlideBtn;

public class AbsAlbumSettingFrame extends BaseAlbumFrame {
    protected ImageView mAvatar;
    protected TextView mUserName;
    protected ProgressBarWithText mProgressView;
    protected LinearLayout mMenuLayout;

    /**
     * Number of menu cells built. Only indexes 0 and 1 get text and controls in initMenuLayout.
     */
    private int mMenuLayoutCount = 2;

    protected LinearLayout mViewLinearContainer;

    /**
     * Receives menu and toggle events and stays null until setAbsAlbumSettingDelegate is called.
     */
    private AbsAlbumSettingFrameDelegate mDelegate;

    public AbsAlbumSettingFrame(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        // Uses the overridable getters, which return null in this class, so the credentials stay
        // null unless a subclass supplies them.
        mUserId = getUserId();
        mAccessToken = getAccessToken();
    }

    @Override
    public void createView(Context context) {
        // initActionbar ignores its argument and builds a fresh bar. Assigning the returned value
        // keeps the field right even when an override only returns a view.
        actionBar = initActionbar(actionBar);
        // Sizes are given in xhdpi pixels and converted for the device, for example a
        // 90-pixel-high bar.
        LinearLayout.LayoutParams abParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(90));
        addView(actionBar, abParams);

        viewContainer = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(viewContainer, containerParams);

        // The cast works because viewContainer was created as a LinearLayout just above. Every
        // later part is added to this vertical column.
        mViewLinearContainer = (LinearLayout) viewContainer;
        mViewLinearContainer.setOrientation(LinearLayout.VERTICAL);

        // The avatar is a 160 by 160 square, centred horizontally, 86 scaled pixels below the
        // action bar.
        mAvatar = initUserAvatar(mAvatar);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(ShareData.PxToDpi_xhdpi(160), ShareData.PxToDpi_xhdpi(160));
        avatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        avatarParams.topMargin = ShareData.PxToDpi_xhdpi(86);
        mViewLinearContainer.addView(mAvatar, avatarParams);

        mUserName = initUserName(mUserName);
        LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userNameParams.topMargin = ShareData.PxToDpi_xhdpi(30);
        userNameParams.gravity = Gravity.CENTER_HORIZONTAL;
        mViewLinearContainer.addView(mUserName, userNameParams);

        mProgressView = initProgressView(mProgressView);
        LinearLayout.LayoutParams proPams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        proPams.topMargin = ShareData.PxToDpi_xhdpi(92);
        proPams.gravity = Gravity.CENTER_HORIZONTAL;
        mViewLinearContainer.addView(mProgressView, proPams);

        mMenuLayout = initMenuLayout(mMenuLayout);
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuParams.topMargin = ShareData.PxToDpi_xhdpi(192);
        mViewLinearContainer.addView(mMenuLayout, menuParams);

        // Runs last, so an override can rely on every view already being attached.
        showDialog();
    }

    protected ActionBar initActionbar(ActionBar actionBar) {
        this.actionBar = new ActionBar(getContext());
        // Mostly opaque white (alpha f5) background, with a mostly opaque black title at 18.
        this.actionBar.setBackgroundColor(Color.parseColor("#f5ffffff"));
        this.actionBar.setUpActionbarTitle(getResources().getString(R.string.cloud_album_setting_title),
                Color.parseColor("#E6000000"), 18.0F);
        this.actionBar.setUpLeftImageBtn(R.drawable.cloudalbum_navitation_icon_bg);
        return this.actionBar;
    }

    /**
     * Like the other init methods, this ignores its argument and creates a new view. createView
     * adds whatever is returned, so an override must return a non-null view.
     */
    protected ImageView initUserAvatar(ImageView avatar) {
        mAvatar = new ImageView(getContext());
        mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mAvatar;
    }

    protected TextView initUserName(TextView userName) {
        mUserName = new TextView(getContext());
        mUserName.setGravity(Gravity.CENTER);
        return mUserName;
    }

    protected ProgressBarWithText initProgressView(ProgressBarWithText progressView) {
        mProgressView = new ProgressBarWithText(getContext());
        return mProgressView;
    }

    protected LinearLayout initMenuLayout(LinearLayout menuLayout) {
        mMenuLayout = new LinearLayout(getContext());
        mMenuLayout.setOrientation(LinearLayout.VERTICAL);
        // A divider goes before every cell except the first, so two cells give cell, line, cell.
        // Each divider is indented 30 scaled pixels on the left.
        for (int i = 0; i < mMenuLayoutCount; i++) {
            //菜单项之间的分割线
            if (i != 0) {
                View line = new View(getContext());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
                lineParams.leftMargin = ShareData.PxToDpi_xhdpi(30);
                line.setBackgroundColor(Color.parseColor("#f0f0f0"));
                mMenuLayout.addView(line, lineParams);
            }
            MenuItemCell cell = new MenuItemCell(getContext());
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(88));
            // The index stored in the tag is read back in the click listener, so the delegate
            // learns which menu entry was tapped.
            cell.setTag(Integer.valueOf(i));
            cell.setUpMenuItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.onMenuItemClick((Integer) v.getTag());
                    }
                }
            });
            mMenuLayout.addView(cell, cellParams);
            // Cell 0 is the transport-list entry with an arrow. Cell 1 is the Wi-Fi upload switch.
            if (i == 0) {
                cell.setMenuItemText(getResources().getString(R.string.cloud_album_setting_transportList));
                cell.setCellBackgroundResource(R.drawable.beauty_cloudalbum_menucell_bk);
                cell.setUpArrowBtn(getContext());
            } else if (i == 1) {
                // The switch cell itself is not clickable, and its state changes reach the
                // delegate only through the switch listener.
                cell.setClickable(false);
                cell.setMenuItemText(getResources().getString(R.string.cloud_album_setting_transportPhotoesWhenHasWIFI));
                cell.setUpToggleBtn(getContext(), new EasySlideBtn.OnSwitchListener() {
                    @Override
                    public void onSwitchChanged(View view, boolean isOn) {
                        if (mDelegate != null) {
                            mDelegate.onToggleButtonStageChange(view, isOn);
                        }
                    }
                });
            }
        }
        return mMenuLayout;
    }

    /**
     * Both overrides do nothing in this class.
     */
    @Override
    public void updateView() {
        ;
    }

    @Override
    protected void clearView() {
        ;
    }

    /**
     * Both credential getters return null here, so initialize stores null for them.
     */
    @Override
    protected String getUserId() {
        return null;
    }

    @Override
    protected String getAccessToken() {
        return null;
    }

    protected void showDialog() {

    }

    public void setAbsAlbumSettingDelegate(AbsAlbumSettingFrameDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Callbacks for the settings screen. onMenuItemClick receives the tapped cell's index (0 or
     * 1), and onToggleButtonStageChange receives the switch view and its new state.
     */
    public interface AbsAlbumSettingFrameDelegate {
        void onDialogCancal();

        void onMenuItemClick(int menuPosition);

        void onToggleButtonStageChange(View view, boolean changeState);
    }
}
