/*
 * Lists script lines as numbered rows. Each row is built in code with a grey circle showing
 * position+1, the script text to its right, and a thin vertical line running down from the circle
 * toward the next row. setScripts replaces the list and refreshes the view, and bindScriptHolder
 * fills the text and hides the line on the last row. The holder finds its three views through the
 * ids that createItemView assigns.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.DimenUtils;

import java.util.List;

public class MusicScriptRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> scripts;
    private Drawable background;

    public MusicScriptRecyclerViewAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return scripts!=null?scripts.size():0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createScriptHolder(parent, viewType);
    }

    @NonNull
    public ScriptViewHolder createScriptHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScriptViewHolder(createItemView());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindScriptHolder((ScriptViewHolder) holder,position);
    }

    public void bindScriptHolder(@NonNull ScriptViewHolder holder, int position) {
        // Rows are recycled, so visibility is set both ways; only the last row loses its
        // connecting line.
        if (position==getItemCount()-1){
            holder.lineView.setVisibility(View.GONE);
        }else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        String script=getScript(position);
        // Each escaped line-break marker becomes a real newline; a null script leaves the recycled
        // row's previous text in place.
        if (script!=null) holder.scriptView.setText(script.replaceAll("&lt;br rel=auto&gt;","\n"));
        // Numbers are 1-based, e.g. position 0 shows "1".
        holder.numView.setText(String.valueOf(position+1));
    }

    private String getScript(int position){
        // Out-of-range positions, including every position while scripts is null, give null.
        if (position>=0&&position<getItemCount()) return scripts.get(position);
        return null;
    }

    private View createItemView(){
        ViewGroup.LayoutParams rootParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rootView=new RelativeLayout(context);
        rootView.setLayoutParams(rootParams);

        RelativeLayout.LayoutParams numParams=new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(60),DimenUtils.scaleWidth(60));
        TextView numView=new TextView(context);
        // This id is needed both by the holder lookup and by the RIGHT_OF and BELOW rules below.
        numView.setId(R.id.tv_script_num);
        numView.setGravity(Gravity.CENTER);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        numView.setTextColor(ColorUtils2.getColor(context,R.color.white_80));
        numView.setBackground(getCircleBackground());
        rootView.addView(numView,numParams);

        RelativeLayout.LayoutParams typeParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        typeParams.addRule(RelativeLayout.RIGHT_OF,R.id.tv_script_num);
        TextView scriptView=new TextView(context);
        // The large bottom padding sets the gap to the next row, and the connecting line ends at
        // this view's bottom.
        scriptView.setPadding(DimenUtils.scaleWidth(36),0,0,DimenUtils.scaleHeight(100));
        scriptView.setId(R.id.tv_music_script);
        scriptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        scriptView.setTextColor(ColorUtils2.getColor(context, com.elnenor.certify.R.color.black));
        scriptView.setLineSpacing(DimenUtils.scaleHeight(24), 1.0f);
        rootView.addView(scriptView,typeParams);

        RelativeLayout.LayoutParams whiteParams=new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(4),DimenUtils.scaleHeight(100));
        // With a 4-wide line and a 60-wide circle, a 28 margin centres the line: 28 + 4/2 = 30,
        // half of 60.
        whiteParams.leftMargin= DimenUtils.scaleWidth(28);
        whiteParams.addRule(RelativeLayout.BELOW,R.id.tv_script_num);
        // Anchored below the circle and to the bottom of the script text, so the line runs down
        // alongside the text including its padding.
        whiteParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.tv_music_script);
        View lineView=new View(context);
        lineView.setId(R.id.white_line);
        lineView.setBackgroundResource(R.color.black_10);
        rootView.addView(lineView,whiteParams);
        return rootView;
    }

    public void setScripts(List<String> scripts){
        // A null list is ignored, keeping the previous scripts.
        if (scripts!=null){
            this.scripts=scripts;
            notifyDataSetChanged();
        }
    }

    private Drawable getCircleBackground(){
        // Built once and reused, so every number view shares the same drawable instance.
        if (background==null){
            GradientDrawable gradientDrawable=new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setSize(DimenUtils.scaleWidth(60),DimenUtils.scaleWidth(60));
            gradientDrawable.setColor(ColorUtils2.getColor(context,R.color.page_music_list_B5B5B5));
            background=gradientDrawable;
        }
        return background;
    }

    class ScriptViewHolder extends RecyclerView.ViewHolder{
        private TextView numView;
        private TextView scriptView;
        private View lineView;

        private ScriptViewHolder(@NonNull View itemView) {
            super(itemView);
            numView=itemView.findViewById(R.id.tv_script_num);
            scriptView=itemView.findViewById(R.id.tv_music_script);
            lineView=itemView.findViewById(R.id.white_line);
        }
    }
}
