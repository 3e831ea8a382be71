/*
 * Feeds a RecyclerView with a wallet bill list laid out as one header row, one row per transaction
 * record and one footer row, so adapter position p shows items[p - 1]. replaceRows swaps in a new
 * page and the total shown in the header, appendRows adds rows before the footer, and
 * setFooterState redraws the footer as loading, hidden, no-more or gone. Record rows pick sign,
 * colour, description and status text from the record's trace type. They also tag their view with
 * the record id and channel, so the shared onClick can pass both to the registered listener while
 * item clicks are enabled.
 */
package com.elnenor.datingwalletlib.accountbill.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.ExtraResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.accountbill.data.WalletTraceBean;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.adapter.BaseAdapter;
import com.elnenor.datingwalletlib.frame.adapter.CommonViewHolder;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillRecordAdapter extends BaseAdapter<CommonViewHolder> implements View.OnClickListener
{
    private static final String logTag=BillRecordAdapter.class.getSimpleName();
    /**
     * Total record count taken from the last replaceRows; the header hides its count text while
     * this is zero or less.
     */
    private int totalCount;
    /**
     * Footer states accepted by setFooterState; updateFooter switches on them and leaves the tip
     * text untouched for any other value.
     */
    public static final int STATE_LOAD_VISIBLE = 1021;
    public static final int STATE_LOAD_NO_MORE = 1022;
    public static final int STATE_LOAD_HIDDEN = 1023;
    public static final int STATE_LOAD_GONE = 1024;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Backing rows, never null after construction because a null list is replaced by an empty one;
     * row i appears at adapter position i + 1.
     */
    private List<WalletTraceBean.DataBean.RowsBean> items;
    /**
     * Starts as STATE_LOAD_GONE, so the footer shows neither indicator nor text until
     * setFooterState is called.
     */
    private int footerState = STATE_LOAD_GONE;
    private BillRecordItemClickListener itemClickListener2;

    /**
     * item 点击开关
     */
    private boolean itemClickEnabled = true;
    /**
     * loadMore 点击开关 也可以理解为当前状态 启用/不启用
     */
    private boolean loadMoreEnabled;
    /**
     * Overwritten with the id of whichever record was bound most recently, which follows binding
     * order rather than list order.
     */
    private String lastItemId;//标志最后一个item id
    /**
     * A non-null list is kept as is rather than copied, so later appendRows calls add to the
     * caller's own list.
     */
    public BillRecordAdapter(Context context, List<WalletTraceBean.DataBean.RowsBean> items)
    {
        this.context = context;
        if (items == null)
        {
            this.items = new ArrayList<>();
        }
        else
        {
            this.items = items;
        }
        this.inflater = LayoutInflater.from(context);
    }



    @Override
    public int getItemCount()
    {
        // Adds two for the header and footer: an empty list gives 2 rows, and 3 records give 5,
        // with positions 0 and 4 being header and footer.
        return items == null ? 0 : items.size() +2;
    }

    private static final int ITEM_HEADER = 100;
    public static final int ITEM = 101;
    private static final int ITEM_FOOTER = 102;

    @Override
    public int getItemViewType(int position)
    {
        // Position 0 is the header and items.size() + 1 the footer; with 3 records, positions 1 to
        // 3 are records and 4 is the footer.
        if (position == 0)
        {
            return ITEM_HEADER;
        }
        else if (position == items.size()+1)
        {
            return ITEM_FOOTER;
        }
        else
        {
            return ITEM;
        }
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
        switch (getItemViewType(position))
        {
            case ITEM_HEADER:
                TextView tv_number = (TextView) holder.getView(ViewIds.tvNumber);
                // A count of zero or less hides the whole line instead of showing a zero count.
                if(totalCount <=0){
                    tv_number.setVisibility(View.GONE);
                }else{
                    tv_number.setVisibility(View.VISIBLE);
                    tv_number.setText("收支记录："+totalCount+"笔");
                }

                Logger2.e(logTag,"onBindViewHolder: "+totalCount);
                break;
            case ITEM:
                bindRecordItem(position, holder);
                break;
            case ITEM_FOOTER:
                updateFooter(position, holder);
                break;
            default:break;
        }
    }
    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = null;
        switch (viewType)
        {
            case ITEM_HEADER:
                view = inflater.inflate(ResourceIds2.item_account_bill_head, parent, false);
                break;
            case ITEM:
                view = inflater.inflate(ResourceIds2.item_account_bill_list, parent, false);
                break;
            case ITEM_FOOTER:
                view = inflater.inflate(ResourceIds2.item_app_list_footer_drawable, parent, false);
                break;
            default:break;
        }
        // getItemViewType returns only the three handled types, so one of the branches above has
        // inflated the view.
        return CommonViewHolder.create(view);
    }

    /**
     * 设置 loadMore 点击开关
     *
     * @param enabled enabled
     */
    public void setLoadMoreEnabled(boolean enabled)
    {
        this.loadMoreEnabled = enabled;
    }
    /**
     * Binds the record at position - 1, since position 0 is the header; a null record at that slot
     * leaves the row unbound.
     */
    private void bindRecordItem(int position, CommonViewHolder holder)
    {
        if (items != null && items.get(position - 1) != null)
        {
            WalletTraceBean.DataBean.RowsBean item = items.get(position - 1);
            // Stored as a string so it can go into the view tag that onClick reads back.
            lastItemId=item.getId()+"";
            String appChannel=item.getAppChannel();//交易渠道

            TextView tvAmount = (TextView) holder.getView(ViewIds.tvAmt);//具体交易额数值
            TextView tvStatus = (TextView) holder.getView(ViewIds.tvStatus);//交易描述
            TextView tvDate = (TextView) holder.getView(ViewIds.tvDate);//交易时间
            TextView tvProcess=(TextView) holder.getView(ViewIds.tvProcess);//交易处理状态
            // onClick reads these two tags from the clicked view and passes them to the listener
            // as the record id and channel.
            holder.itemView.setTag(ViewIds.tag_key_a,lastItemId);
            holder.itemView.setTag(ExtraResourceIds.tag_key_a_text,appChannel);
            // The adapter itself is the listener, so every record row shares one onClick and its
            // enable check.
            holder.getView(ViewIds.layoutAccBillList).setOnClickListener(this);
            //日期
            setDateUi(item, tvDate);
            //描述
            String desc = item.getDesc();
            String traceType = item.getTraceType();//类型
            String handleResult=item.getStatus();
            String amountText=item.getAmount();
            // An empty or null amount string formats as 0.0; a non-numeric string makes
            // parseDouble throw NumberFormatException.
            double amount=0.0;
            if(!TextUtils.isEmpty(amountText)){
                amount = Double.parseDouble(amountText);
            }
            //使用金额格式化
            if (!TextUtils.isEmpty(traceType))
            {
                // Outgoing types (TRANSFER_BALANCE, WITHDRAW, SOCIAL_TRANSFER_BALANCE) get a "-"
                // prefix and opaque gray text; every other recognised type gets "+" and the
                // theme's tertiary text colour.
                if (TextUtils.equals(traceType, "TRANSFER_BALANCE"))
                {
                    tvAmount.setText("-" + NumberFormatter.formatMoney(amount));
                    tvAmount.setTextColor(0xFF666666);
                    // Under this theme a fixed description replaces the channel-plus-description
                    // text.
                    if(ThemeApplier.isCamhommeTheme()){
                        tvStatus.setText("型男相机商品交易支出");
                    }else{
                        // Example: channel "A" and desc "B" show as "AB支出"; a null channel or desc
                        // is concatenated as the text "null".
                        tvStatus.setText(appChannel + desc + "支出");
                    }
                    //无状态显示
                    tvProcess.setVisibility(View.GONE);
                }
                else if (TextUtils.equals(traceType, "REFUND_TRANSFER"))
                {
                    tvAmount.setText("+" + NumberFormatter.formatMoney(amount));
                    if(ThemeApplier.isCamhommeTheme()){
                        tvStatus.setText("型男相机商品交易退款");
                    }else{
                        tvStatus.setText(appChannel + desc + "退款");
                    }
                    ThemeApplier.styleTextColorTertiary(tvAmount);
                    tvProcess.setVisibility(View.GONE);
                }
                else if (TextUtils.equals(traceType, "WITHDRAW"))
                {
                    tvAmount.setText("-" + NumberFormatter.formatMoney(amount));
                    tvAmount.setTextColor(0xFF666666);
                    tvStatus.setText(desc);
                    tvProcess.setVisibility(View.VISIBLE);
                    // Only WITHDRAW shows tvProcess. An empty or unrecognized status shows no
                    // text.
                    tvProcess.setText("");
                    if (!TextUtils.isEmpty(handleResult))
                    {
                        //提现成功   账户提现类型 FAIL:失败、SUCCESS:成功、PROCESSING:处理中
                        if (TextUtils.equals(handleResult, "SUCCESS"))
                        {
                            tvProcess.setText("提现成功");
                        }
                        else if(TextUtils.equals(handleResult, "PROCESSING")){
                            tvProcess.setText("审核中");
                        }
                        else if (TextUtils.equals(handleResult, "FAIL"))
                        {
                            tvProcess.setText("提现失败");
                        }
                    }
                }
                //退款成功 提现金额
                else if (TextUtils.equals(traceType, "REFUND_WITHDRAW"))
                {
                    tvAmount.setText("+" + NumberFormatter.formatMoney(amount));
                    ThemeApplier.styleTextColorTertiary(tvAmount);
                    tvStatus.setText(desc);
                    //无状态显示
                    tvProcess.setVisibility(View.GONE);
                }
                // 任务大厅奖励
                else if (TextUtils.equals(traceType, "AWARD_MONEY"))
                {
                    tvAmount.setText("+" + NumberFormatter.formatMoney(amount));
                    ThemeApplier.styleTextColorTertiary(tvAmount);
                    // desc is not used for this type; the text is the channel followed by a fixed
                    // suffix.
                    tvStatus.setText(appChannel + "任务大厅奖励");//奖励来自任务大厅
                    //无状态显示
                    tvProcess.setVisibility(View.GONE);
                }
                else if (TextUtils.equals(traceType, "SOCIAL_WITHDRAW_BALANCE"))
                {
                    tvAmount.setText("+" + NumberFormatter.formatMoney(amount));
                    ThemeApplier.styleTextColorTertiary(tvAmount);
                    tvStatus.setText(appChannel + desc);
                    //无状态显示
                    tvProcess.setVisibility(View.GONE);
                }
                else if (TextUtils.equals(traceType, "DSTB_WITHDRAW"))
                {
                    tvAmount.setText("+" + NumberFormatter.formatMoney(amount));
                    ThemeApplier.styleTextColorTertiary(tvAmount);
                    tvStatus.setText(appChannel + desc);
                    //无状态显示
                    tvProcess.setVisibility(View.GONE);
                }
                else if (TextUtils.equals(traceType, "SOCIAL_CONSUME"))
                {
                    tvAmount.setText("+" + NumberFormatter.formatMoney(amount));
                    ThemeApplier.styleTextColorTertiary(tvAmount);
                    tvStatus.setText(appChannel + desc);
                    //无状态显示
                    tvProcess.setVisibility(View.GONE);
                }
                else if(TextUtils.equals(traceType,"SOCIAL_TRANSFER_BALANCE")){
                    tvAmount.setText("-" + NumberFormatter.formatMoney(amount));
                    tvAmount.setTextColor(0xFF666666);
                    tvStatus.setText(appChannel+desc);
                    //无状态显示
                    tvProcess.setVisibility(View.GONE);
                }
                else{
                    // An unrecognised type shows the bare formatted amount with no sign and a
                    // fixed unknown-type label.
                    tvAmount.setText(NumberFormatter.formatMoney(amount));
                    tvAmount.setTextColor(0xFF666666);
                    tvStatus.setText("未知交易类型");
                    tvProcess.setVisibility(View.GONE);
                }
            }
            else
            {
                // A null or empty type is shown exactly like an unrecognised one.
                tvAmount.setText(NumberFormatter.formatMoney(amount));
                tvAmount.setTextColor(0xFF666666);
                tvStatus.setText("未知交易类型");
                tvProcess.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Reads createTime as milliseconds since the epoch and formats it as yyyy-MM-dd in the
     * device's default time zone, building a new SimpleDateFormat on each bind.
     */
    private void setDateUi(WalletTraceBean.DataBean.RowsBean item, TextView tvDate)
    {
        long cTimeLong = item.getCreateTime();//创建时间
        //根据时间戳来设置显示时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(cTimeLong);
        tvDate.setText(simpleDateFormat.format(date));
    }

    /**
     * First picks the spinner or the animated image by theme, then lets footerState decide which
     * of them stays visible and what tip text shows.
     */
    private void updateFooter(int position, CommonViewHolder holder)
    {

        ProgressBar progress = (ProgressBar) holder.getView(ViewIds.id_item_app_list_footer_progress);//进度条
        ImageView progressFigure = (ImageView) holder.getView(ViewIds.id_item_app_list_footer_image);
        //样式处理：纯色或美颜
        if (ThemeApplier.isBeautyTheme())
        {
            progress.setVisibility(View.VISIBLE);
            progressFigure.setVisibility(View.GONE);
        }
        else
        {
            progress.setVisibility(View.GONE);
            progressFigure.setVisibility(View.VISIBLE);
            ThemeApplier.styleImageSource(progressFigure);

            // The drawable is started as an AnimationDrawable so the figure animates while shown;
            // a null drawable skips the start.
            Drawable drawable = progressFigure.getDrawable();
            if(drawable!=null){
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        }
        TextView tips = (TextView) holder.getView(ViewIds.id_item_app_list_footer_text);//提示文本
        // Runs after the theme block, so every state except STATE_LOAD_VISIBLE ends with both
        // indicators hidden; an unknown state keeps the theme's choice visible.
        switch (footerState)
        {
            case STATE_LOAD_VISIBLE:
                setLoadingState(progress, progressFigure, true);
                tips.setVisibility(View.GONE);
                break;
            case STATE_LOAD_HIDDEN:
                setLoadingState(progress, progressFigure, false);
                tips.setVisibility(View.GONE);
                break;
            case STATE_LOAD_NO_MORE:
                setLoadingState(progress, progressFigure, false);
                tips.setVisibility(View.VISIBLE);
                tips.setText("没有更多内容了");
                break;
            case STATE_LOAD_GONE:
                setLoadingState(progress, progressFigure, false);
                tips.setText("");
                tips.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, not only the footer.
     */
    public void setFooterState(int state)
    {
        this.footerState = state;
        this.notifyDataSetChanged();
    }

    /**
     * Read in onClick; while false, clicks on record rows are dropped.
     */
    public void setItemClickEnabled(boolean enabled)
    {
        itemClickEnabled = enabled;
    }

    /**
     * When visible, exactly one indicator shows: the spinner under the beauty theme, the image
     * otherwise. When hidden, both are hidden, skipping whichever view is null.
     */
    private void setLoadingState(ProgressBar progress, ImageView progressFigure, boolean visible)
    {
        if (visible)
        {
            if (ThemeApplier.isBeautyTheme())
            {
                progress.setVisibility(View.VISIBLE);
                progressFigure.setVisibility(View.GONE);
            }
            else
            {
                progress.setVisibility(View.GONE);
                progressFigure.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (progress != null)
            {
                progress.setVisibility(View.GONE);
            }
            if(progressFigure != null){
                progressFigure.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both a registered listener and itemClickEnabled are needed; otherwise the click is
        // dropped.
        if (itemClickListener2 != null&&itemClickEnabled)
        {
            // String.valueOf turns a missing tag into the text "null" rather than passing a null
            // argument.
            itemClickListener2.onItemClick(v,String.valueOf(v.getTag(ViewIds.tag_key_a)),String.valueOf(v.getTag(ExtraResourceIds.tag_key_a_text)));
            Logger2.e(logTag,"onClick: "+v.getTag(ViewIds.tag_key_a));
        }
    }

    /**
     * Adds a page after the existing records; null data or rows leave everything unchanged.
     * totalCount is left as it was, since only replaceRows sets it.
     */
    public void appendRows(WalletTraceBean.DataBean data) {
        if (data == null || data.getRows() == null) {
            return;
        }

        // Adapter position of the first new row: with 3 existing records the new ones start at
        // position 4, where the footer was, and the footer moves down.
        int start = items.size()+1;
        int count = data.getRows().size();

        items.addAll(data.getRows());

        // start is always at least 1, so only an empty page (count 0) takes the full refresh
        // branch.
        if (start > 0  && count > 0) {
            notifyItemRangeInserted(start, count);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Adopts the given rows list itself as the backing list and takes the header total from
     * data.getTotal(); null data or rows keep the current content.
     */
    public void replaceRows(WalletTraceBean.DataBean data) {
        if (data == null || data.getRows() == null) {
            return;
        }

        // Clearing first empties the previous backing list, which may be the list the caller
        // passed to the constructor.
        items.clear();
        items = data.getRows();
        totalCount=data.getTotal();
        notifyDataSetChanged();
    }

    //点击监听接口
    public void setOnBillRecordItemClickListener(BillRecordAdapter.BillRecordItemClickListener listener2)
    {
        this.itemClickListener2 = listener2;
    }
    /**
     * Receives the clicked view plus the record id and channel read from its tags, both as
     * strings.
     */
    public interface BillRecordItemClickListener
    {
        void onItemClick(View v, String stId,String channel);
    }
}
