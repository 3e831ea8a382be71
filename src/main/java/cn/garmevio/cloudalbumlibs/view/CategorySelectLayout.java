/*
 * Stacks a caller-supplied list of category rows vertically, each full width and 120 px tall at
 * xhdpi scale, and keeps a single selection among them. A row click hides the previous row's tick,
 * shows the clicked row's tick and records it as currentSelectCell. It then reports
 * currentSelectCell to OnTickCheckListener, even when the row was already selected.
 * setCurrentSelectCategoryCell selects by a numeric subject string by simulating a click on the
 * matching child. CategoryItemCell draws one row with an icon, a name, a tick and a bottom
 * divider, filled from a CategoryCellInfo.
 */
package cn.garmevio.cloudalbumlibs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类纵向列表
 *
 */
public class CategorySelectLayout extends LinearLayout {

    private Context mContext;
    /**
     * Rows in display order; list positions match child indexes, which getIndexByCategoryId relies
     * on.
     */
    private List<CategoryItemCell> mCellList;


    public CategorySelectLayout(Context context, List<CategoryItemCell> categoryLayoutList) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        mCellList = categoryLayoutList;
        mContext = context;

        initView();
    }

    private void initView() {
        // Rows are added as given; an empty list leaves the layout empty and nothing selectable.
        for (int i = 0; i < mCellList.size(); i++) {
            final CategoryItemCell cell = mCellList.get(i);
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(120));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof CategoryItemCell) {
                        CategoryItemCell cell = (CategoryItemCell) v;
                        // includeCellList holds at most one row, the current selection, so -1
                        // means the clicked row is not yet selected. Clicking the selected row
                        // changes nothing but still notifies the listener below.
                        int index = includeCellList.indexOf(cell);
                        if (index == -1) {
                            // Skipped on the first selection, when no row has been chosen yet.
                            if (includeCellList.size() > 0) {
                                CategoryItemCell item = includeCellList.get(0);
                                item.setSelectTickVisibility(GONE);
                                includeCellList.clear();
                            }
                            includeCellList.add(cell);
                            cell.setSelectTickVisibility(VISIBLE);
                            currentSelectCell = cell;
                        }

                        if (onTickCheckListener != null) {
                            onTickCheckListener.onTickCheck(currentSelectCell);
                        }
                    }
                }
            });
            addView(cell, itemParam);
        }
    }

    //单项点击监听器
    public interface OnTickCheckListener {
        void onTickCheck(CategoryItemCell currentSelectCell);
    }

    /**
     * Although declared after initView, this initializer runs before the constructor body, so the
     * list exists before any row can be clicked.
     */
    private List<CategoryItemCell> includeCellList = new ArrayList<>();
    private OnTickCheckListener onTickCheckListener;

    public void setOnTickCheckListener(OnTickCheckListener onTickCheckListener) {
        this.onTickCheckListener = onTickCheckListener;
    }

    /**
     * Null until the first row click.
     */
    private CategoryItemCell currentSelectCell;

    /**
     * 获取当前选中的cell
     */
    public CategoryItemCell getCurrentSelectCategoryCell() {
        return currentSelectCell;
    }

    /**
     * Selection goes through performClick, so tick state, currentSelectCell and the listener
     * update exactly as for a tap. Example: subject "3" gives index 2, the third row; "0" gives -1
     * and is ignored by the range check.
     */
    public void setCurrentSelectCategoryCell(String subject) {
        int index = getIndexByCategoryId(subject);
        if (index >= 0 && index < getChildCount()) {
            CategoryItemCell cellView = (CategoryItemCell) getChildAt(index);
            if (cellView != null) {
                cellView.performClick();
            }
        }
    }

    public int getIndexByCategoryId(String subject) {
        // Treats the subject as a 1-based position; a null or non-numeric subject makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(subject) - 1;
    }

    /**
     * 分类组件
     *
     */
    public static class CategoryItemCell extends RelativeLayout {

        private ImageView itemImgae;
        private TextView categoryName;
        private View dividerLine;
        private ImageView selectTick;

        /**
         * Null until setCategoryCellInfo is called.
         */
        private CategoryCellInfo cellInfo;

        ///////////////////////////////////////Get Set Method

        /**
         * 获取当前CategoryItemCell对应的分类id
         */
        public String getCorrespondingCategoryId() {
            // Returns null both when no info is set and when the info's id was never set, since
            // the CategoryCellInfo constructors leave it null.
            if (cellInfo != null) {
                return cellInfo.getCategoryId();
            } else {
                return null;
            }

        }

        /**
         * info must not be null. The left icon ends up showing leftResId because the later call
         * replaces the first; the tick keeps its default check drawable unless the info carries a
         * non-zero right id.
         */
        public void setCategoryCellInfo(CategoryCellInfo info) {
            cellInfo = info;
            itemImgae.setImageResource(info.getResId());
            categoryName.setText(info.getCategoryName());

            itemImgae.setImageResource(cellInfo.getLeftResId());
            if (cellInfo.getResId() != 0) {
                selectTick.setImageResource(cellInfo.getResId());
            }
        }

        public CategoryItemCell(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            // Makes the whole row a tap target.
            setClickable(true);
            setBackgroundColor(Color.WHITE);

            //添加分类图标
            itemImgae = new ImageView(context);
            // The ids let the name sit to the right of the icon and let the divider start at the
            // name's left edge, leaving the icon column without a line.
            itemImgae.setId(R.id.categoryCellImage);
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgParam.leftMargin = ShareData.PxToDpi_xhdpi(30);
            imgParam.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(itemImgae, imgParam);

            categoryName = new TextView(context);
            categoryName.setGravity(Gravity.CENTER);
            categoryName.setId(R.id.categoryCellName);
            categoryName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            categoryName.setTextColor(Color.BLACK);

            RelativeLayout.LayoutParams txParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            txParam.addRule(RIGHT_OF, R.id.categoryCellImage);
            txParam.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            txParam.leftMargin = ShareData.PxToDpi_xhdpi(24);
            addView(categoryName, txParam); // 添加分类名称

            selectTick = new ImageView(context);   // 打勾用的图片
            selectTick.setImageResource(R.drawable.cloudalbum_category_selected_tick);
            selectTick.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams tickParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tickParam.addRule(ALIGN_PARENT_RIGHT, TRUE);
            tickParam.addRule(CENTER_VERTICAL, TRUE);
            tickParam.rightMargin = ShareData.PxToDpi_xhdpi(30);
            addView(selectTick, tickParam);

            // 初始时隐藏掉打勾图标
            selectTick.setVisibility(View.GONE);
            // One scaled pixel high along the bottom, from the name's left edge to the right side.
            dividerLine = new View(context);  // 底部分割线
            dividerLine.setBackgroundColor(Color.parseColor("#E8E8E9"));
            RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(1));
            lineParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.categoryCellName);
            lineParam.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            addView(dividerLine, lineParam);
        }

        public void setUpLeftImageIcon() {
            itemImgae.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public ImageView getLeftImageIcon() {
            return itemImgae;
        }

        /**
         * Pass -1 to keep either current value. The int -1 is 0xFFFFFFFF, opaque white, so white
         * cannot be set as the font color through this method.
         */
        public void setUpCategoryName(float fontSize, int fontColor) {
            if (fontSize != -1)
                categoryName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            if (fontColor != -1) {
                categoryName.setTextColor(fontColor);
            }
        }

        public void setUpRightImageIcon() {
            selectTick.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public ImageView getRightImageIcon() {
            return selectTick;
        }

        /**
         * Called by the list's click handler with VISIBLE or GONE to show which row is selected.
         */
        public void setSelectTickVisibility(int visibility) {
            selectTick.setVisibility(visibility);
        }

    }

    /**
     * 分类组件补偿信息类
     *
     */
    public static class CategoryCellInfo {
        /**
         * Shown by the row's tick when non-zero; exposed through getResId.
         */
        private int rightResId;  // 选中图标
        private int leftResId;  //左侧图标
        private String categoryName;
        /**
         * No constructor sets it, so it stays null until setCategoryId.
         */
        private String categoryId;// 分类id
        private int positionIndex;

        public CategoryCellInfo(String name) {
            // The shorter constructors default both icon ids to 0, which leaves the tick on its
            // default drawable.
            this(name, 0);
        }

        public CategoryCellInfo(String colorName, int leftId) {
            this(colorName, leftId, 0);
        }

        public CategoryCellInfo(String colorName, int leftId, int rightId) {
            categoryName = colorName;
            leftResId = leftId;
            rightResId = rightId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public int getResId() {
            return rightResId;
        }

        public void setRightResId(int rightResId) {
            this.rightResId = rightResId;
        }

        public int getLeftResId() {
            return leftResId;
        }

        public void setLeftResId(int leftResId) {
            this.leftResId = leftResId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public int getPositionIndex() {
            return positionIndex;
        }

        public void setPositionIndex(int positionIndex) {
            this.positionIndex = positionIndex;
        }
    }
}
