/*
 * Builds the album-category selection screen: an action bar, a hint label and a
 * CategorySelectLayout of seven fixed categories stacked vertically. createView lays these out in
 * order, and initAlbumInfo must fill mCellInfoList before initAlbumCategoryLayout turns each info
 * into a cell. The right-hand button starts disabled and dimmed and is enabled on the first tick,
 * which also forwards the chosen cell to an optional delegate. The mode given to the constructor
 * only decides whether that button reads create or save. The user id and token come from
 * overridable getters that return null here.
 */
package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.view.ActionBar;
import cn.garmevio.cloudalbumlibs.view.CategorySelectLayout;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbsAlbumCategoryFrame extends BaseCreateAlbumFrame {

    //Layouts
    protected CategorySelectLayout mAlbumCategoryLayout;
    /**
     * The same object as viewContainer, cast once in createView so children can be added with
     * LinearLayout params.
     */
    protected LinearLayout mViewLinearContainer;
    //Texts
    protected TextView mIndicationText;

    //state hold
    private List<CategorySelectLayout.CategoryItemCell> mCellList = new ArrayList<>();
    /**
     * Filled by initAlbumInfo and read by initAlbumCategoryLayout; neither list is cleared, so
     * calling createView again appends duplicates.
     */
    private List<CategorySelectLayout.CategoryCellInfo> mCellInfoList = new ArrayList<>();

    private AbsAlbumCategoryFrameDelegate mDelegate;
    /**
     * Null with the one-argument constructor, which initActionbar treats like create mode.
     */
    private BaseCreateAlbumFrame.Route mMode;

    public AbsAlbumCategoryFrame(Context context) {
        super(context);
    }

    public AbsAlbumCategoryFrame(Context context,BaseCreateAlbumFrame.Route mode) {
        super(context);
        mMode = mode;
    }

    @Override
    protected void clearView() {

    }

    @Override
    protected void initialize() {
        // Both stay null unless a subclass overrides the getters.
        mUserId = getUserId();
        mAccessToken = getAccessToken();
    }

    @Override
    public void updateView() {

    }

    @Override
    protected String getAccessToken() {
        return null;
    }

    @Override
    protected String getUserId() {
        return null;
    }

    @Override
    public void createView(Context context) {
        actionBar = initActionbar(actionBar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(90));
        addView(actionBar, params);

        viewContainer = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(viewContainer, params);

        // The cast holds because viewContainer was created as a LinearLayout just above.
        mViewLinearContainer = (LinearLayout) viewContainer;
        mViewLinearContainer.setOrientation(LinearLayout.VERTICAL);

        mIndicationText = initIndicationText();
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = ShareData.PxToDpi_xhdpi(40);
        titleParams.leftMargin = ShareData.PxToDpi_xhdpi(30);
        mViewLinearContainer.addView(mIndicationText,titleParams);
        // Must come before initAlbumCategoryLayout, which builds one cell per info; in the reverse
        // order the layout would be empty.
        initAlbumInfo();
        mAlbumCategoryLayout = initAlbumCategoryLayout();
        LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        categoryParams.topMargin = ShareData.PxToDpi_xhdpi(14);
        mViewLinearContainer.addView(mAlbumCategoryLayout,categoryParams);
        initDialog();
    }

    protected void initDialog() {
    }

    protected ActionBar initActionbar(ActionBar bar) {
        // The bar argument is ignored; a new ActionBar is built and stored in the field as well as
        // returned.
        actionBar = new ActionBar(getContext());
        actionBar.setBackgroundColor(Color.parseColor("#f5ffffff"));
        actionBar.setUpActionbarTitle(getResources().getString(R.string.cloud_album_category_title), Color.parseColor("#E6000000"), 18);
        // Any mode other than EDIT_ALBUM, including null, gets the create label; EDIT_ALBUM gets
        // save.
        if(mMode != Route.EDIT_ALBUM){
            actionBar.setRightTextBtn(getResources().getString(R.string.cloud_album_create), getResources().getColor(R.color.beauty_vesion4_theme_color), 15);

        }else if(mMode == Route.EDIT_ALBUM){
            actionBar.setRightTextBtn(getResources().getString(R.string.cloud_album_save), getResources().getColor(R.color.beauty_vesion4_theme_color), 15);
        }
        // The button stays disabled at 0.2 alpha until a category is ticked.
        if(actionBar.getRightTextBtn() != null){
            actionBar.getRightTextBtn().setEnabled(false);
            actionBar.getRightTextBtn().setAlpha(0.2f);
        }
        actionBar.setUpLeftImageBtn(R.drawable.cloudalbum_navitation_icon_bg);
        return actionBar;
    }

    protected TextView initIndicationText() {
        // Also stores the label in the field, as well as returning it.
        mIndicationText = new TextView(getContext());
        mIndicationText.setText(getResources().getString(R.string.cloud_album_category_title));
        mIndicationText.setTextColor(Color.parseColor("#acacac"));
        mIndicationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        return mIndicationText;
    }

    protected CategorySelectLayout initAlbumCategoryLayout() {
        CategorySelectLayout.CategoryItemCell cell;

        // One cell per info, in list order, so cell positions match the info position indexes.
        for (int i = 0; i < mCellInfoList.size(); i ++) {
            cell = new CategorySelectLayout.CategoryItemCell(getContext());
            cell.setCategoryCellInfo(mCellInfoList.get(i));
            mCellList.add(cell);
        }
        mAlbumCategoryLayout = new CategorySelectLayout(getContext(), mCellList);
        mAlbumCategoryLayout.setOnTickCheckListener(new CategorySelectLayout.OnTickCheckListener() {
            @Override
            public void onTickCheck(CategorySelectLayout.CategoryItemCell cellItem) {
                // Enabled on every tick; nothing here disables it again.
                if(actionBar.getRightTextBtn() != null){
                    actionBar.getRightTextBtn().setEnabled(true);
                    actionBar.getRightTextBtn().setAlpha(1.0f);
                }
                // The delegate is read at tick time, so it may be set after createView.
                if (mDelegate != null) {
                    mDelegate.onCategoryLayoutSelected(cellItem);
                }
            }
        });
        return mAlbumCategoryLayout;
    }

    /**
     * 设置相册类型
     * */
    protected void initAlbumInfo() {
        // The icon and title arrays are aligned by index; the loop runs to the title count, so
        // adding a title without an icon throws an IndexOutOfBoundsException.
        Integer [] iconResources = {R.drawable.cloudalbum_category_plane_icon, R.drawable.cloudalbum_category_delicous_icon, R.drawable.cloudalbum_category_family_icon
        , R.drawable.cloudalbum_category_people_icon, R.drawable.cloudalbum_category_pets_icon, R.drawable.cloudalbum_category_showbill_icon,
        R.drawable.cloudalbum_category_other_icon};
        String [] titleStr = {getResources().getString(R.string.cloud_album_category_travel), getResources().getString(R.string.cloud_album_category_food),
                getResources().getString(R.string.cloud_album_category_family), getResources().getString(R.string.cloud_album_category_people),
                getResources().getString(R.string.cloud_album_category_pet), getResources().getString(R.string.cloud_album_category_shopping),
                getResources().getString(R.string.cloud_album_category_others)};
        Integer[] selectedIcons = new Integer[iconResources.length];
        // Every category shares the same tick icon when selected.
        Arrays.fill(selectedIcons, R.drawable.cloudalbum_category_selected_tick);
        List<String> titles = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        List<Integer> selectedIconList = new ArrayList<>();
        titles.addAll(Arrays.asList(titleStr));
        icons.addAll(Arrays.asList(iconResources));
        selectedIconList.addAll(Arrays.asList(selectedIcons));
        for (int i = 0; i < titles.size(); i ++) {
            CategorySelectLayout.CategoryCellInfo info = new CategorySelectLayout.CategoryCellInfo(titles.get(i), icons.get(i), selectedIconList.get(i));
            info.setPositionIndex(i);
            // Ids are one-based: travel at index 0 gets "1", and others at index 6 gets "7".
            info.setCategoryId(String.valueOf(i + 1));
            mCellInfoList.add(info);
        }
    }

    public void setAbsAlbumCategoryFrameDelegate(AbsAlbumCategoryFrameDelegate delegate) {
        this.mDelegate = delegate;
    }

    public interface AbsAlbumCategoryFrameDelegate {
        void onCategoryLayoutSelected(CategorySelectLayout.CategoryItemCell cellItem);
    }
}
