/*
 * Lists SortEntry items under one header row for choosing a country or area, grouped by the first
 * letter of each entry's code. Adapter position 0 is the header (view type 1), and position p ≥ 1
 * shows countries.get(p - 1), so every index crosses that off-by-one. The row views are built in
 * code with fixed ids that the view holder then looks up. On bind, a row shows its letter label
 * only when it is the first row of its letter group; other rows show a divider line instead. A
 * click reports the entry's title to the registered listener.
 */
package com.elnenor.account.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeColors;

import com.elnenor.account.util.SortEntry;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

import java.util.List;

public class ChooseCountryAdapter extends RecyclerView.Adapter<ChooseCountryAdapter.CountryViewHolder> implements SectionIndexer {
    /**
     * Held as given, not copied; getItemCount is always its size plus one for the header.
     */
    private List<SortEntry> countries = null;
    private CountryClickListener clickListener;
    /**
     * Chooses title2 (true) or pinyin (false) as the row's displayed name.
     */
    private boolean showEnglishName;

    public ChooseCountryAdapter(List<SortEntry> countries, boolean showEnglishName) {
        this.countries = countries;
        this.showEnglishName = showEnglishName;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder uses the two-argument constructor, which looks up no child views, so
        // all of its view fields stay null.
        if (viewType == 1) {
            return new CountryViewHolder(createHeaderView(parent.getContext()), 1);
        } else {
            return new CountryViewHolder(createItemView(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // Position 0 is the header and is left untouched, since its holder has no child views to
        // fill.
        if (position >= 1) {
            final SortEntry entry = countries.get(position - 1);
            // getSectionForPosition takes a list index, while getPositionForSection returns an
            // adapter position. For codes A, A, B at positions 1, 2 and 3, position 2 finds first
            // position 1 for 'A' and shows the divider, and position 3 finds itself for 'B' and
            // shows the label.
            if (position == getPositionForSection(getSectionForPosition(position - 1))) {
                holder.sortView.setVisibility(View.VISIBLE);
                holder.sortView.setText(entry.getCode());
                holder.topLine.setVisibility(View.GONE);
            } else {
                // When the lookup does not match (it returns -1 if no uppercase first letter
                // equals the section), the first row still gets its label.
                if (position == 1) {
                    holder.sortView.setVisibility(View.VISIBLE);
                    holder.sortView.setText(entry.getCode());
                    holder.topLine.setVisibility(View.GONE);
                } else {
                    holder.sortView.setVisibility(View.GONE);
                    holder.topLine.setVisibility(View.VISIBLE);
                }
            }
            if (showEnglishName) {
                holder.nameView.setText(entry.getTitle2());
            } else {
                holder.nameView.setText(entry.getPinyin());
            }
            // Shows the title with a plus sign in front, e.g. title "44" becomes "+44".
            holder.codeView.setText(String.format("+%s", entry.getTitle()));
            // A new listener is attached on every bind; it reads clickListener when tapped, so a
            // listener set after binding still receives clicks.
            holder.countryArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the entry's title, the same value shown after the "+", not its
                        // code.
                        clickListener.onCountryClick(entry.getTitle());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return countries.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    @Override
    public Object[] getSections() {
        // Returns no section objects; grouping relies only on the two lookup methods below.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // len equals countries.size(). The linear scan returns the first entry whose uppercased
        // first letter equals the section, shifted by one for the header, so each bind does work
        // that grows with the list.
        for (int i = 0, len = getItemCount() - 1; i < len; i++) {
            String sortStr = countries.get(i).getCode().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                // 第0项是头部，所以位置要加1
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // position here is an index into countries, not an adapter position; the result is the
        // code's first char as an int, not uppercased.
        return countries.get(position).getCode().charAt(0);
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {
        private TextView sortView;
        private RelativeLayout countryArea;
        private View topLine;
        private TextView nameView;
        private TextView codeView;
        private LinearLayout itemContainer;
        /**
         * Used only for the header; no child views are found, so bind code must not touch its
         * fields.
         */
        public CountryViewHolder(View itemView, int type) {
            super(itemView);
        }

        public CountryViewHolder(View itemView) {
            super(itemView);
            // These ids are the ones assigned in createItemView; changing one side without the
            // other leaves fields null.
            itemContainer = itemView.findViewById(R.id.ll_item_container);
            sortView = itemView.findViewById(R.id.tv_area_sort);
            countryArea = itemView.findViewById(R.id.rl_country_area);
            topLine = itemView.findViewById(R.id.v_top_line);
            nameView = itemView.findViewById(R.id.tv_country_name);
            codeView = itemView.findViewById(R.id.tv_country_code);
        }
    }

    /**
     * Builds the header: a vertical layout holding one title text view, with height and margins
     * scaled by DimensionScaler.
     */
    private View createHeaderView(Context context) {
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView chooseView = new TextView(context);
        chooseView.setGravity(Gravity.CENTER_VERTICAL);
        chooseView.setText(context.getString(R.string.selectCountryArea));
        chooseView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        chooseView.setTextColor(ThemeColors.getBlackColor());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(150));
        params.leftMargin = DimensionScaler.fitHeight1080(40);
        params.bottomMargin = DimensionScaler.fitHeight1920Ratio(120);
        headerLayout.addView(chooseView, params);
        return headerLayout;
    }

    /**
     * Builds a row: an outer vertical layout, then a left-margined container with the letter label
     * above a relative layout. That relative layout holds the top divider, the name on the left
     * and the code on the right.
     */
    private View createItemView(Context context) {
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setId(R.id.ll_item_container);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.leftMargin = DimensionScaler.fitHeight1080(40);
        itemLayout.addView(containerLayout, containerParams);

        // area_sort
        TextView sortView = new TextView(context);
        sortView.setId(R.id.tv_area_sort);
        // Starts hidden; onBindViewHolder decides per row whether the label or the divider shows.
        sortView.setVisibility(View.GONE);
        sortView.setGravity(Gravity.CENTER_VERTICAL);
        sortView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sortView.setTextColor(context.getResources().getColor(R.color.choose_country_737373));
        LinearLayout.LayoutParams sortParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(104));
        containerLayout.addView(sortView, sortParams);

        // country_area
        RelativeLayout countryAreaLay = new RelativeLayout(context);
        countryAreaLay.setId(R.id.rl_country_area);
        LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(165));
        containerLayout.addView(countryAreaLay, areaParams);

        // top_line
        View topView = new View(context);
        topView.setId(R.id.v_top_line);
        // White at 10 percent alpha: 255 * 0.1f = 25.5, truncated to 25.
        topView.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getWhiteColor(), (int) (255 * 0.1f)));
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(2));
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countryAreaLay.addView(topView, topParams);

        // name
        TextView nameView = new TextView(context);
        nameView.setId(R.id.tv_country_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setTextColor(ThemeColors.getBlackColor());
        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nameViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryAreaLay.addView(nameView, nameViewParams);

        // code
        TextView codeView = new TextView(context);
        codeView.setId(R.id.tv_country_code);
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Black at half alpha: 255 * 0.5f = 127.5, truncated to 127.
        codeView.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), (int) (255 * 0.5f)));
        RelativeLayout.LayoutParams codeViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        codeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        codeViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        codeViewParams.rightMargin = DimensionScaler.fitHeight1080(90);
        countryAreaLay.addView(codeView, codeViewParams);

        return itemLayout;
    }

    public void setOnItemClickListener(CountryClickListener listener) {
        clickListener = listener;
    }

    public interface CountryClickListener {
        /**
         * Receives the entry's title, despite the parameter name.
         */
        void onCountryClick(String code);
    }
}
