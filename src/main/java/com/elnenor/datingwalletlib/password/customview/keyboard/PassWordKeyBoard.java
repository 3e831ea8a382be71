/*
 * A RelativeLayout that inflates a grid and fills it with a twelve-key numeric pad. The keys are
 * built only when setFlag is called, and the flag is passed to KeyboardAdapter as its mode.
 * Callers get the grid and the key list through the getters, so they can attach click handling and
 * map a clicked position to its "keyName".
 */
package com.elnenor.datingwalletlib.password.customview.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.resources.ResourceIds2;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  自定义的键盘控件
 */
public class PassWordKeyBoard extends RelativeLayout {
	private GridView gridView;

	private RelativeLayout layoutBack;
	private ArrayList<Map<String, String>> valueList;
	private Context context;
	private int flag;

	public PassWordKeyBoard(Context context) {
		this(context, null);
	}

	public PassWordKeyBoard(Context context, AttributeSet attrs ) {
		this(context, attrs, 0);
	}
	public PassWordKeyBoard(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		this.context=context;
		// Inflated with a null parent and then added as the only child of this layout.
		View view = LayoutInflater.from(context).inflate(ResourceIds2.passwordKeyboard,null);
		gridView=view.findViewById(ViewIds.keyboardGrid);
		valueList=new ArrayList<Map<String,String>>();
		this.addView(view);
	}

	private void fillKeys(){
		// i runs from 1 to 12 and fills list positions 0–11. Positions 0–8 hold "1"–"9", position
		// 9 holds "X", position 10 holds "0" and position 11 holds "" for the delete cell.
		for(int i=1;i<13;i++){
			Map<String,String> map=new HashMap<String,String>();
			if(i<10){
				map.put("keyName",i+"");
			} else if (i ==10) {
				map.put("keyName", "X");
			} else if (i ==11) {
				map.put("keyName", 0+"");
			} else if (i ==12) {
				map.put("keyName", "");
			}
			valueList.add(map);
		}
		final KeyboardAdapter adapter = new KeyboardAdapter(context, valueList, flag);
		gridView.setAdapter(adapter);
	}

	public GridView getGridView() {
		return gridView;
	}

	public RelativeLayout getLayoutBack() {
		return layoutBack;
	}

	public ArrayList<Map<String, String>> getValueList() {
		return valueList;
	}

	/**
	 * This triggers fillKeys, which appends twelve more maps to valueList each time it runs and
	 * sets a new adapter.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
		fillKeys();
	}
}
