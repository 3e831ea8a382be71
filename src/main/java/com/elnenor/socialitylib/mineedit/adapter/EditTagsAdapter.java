/*
 * Shows one row per tag category: its name, a FlowLayout of tag chips built in code, and a final
 * chip that opens custom tag entry. Each category's selection is a list of tag names in
 * selectedByCategory, keyed by cat_id parsed as an int, so it persists when rows are rebound.
 * filteredCategories must line up with categories by position and hold a non-null sub_tag_list at
 * each one. When a row is bound its names seed the selection, and each click adds or removes the
 * matching MineTagInfo there. A category accepts at most 10 tags, both from clicks and before
 * custom entry opens. Call setFilteredCategories before the rows are bound.
 */
package com.elnenor.socialitylib.mineedit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineTagInfo;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class EditTagsAdapter extends RecyclerView.Adapter<EditTagsAdapter.EditTagsViewHolder> {
    /**********************************************
    field statement
    **********************************************/
    private Context context;
    /**
     * Source of the rows; each entry's sub_tag_list supplies the chips.
     */
    private ArrayList<MineCatInfo> categories;
    private OnTagClickListener tagClickListener;
    private OnTagCustomizeClickListener customizeClickListener;
    /**
     * Raw lists of tag name Strings, one per category, reused across binds so chip colours survive
     * recycling.
     */
    private SparseArray<ArrayList> selectedByCategory = new SparseArray();
    /**
     * The limit used in the custom chip's toast; the tag click check and its toast use the literal
     * 10, so both must change together.
     */
    private final int maxTags = 10;
    /**
     * Indexed by the same position as categories; it acts as the caller-visible record of chosen
     * tags per category.
     */
    private ArrayList<MineCatInfo> filteredCategories;

    /**********************************************
    function statement
    **********************************************/
    public EditTagsAdapter(Context context, ArrayList<MineCatInfo> categories) {
        this.context = context;
        this.categories = categories;
        this.filteredCategories = new ArrayList<MineCatInfo>();
    }

    @NonNull
    @Override
    public EditTagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(this.context).inflate(ResourceIds.item_edit_tags,parent,false);
        return new EditTagsViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull EditTagsViewHolder holder, int position) {
        // A null category entry leaves the recycled row's old views in place.
        if(null != categories && null != categories.get(position)) {
            holder.bind(categories.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return null == categories ? 0 : categories.size();
    }

    public void release() {
        this.context = null;
    }

    public void setFilteredCategories(List<MineCatInfo> filtered) {
        // The list is cast, so it must actually be an ArrayList, or this throws
        // ClassCastException.
        this.filteredCategories = (ArrayList)filtered;
    }

    public void setOnItemCustomizeClickListener(OnTagCustomizeClickListener customizeClickListener) {
        this.customizeClickListener = customizeClickListener;
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public class EditTagsViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        private TextView titleView;
        private FlowLayout tagsLayout;

        EditTagsViewHolder (View rootView) {
            super(rootView);

            this.rootView = rootView;

            this.titleView = rootView.findViewById(IdRes2.tv_category);
            this.tagsLayout = rootView.findViewById(IdRes2.flow_tags);
        }

        //初始化标签
        public void bind(MineCatInfo catInfo, final int position) {
            final ArrayList<MineTagInfo> subTags = catInfo.sub_tag_list;

            titleView.setText(catInfo.cat_name);

            //取缓存
            final ArrayList selected;
            // cat_id must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException here and in the click handler.
            if(null == selectedByCategory.get(Integer.parseInt(catInfo.cat_id))) {
                selected = new ArrayList<String>();
                selectedByCategory.put(Integer.parseInt(catInfo.cat_id), selected);
            } else {
                selected = selectedByCategory.get(Integer.parseInt(catInfo.cat_id));
            }
            // Cleared before the empty check, so a recycled row whose category has no tags shows
            // no chips.
            tagsLayout.removeAllViews();

            //循环生成标签，最后一个位置放自定义标签
            if(null == subTags || subTags.size() <= 0) { return; }

            // Runs size + 1 times. With 3 tags, i = 0, 1 and 2 add tag chips and i = 3 adds the
            // custom chip last.
            for(int i = 0; i <= subTags.size(); i ++) {
                if(0 != i && i == subTags.size()) {
                    addCustomTag(catInfo, position, selected);
                } else {
                    addTagView(catInfo, position, selected, i);
                }
            }
        }

        private void addTagView(final MineCatInfo catInfo, final int position, final ArrayList selected, final int j) {
            final ArrayList<MineTagInfo> subTags = catInfo.sub_tag_list;

            final RelativeLayout container = new RelativeLayout(context);
            container.setBackgroundResource(DrawableIds.bg_tag);
            // The cast requires bg_tag to load as a GradientDrawable; the chip's colour is then
            // changed through this reference.
            final GradientDrawable background = (GradientDrawable)container.getBackground();
            container.setGravity(Gravity.CENTER);
            this.tagsLayout.addView(container);

            TextView text = new TextView(context);
            text.setMaxLines(1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            text.setText(subTags.get(j).tag_name);
            container.addView(text);
            final TextView label = text;

            // Names found in the filtered list for this position are added to the selection but
            // never removed, so earlier selections are kept on rebind.
            for(MineTagInfo availableTag : filteredCategories.get(position).sub_tag_list) {
                if(subTags.get(j).tag_name.equals(availableTag.tag_name)) {
                    //保证contains情况出现
                    if(!selected.contains(availableTag.tag_name))
                        selected.add(availableTag.tag_name);

                    break;
                }
            }
            //初始化标签状态
            Boolean isContained = selected.contains(subTags.get(j).tag_name);
            // A selected chip uses the category's background_color, which must be a string
            // Color.parseColor accepts, with white text; an unselected chip uses fixed greys.
            if(isContained) {
                background.setColor(Color.parseColor(catInfo.background_color));
                label.setTextColor(context.getResources().getColor(ColorRes2.ColorTxtWhite));
            } else {
                background.setColor(Color.parseColor("#f6f6f6"));
                label.setTextColor(Color.parseColor("#404040"));
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断分类内可以选择的个数
                    int s = selected.size();
                    MineTagInfo modal = subTags.get(j);
                    Boolean isSelected = selected.contains(subTags.get(j).tag_name);
                    if(isSelected) {
                        selected.remove(subTags.get(j).tag_name);
                        background.setColor(Color.parseColor("#f6f6f6"));
                        label.setTextColor(Color.parseColor("#404040"));

                        // Removes only the first filtered entry with the same name, keeping
                        // filteredCategories in step with selected.
                        for(int i=0;i<filteredCategories.get(position).sub_tag_list.size();i++){
                           if(subTags.get(j).tag_name.equals(filteredCategories.get(position).sub_tag_list.get(i).tag_name)){
                               filteredCategories.get(position).sub_tag_list.remove(i);
                               break;
                           }
                        }
                    } else {
                        // For example, with 10 already chosen, an unselected chip shows the toast
                        // and stays unchanged, and the listener below still fires with false.
                        if(s < 10){
                            selected.add(subTags.get(j).tag_name);
                            background.setColor(Color.parseColor(catInfo.background_color));
                            label.setTextColor(context.getResources().getColor(ColorRes2.ColorTxtWhite));
                            filteredCategories.get(position).sub_tag_list.add(modal);
                        } else {
                            ToastUtils.showToast(context, String.format(context.getString(StringRes2.select_limit_tip), 10), Toast.LENGTH_SHORT);
                        }
                    }

                    // The same list object is stored again; the map already refers to it, so this
                    // only ensures the entry exists.
                    selectedByCategory.put(Integer.parseInt(catInfo.cat_id), selected);

                    if(null != tagClickListener) {
                        // isChecked is the chip's state after the click, read back from the
                        // selection.
                        tagClickListener.onTagClick(subTags.get(j), position, selected.contains(subTags.get(j).tag_name));
                    }
                }
            });
        }

        private void addCustomTag(final MineCatInfo catInfo, final int position, final ArrayList selected) {
            final LinearLayout container = new LinearLayout(context);
            // Horizontal padding only; the height comes from bg_tag and the content.
            container.setPadding(ViewUtils.toPixel(20),0,ViewUtils.toPixel(20),0);
            container.setBackgroundResource(DrawableIds.bg_tag);
            ViewUtils.tintBackground(container,0xfff6f6f6);
            container.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(context);
            icon.setBackgroundResource(DrawableIds.bg_tag_icon);
            // The add icon's badge and the label both take the category colour, so the custom chip
            // matches its category.
            ViewUtils.tintBackground(icon,Color.parseColor(catInfo.background_color));
            icon.setImageResource(DrawableIds.ic_tag_add);

            LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParam.rightMargin = ViewUtils.toPixel(10);
            container.addView(icon, iconParam);

            TextView text = new TextView(context);
            text.setId(IdRes2.tv_custom_tag);
            text.setMaxLines(1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            text.setText(StringRes2.custom_tag);
            text.setTextColor(Color.parseColor(catInfo.background_color));
            container.addView(text);
            this.tagsLayout.addView(container);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Custom entry opens only below 10 selections; at the limit a toast shows
                    // maxTags instead.
                    if(selected.size()<10) {
                        if(null != customizeClickListener) {
                            customizeClickListener.onCustomizeClick(container, position, catInfo.cat_id);
                        }
                    }else{
                        ToastUtils.showToast(context, String.format(context.getString(StringRes2.select_limit_tip),maxTags),Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Fired after every tag click, including one refused at the limit, once the chip's colours and
     * both selection lists are updated.
     */
    public interface OnTagClickListener {
        //position is the index of the category
        void onTagClick(MineTagInfo modal, int position, boolean isChecked);
    }

    /**
     * Fired only when the category has fewer than 10 selections; container is the custom chip
     * itself.
     */
    public interface OnTagCustomizeClickListener {
        //catId is the id of the category
        void onCustomizeClick(View container, int position, String catId);
    }
}
