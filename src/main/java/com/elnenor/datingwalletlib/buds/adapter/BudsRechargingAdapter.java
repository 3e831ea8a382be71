/*
 * Builds a recharge screen as one RecyclerView list with a header row showing the bud count, one
 * selectable row per recharge product, a balance-payment row with a switch and an agreement row
 * with a tappable link. Every row reads from the single BudsRechargingList given to
 * setRechargingList, so rows can bind only after that list holds data. Product choices are kept in
 * selectedItems and reported to productSelectListener. The balance switch choice lives in
 * balanceSwitchOn and is reported to balanceSwitchListener. On the first scroll event after
 * attaching, the adapter preselects one product row, and after that a scrollCount above zero lets
 * binds and checkbox changes stay in step with selectedItems.
 */
package com.elnenor.datingwalletlib.buds.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.wallet.lib.LayoutIds;
import app.resources.ViewIds;
import app.callbacks.IndexCallback;
import app.callbacks.dialog.PositionListener;
import app.callbacks.dialog.RechargeItemListener;
import app.callbacks.dialog.SelectListener;
import app.callbacks.dialog.ToggleListener;

import com.elnenor.datingwalletlib.buds.customview.FlowerCheckbox;
import com.elnenor.datingwalletlib.buds.customview.PaySwitchView;
import com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging.BudsRechargingList;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class BudsRechargingAdapter extends RecyclerView.Adapter {
    /**
     * Set in onAttachedToRecyclerView. selectMiddleItem reads child views through it, so that
     * method must not run before the adapter is attached.
     */
    private RecyclerView recyclerView;
    private BudsRechargingList rechargingList;
    private ToggleListener balanceSwitchListener;
    private RechargeItemListener productSelectListener;
    private IndexCallback itemClickListener;
    /**
     * Products currently checked. Selection through the checkbox listener clears this list before
     * adding, which keeps at most one entry on that path; selectMiddleItem adds without clearing.
     */
    private ArrayList<BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean> selectedItems = new ArrayList<>();
    /**
     * Remembered switch choice, starting on. BalanceViewHolder.bind restores it on each rebind
     * while the balance is positive, and it changes only when balanceSwitchListener is set.
     */
    private boolean balanceSwitchOn = true;
    /**
     * Stays 0 until the first onScrolled. While it is 0, product binds leave the checkbox
     * untouched and checkbox selection does not rewrite selectedItems.
     */
    private int scrollCount;

    @Override
    public int getItemCount() {
        // With no data the list is empty, with no header, balance or agreement row either.
        if (rechargingList == null || rechargingList.getData() == null || rechargingList.getData().getSocialRechargeDefineEntityList() == null) {
            return 0;
        }
        // Three extra rows wrap the products: the header comes first, and the balance and
        // agreement rows come last. With 5 products this returns 8.
        return rechargingList.getData().getSocialRechargeDefineEntityList().size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are 3 for the header, 2 for a product, 1 for balance and 4 for the agreement.
        // With 5 products (8 rows), position 0 is type 3, positions 1 to 5 are type 2, 6 is type 1
        // and 7 is type 4.
        if (position == 0) {
            return 3;
        }
        if (position == getItemCount() - 2) {
            return 1;
        }
        if (position == getItemCount() - 1) {
            return 4;
        }
        return 2;
    }

    /**
     * Checks one product row among the currently laid-out children and records its product,
     * without clearing selectedItems first.
     */
    public void selectMiddleItem() {
        if (rechargingList == null || rechargingList.getData() == null) {
            return;
        }
        List<BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean> list = rechargingList.getData().getSocialRechargeDefineEntityList();
        if (list == null) {
            return;
        }
        // An even size gives size/2, and an odd size gives 1 + size/2 truncated: size 4 gives 2,
        // and size 5 gives 3.5, cast to 3. The result is an index among attached child views, not
        // an adapter position.
        int centerPosition = (int) (list.size() % 2 == 0 ? list.size() / 2.0f : 1.0f + (list.size() / 2.0f));
        if (getItemCount() >= 3) {
            View childView = recyclerView.getChildAt(centerPosition);
            int middleIndex = centerPosition;
            // When fewer children are laid out, this falls back to the second child, which is the
            // first product row if the header sits at child 0.
            if (childView == null) {
                childView = recyclerView.getChildAt(1);
                middleIndex = 1;
            }
            if (childView != null) {
                // Converts the chosen child back to its adapter position, which then drives the
                // type check and the list index.
                middleIndex = recyclerView.getChildAdapterPosition(childView);
            }
            // Only product rows qualify. NO_POSITION covers a child that has no current adapter
            // position.
            if (childView != null && middleIndex != RecyclerView.NO_POSITION && getItemViewType(middleIndex) == 2) {
                ProductViewHolder productViewHolder = (ProductViewHolder) recyclerView.getChildViewHolder(childView);
                if (productViewHolder != null) {
                    // Flips the row's checkbox. scrollCount is still 0 at this point, so the
                    // listener's selection branch does not add the product; the next line adds it
                    // directly.
                    productViewHolder.resetCheck();
                }
                // The adapter position minus the header row gives the list index, so position 3
                // maps to list.get(2).
                selectedItems.add(list.get(middleIndex - 1));
            }
        }
    }

    public void setRechargingList(BudsRechargingList list) {
        // Replaces the whole data set and rebinds every row; selectedItems is left as it was.
        this.rechargingList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // A listener is added on each attach, but scrollCount belongs to the adapter, so the
        // preselection still happens only once.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Preselect the middle product once, on the first scroll event
                if (scrollCount < 1) {
                    selectMiddleItem();
                    scrollCount++;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Product rows receive their list index, which is one less than the position because of
        // the header row.
        if (getItemViewType(position) == 2) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.bind(position - 1);
        } else if (getItemViewType(position) == 1) {
            BalanceViewHolder balanceViewHolder = (BalanceViewHolder) holder;
            balanceViewHolder.bind();
        } else if (getItemViewType(position) == 3) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind();
        } else if (getItemViewType(position) == 4) {
            AgreementViewHolder agreementViewHolder = (AgreementViewHolder) holder;
            agreementViewHolder.bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 4, and any other unmatched type, falls through to the agreement layout.
        if (viewType == 2) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.resIdProductItem, parent, false);
            return new ProductViewHolder(rootView);
        } else if (viewType == 1) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.resIdBalanceItem, parent, false);
            return new BalanceViewHolder(rootView);
        } else if (viewType == 3) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.resIdHeaderItem, parent, false);
            return new HeaderViewHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.resIdAgreementItem, parent, false);
            return new AgreementViewHolder(rootView);
        }
    }

    /**
     * Shows one recharge product with its price, an optional discount block, reward text and a
     * checkbox, and keeps the bound product so checkbox events can report it.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private FlowerCheckbox checkBox;
        private TextView discountText;
        private TextView priceText;
        private TextView originalPriceText;
        private TextView saveText;
        private TextView rewardText;
        private View divider;
        private RelativeLayout discountLayout;
        private BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean product;
        private View rootView;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            initView();
            initListener();
        }

        private void initListener() {
            checkBox.setIFlowerCheckboxStateChangeListener(new PositionListener() {
                @Override
                public void onPositionChanged(int position) {
                    // Position 1 reports selection and position 2 reports deselection of this
                    // product.
                    if (position == 1) {
                        if (productSelectListener != null) {
                            productSelectListener.onItemSelected(product);
                        }
                        // Before the first scroll, a selection is only reported. Afterwards a new
                        // choice replaces all others, and the full rebind deselects the other
                        // rows, which gives single selection.
                        if (scrollCount > 0 && !selectedItems.contains(product)) {
                            selectedItems.clear();
                            selectedItems.add(product);
                            notifyDataSetChanged();
                        }
                    } else if (position == 2) {
                        if (productSelectListener != null) {
                            productSelectListener.onItemDeselected(product);
                        }
                        // Deselection only drops this product; the other rows are not rebound.
                        if (selectedItems.contains(product)) {
                            selectedItems.remove(product);
                        }
                    }
                }
            });
        }

        private void initView() {
            this.checkBox = (FlowerCheckbox) this.rootView.findViewById(ViewIds.flowerCheckbox);
            this.discountText = (TextView) this.rootView.findViewById(ViewIds.productName);
            this.priceText = (TextView) this.rootView.findViewById(ViewIds.productPrice);
            // The price takes the wallet theme color once, at holder creation, not on each bind.
            this.priceText.setTextColor(WalletTheme.color);
            this.rewardText = (TextView) this.rootView.findViewById(ViewIds.rewardDesc);
            this.divider = this.rootView.findViewById(ViewIds.itemDivider);
            this.discountLayout = (RelativeLayout) this.rootView.findViewById(ViewIds.discountLayout);
            this.originalPriceText = (TextView) this.rootView.findViewById(ViewIds.originalPrice);
            this.saveText = (TextView) this.rootView.findViewById(ViewIds.savedAmount);
        }

        /**
         * Used by selectMiddleItem; it flips the current state rather than forcing a checked
         * state.
         */
        public void resetCheck() {
            this.checkBox.toggle();
        }

        public void bind(int position) {
            // position is already the list index here, not the adapter position.
            product = rechargingList.getData().getSocialRechargeDefineEntityList().get(position);
            if (product != null) {
                discountText.setText(product.getName());
                double discountPrice = 0.0d;
                // First-recharge data shows the discount price as the main price, plus a
                // struck-through original price and the saving. Otherwise the regular price shows
                // and the discount block is hidden.
                if (rechargingList.getData().isFirstFlag()) {
                    discountPrice = product.getDiscountPrice();
                    discountLayout.setVisibility(View.VISIBLE);
                    double originalPrice = product.getPrice();
                    String originalPriceStr = "¥" + NumberFormatter.formatMoney(originalPrice);
                    originalPriceText.setText(originalPriceStr);
                    // setFlags replaces all paint flags with strike-through alone.
                    originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    double savePrice = NumberFormatter.calculateSaving(originalPrice, product.getDiscountPrice());
                    String savedText = "节省" + "¥" + NumberFormatter.formatMoney(savePrice);
                    saveText.setText(savedText);
                } else {
                    discountPrice = product.getPrice();
                    discountLayout.setVisibility(View.GONE);
                }
                String price = "¥" + NumberFormatter.formatMoney(discountPrice);
                priceText.setText(price);
                String rewardDesc = product.getRewardDesc();
                // Empty or null reward text hides the reward line, so a recycled row does not keep
                // old text.
                if (TextUtils.isEmpty(rewardDesc)) {
                    rewardText.setVisibility(View.GONE);
                } else {
                    rewardText.setVisibility(View.VISIBLE);
                    rewardText.setText(rewardDesc);
                }
            }
            // The checkbox follows selectedItems only after the first scroll. Before that it keeps
            // whatever state it already shows.
            if (scrollCount > 0) {
                if (selectedItems.contains(product)) {
                    checkBox.select();
                } else {
                    checkBox.deselect();
                }
            }
            // getItemCount() - 4 is the last product's list index. With 5 products, 8 - 4 = 4, so
            // the last product row hides its divider.
            if (position == getItemCount() - 4) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setBalanceSwitchListener(ToggleListener listener) {
        this.balanceSwitchListener = listener;
    }

    public void setProductSelectListener(RechargeItemListener listener) {
        this.productSelectListener = listener;
    }

    public void setIViewOnClickListener(IndexCallback listener) {
        this.itemClickListener = listener;
    }

    /**
     * Renders the agreement sentence with a tappable title in the theme color.
     */
    private class AgreementViewHolder extends RecyclerView.ViewHolder {
        private TextView agreementText;

        public AgreementViewHolder(@NonNull View itemView) {
            super(itemView);
            this.agreementText = (TextView) itemView.findViewById(ViewIds.agreementText);
        }

        public void bind() {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (itemClickListener != null) {
                        // Reports the id of the TextView that holds the span.
                        itemClickListener.onIndexChanged(widget.getId());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link color but removes the default underline.
                    ds.setUnderlineText(false);
                }
            };
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder spannableString = new SpannableStringBuilder("已阅读并同意《用户充值协议》");
            int color = WalletTheme.color;
            // Offsets 6 to 14 span the bracketed agreement title, from the opening 《 through the
            // closing 》.
            spannableString.setSpan(clickableSpan, 6, 14, 33);
            spannableString.setSpan(new ForegroundColorSpan(color), 6, 14, 33);
            this.agreementText.setText(spannableString);
            // A fully transparent highlight, so tapping the link shows no highlight background.
            this.agreementText.setHighlightColor(Color.parseColor("#00ffffff"));
        }
    }

    /**
     * Shows the available balance and a switch for paying from it.
     */
    private class BalanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView balanceText;
        private PaySwitchView switchView;

        public BalanceViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
            initListener();
        }

        private void initListener() {
            this.switchView.setISwitchViewStateChangeListener(new SelectListener() {
                @Override
                public void onValueChanged(int index) {
                    // Index 1 is the state bind shows with showFirstState when balanceSwitchOn is
                    // true, and index 2 is the showSecondState state.
                    if (index == 1) {
                        if (balanceSwitchListener != null) {
                            balanceSwitchListener.onToggled(true);
                            // The remembered state is updated only when a listener is set, so
                            // without a listener a rebind restores the earlier state.
                            balanceSwitchOn = true;
                        }
                    } else if (index == 2) {
                        if (balanceSwitchListener != null) {
                            balanceSwitchListener.onToggled(false);
                            balanceSwitchOn = false;
                        }
                    }
                }
            });
        }

        private void initView(View rootView) {
            this.balanceText = (TextView) rootView.findViewById(ViewIds.balanceText);
            this.switchView = (PaySwitchView) rootView.findViewById(ViewIds.balanceSwitch);
            Logger2.msg("BudsRechargingAdapter", "initView: 可用余额支付刷新");
        }

        public void bind() {
            double balance = rechargingList.getData().getBalance();
            String formatData = "可用余额" + "¥" + NumberFormatter.formatMoney(balance);
            balanceText.setText(formatData);
            // A zero or negative balance disables the switch and shows the second state without
            // changing balanceSwitchOn. The earlier choice therefore returns once the balance is
            // positive again.
            if (balance > 0) {
                switchView.setEnabled(true);
                if (balanceSwitchOn) {
                    switchView.showFirstState();
                } else {
                    switchView.showSecondState();
                }
            } else {
                switchView.setEnabled(false);
                switchView.showSecondState();
            }
            Logger2.msg("BudsRechargingAdapter", "initData: 可用余额支付刷新 ");
        }

        @Override
        public void onClick(View v) {
            // Forwards the clicked view's id to itemClickListener.
            int id = v.getId();
            if (itemClickListener != null) {
                itemClickListener.onIndexChanged(id);
            }
        }
    }

    /**
     * Shows the remaining bud count and picks theme colors once, when the holder is created.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout headerLayout;
        private View divider;
        private TextView balanceText;
        private TextView titleText;
        private TextView tipText;
        private LinearLayout bonusLayout;
        private RelativeLayout rewardLayout;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.headerLayout = (RelativeLayout) itemView.findViewById(ViewIds.headerLayout);
            ThemeApplier.styleRelativeBackground(this.headerLayout);
            this.balanceText = (TextView) itemView.findViewById(ViewIds.budsCount);
            ThemeApplier.styleTextColorSecondary(this.balanceText);
            this.titleText = (TextView) itemView.findViewById(ViewIds.headerTitle);
            ThemeApplier.styleTextColorPrimary(this.titleText);
            this.divider = itemView.findViewById(ViewIds.headerDivider);
            this.tipText = (TextView) itemView.findViewById(ViewIds.headerTip);
            // Divider and tip colors follow the dark or default theme. They are set only here, so
            // existing holders keep their colors until new holders are created.
            if (ThemeApplier.isDarkTheme()) {
                this.divider.setBackgroundResource(ColorIds.headerBackgroundDark);
                this.tipText.setTextColor(Color.parseColor("#80ffffff"));
            } else {
                this.divider.setBackgroundResource(ColorIds.headerBackgroundDefault);
                this.tipText.setTextColor(Color.parseColor("#ff999999"));
            }
            Logger2.msg("BudsRechargingAdapter", "HeaderViewHolder: 剩余花蕾 支付刷新");
            this.bonusLayout = (LinearLayout) itemView.findViewById(ViewIds.firstRechargeLayout);
            this.rewardLayout = (RelativeLayout) itemView.findViewById(ViewIds.regularRechargeLayout);
        }

        public void bind() {
            String virtualMoneyStr = NumberFormatter.formatVirtualMoney(rechargingList.getData().getVirtualMoneyNumber());
            balanceText.setText(virtualMoneyStr);
            // First-recharge data shows the bonus block and hides the regular reward block, and
            // the reverse otherwise, so exactly one of the two is visible.
            if (rechargingList.getData().isFirstFlag()) {
                bonusLayout.setVisibility(View.VISIBLE);
                rewardLayout.setVisibility(View.GONE);
            } else {
                bonusLayout.setVisibility(View.GONE);
                rewardLayout.setVisibility(View.VISIBLE);
            }
            Logger2.msg("BudsRechargingAdapter", "initData: 剩余花蕾  支付刷新");
        }
    }
}
