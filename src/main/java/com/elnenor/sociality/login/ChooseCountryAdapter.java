/*
 * Feeds a RecyclerView that lists countries for area-code selection. One fixed title row sits at
 * adapter position 0, then one row per SortEntry, so a list index is always the position minus
 * one. Rows are built in code, and the view holder finds children by the ids set in
 * createItemView. The SectionIndexer methods group entries by the first letter of getCode, so the
 * first row of each group shows that letter as a heading. A tap reports the entry's getTitle
 * through the registered listener.
 */
package com.elnenor.sociality.login;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.account.util.SortEntry;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

import java.util.List;

public class ChooseCountryAdapter extends RecyclerView.Adapter<ChooseCountryAdapter.CountryViewHolder> implements SectionIndexer {
    // 是否使用中文的国家名
    private boolean useChineseNames;
    /**
     * Held by reference and must be non-null, since getItemCount calls size on it. Only the first
     * entry of each letter gets a heading, so entries that share a first letter should be
     * adjacent.
     */
    private List<SortEntry> countries = null;
    private OnCountrySelectedListener listener;

    public ChooseCountryAdapter(List<SortEntry> countries, boolean useChineseNames){
        this.countries = countries;
        this.useChineseNames = useChineseNames;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only position 0 has type 1. The header holder looks up no children, so its fields stay
        // null; onBindViewHolder never touches them.
        if(viewType == 1) { // 标题头
            return new CountryViewHolder(createHeaderView(parent.getContext()), viewType);
        }
        return new CountryViewHolder(createItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, int position) {
        // 位置0为标题头
        if (position >= 1) {
            final SortEntry entry = countries.get(position-1);
            // A heading shows when this row is the first of its letter group. Example with codes
            // A, A, B: position 2 looks up section 'A', whose first index 0 maps back to position
            // 1, so it gets a divider line instead. Position 3 maps 'B' to index 2 and back to 3,
            // so it gets a heading.
            if (position == getPositionForSection(getSectionForPosition(position - 1))) {
                holder.sortLabel.setVisibility(View.VISIBLE);
                holder.sortLabel.setText(entry.getCode());
                holder.topLine.setVisibility(View.GONE);
            } else if(position == 1) {
                holder.sortLabel.setVisibility(View.VISIBLE);
                holder.sortLabel.setText(entry.getCode());
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.sortLabel.setVisibility(View.GONE);
                holder.topLine.setVisibility(View.VISIBLE);
            }
            // Shows getTitle2 when Chinese names are chosen, else getPinyin; the code column
            // always shows getTitle with a plus sign.
            if(useChineseNames) {
                holder.countryNameText.setText(entry.getTitle2());
            } else {
                holder.countryNameText.setText(entry.getPinyin());
            }
            holder.countryCodeText.setText(String.format("+%s", entry.getTitle()));
            // 单击监听
            holder.countryArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        // 获得选择的国家的区号
                        listener.onCountrySelected(entry.getTitle());
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is the header type and 2 a country row; onCreateViewHolder only checks for 1.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // 加1，为标题头
        return countries.size() + 1;
    }

    public void setOnItemClickListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(String code);
    }

    // 获得国家对应的首字母相同国家的首位置
    @Override
    public int getPositionForSection(int sectionIndex) {
        // 由于增加了标题头，故-1
        for (int i = 0, j = getItemCount() - 1; i < j; i++) {
            if (countries.get(i).getCode().toUpperCase().charAt(0) == sectionIndex) {
                // 由于增加了标题头，故+1
                return i +1;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Takes a list index, not an adapter position, and returns the first character of the code
        // as the section, without upper-casing it.
        return countries.get(position).getCode().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemContainer;
        private TextView sortLabel;
        private RelativeLayout countryArea;
        private View topLine;
        private TextView countryNameText;
        private TextView countryCodeText;

        public CountryViewHolder(View itemView, int viewType) {
            super(itemView);
        }

        /**
         * Finds children by the ids assigned in createItemView, so the ids there and here must
         * match.
         */
        public CountryViewHolder(View itemView) {
            super(itemView);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.ll_item_container);
            sortLabel = (TextView) itemView.findViewById(R.id.tv_area_sort);
            countryArea = (RelativeLayout) itemView.findViewById(R.id.rl_country_area);
            topLine = itemView.findViewById(R.id.v_top_line);
            countryNameText = (TextView) itemView.findViewById(R.id.tv_country_name);
            countryCodeText = (TextView) itemView.findViewById(R.id.tv_country_code);
        }
    }

    /**
     * Builds a row as an outer vertical LinearLayout holding an inner one with a left margin.
     * Inside sit the letter heading, hidden until bind shows it, and the country area: divider at
     * top, name at left, code at right. Heights and margins come from DimensionScaler.
     */
    private View createItemView(Context context) {
        LinearLayout itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout container = new LinearLayout(context);
        container.setId(R.id.ll_item_container);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DimensionScaler.fitHeight1080(40);
        itemContainer.addView(container, lp);

        // 首字母
        TextView sortLabel = new TextView(context);
        sortLabel.setId(R.id.tv_area_sort);
        sortLabel.setVisibility(View.GONE);
        sortLabel.setGravity(Gravity.CENTER_VERTICAL);
        sortLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sortLabel.setTextColor(0xff222222);
        container.addView(sortLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(104)));

        // 国家区域
        RelativeLayout countryArea = new RelativeLayout(context);
        countryArea.setId(R.id.rl_country_area);
        container.addView(countryArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(165)));

        // 分隔线
        View topLine = new View(context);
        topLine.setId(R.id.v_top_line);
        topLine.setBackgroundColor(0xfff4f4f4);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(2));
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countryArea.addView(topLine, topParams);

        // 国家名字
        TextView countryName = new TextView(context);
        countryName.setId(R.id.tv_country_name);
        countryName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        countryName.setTextColor(0xff222222);
        RelativeLayout.LayoutParams countryNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countryNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        countryNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryArea.addView(countryName, countryNameParams);

        // 国家区号
        TextView countryCode = new TextView(context);
        countryCode.setId(R.id.tv_country_code);
        countryCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        countryCode.setTextColor(0xff222222);
        RelativeLayout.LayoutParams countryCodeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countryCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countryCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countryCodeParams.rightMargin = DimensionScaler.fitHeight1080(90);
        countryArea.addView(countryCode, countryCodeParams);

        return itemContainer;
    }

    /**
     * Builds the title row: one large label showing the selectCountryArea string, with left and
     * bottom margins. Nothing in it is bound later.
     */
    private View createHeaderView(Context context) {
        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView lable = new TextView(context);
        lable.setGravity(Gravity.CENTER_VERTICAL);
        lable.setText(context.getString(R.string.selectCountryArea));
        lable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        lable.setTextColor(0xff222222);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(150));
        lp.leftMargin = DimensionScaler.fitHeight1080(40);
        lp.bottomMargin = DimensionScaler.fitHeight1920Ratio(120);
        headerContainer.addView(lable, lp);
        return headerContainer;
    }
}
