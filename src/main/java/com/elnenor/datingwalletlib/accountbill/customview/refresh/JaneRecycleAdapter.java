package com.elnenor.datingwalletlib.accountbill.customview.refresh;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter of lists inside a JanefreshLayout.
 */
public abstract class JaneRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
