/*
 * Backs the grid of the custom password keyboard with twelve key cells, each built from a map
 * whose "keyName" entry is its label. Positions 0–8, 10 and 11 are drawn as ordinary labels, a
 * delete cell and an extra key. Views are recycled through a ViewHolder2 stored as the view's tag.
 */
package com.elnenor.datingwalletlib.password.customview.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.Map;

public class KeyboardAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String,String>> items;
	private LayoutInflater inflater;
	/**
	 * Only the cell at position 9 reads this. With 0 that cell is shaded and not clickable; with
	 * any other value it shows its label and can be clicked.
	 */
	private int mode;
	public KeyboardAdapter(Context context,ArrayList<Map<String,String>> items,int mode){
		this.context=context;
		// A null list becomes an empty one, so getCount returns 0 and getView is never called.
		if(items==null){
			this.items=new ArrayList<Map<String,String>>();
		}else{
			this.items=items;
		}
		this.inflater=LayoutInflater.from(context);
		this.mode=mode;
	}

	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder=null;
		if(convertView==null){
			convertView=inflater.inflate(ResourceIds2.keyboardItem, parent, false);
			holder=new ViewHolder2();
			holder.keyText=(TextView)convertView.findViewById(ViewIds.keyText);
			holder.deleteLayout=(RelativeLayout)convertView.findViewById(ViewIds.deleteLayout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder2)convertView.getTag();
		}
		// Every branch sets the visibility of both the text and the delete layout. A recycled view
		// may have last shown a different position, so nothing can be left as it was.
		if(position==9){
			holder.deleteLayout.setVisibility(View.INVISIBLE);
			holder.keyText.setVisibility(View.VISIBLE);
			if (mode == 0) {
				// In mode 0 the text is not set, so the cell keeps whatever text its layout or an
				// earlier recycled use gave it.
				holder.keyText.setBackgroundColor(Color.parseColor("#22000000"));
				holder.keyText.setClickable(false);
			} else {
				holder.keyText.setText(items.get(position).get("keyName"));
				holder.keyText.setClickable(true);
			}
		}else if(position==11){
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.keyText.setVisibility(View.GONE);
			holder.keyText.setBackgroundResource(ResourceIds.keyBackground);
		}else{
			holder.deleteLayout.setVisibility(View.INVISIBLE);
			holder.keyText.setVisibility(View.VISIBLE);
			holder.keyText.setText(items.get(position).get("keyName"));
		}

		return convertView;
	}

	public static class ViewHolder2{
		public TextView keyText;
		public RelativeLayout deleteLayout;
	}
}
