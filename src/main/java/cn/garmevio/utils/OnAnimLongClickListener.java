/*
 * Adds a long press to the press-and-scale click listener. Each down schedules a delayed task. If
 * the finger is still down when the task runs and onLongClick returns true, the gesture ends as a
 * long click: the later move and up events are refused, so no click animation or click callback
 * follows. Up, cancel and the start of the click animation all remove the pending task.
 */
package cn.garmevio.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnAnimLongClickListener extends OnAnimationClickListener {
	protected boolean ss_isLongClick = false;
	protected int ss_longClickDuration = 500;
	protected boolean ss_longClickable = true;
	protected Handler ss_handler = new Handler();
	
	protected Runnable ss_LongRunnable = new Runnable() {
		@Override
		public void run() {
			// Up and cancel clear ss_isDown, so a release before the delay means no long press.
			if(ss_isDown && ss_longClickable) {
				if(OnAnimLongClickListener.this.onLongClick(ss_view)){
					ss_isLongClick = true;
					ss_view.setPressed(false);
					ss_isDown = false;
					onRelease(ss_view);
				}
			}
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() != MotionEvent.ACTION_DOWN && ss_isLongClick){
			return false;
		}else{
			return super.onTouch(v, event);
		}
	}
	
	protected abstract boolean onLongClick(View v);
	
	@Override
	protected void OnDown(MotionEvent event) {
		ss_handler.removeCallbacks(ss_LongRunnable);
		ss_isLongClick = false;
		
		super.OnDown(event);
		
		// The delay is the longer of the two durations, so the shrink animation has run its full
		// time before a long press can fire. For example, 500 against the default touch duration
		// of 300 gives 500.
		int durationTemp = ss_longClickDuration > ss_touchDuration ? ss_longClickDuration : ss_touchDuration;
		ss_handler.postDelayed(ss_LongRunnable, durationTemp);
	}
	
	@Override
	protected void OnUp(MotionEvent event) {
		ss_handler.removeCallbacks(ss_LongRunnable);
		
		if(!ss_isLongClick) super.OnUp(event);
	}
	
	@Override
	protected void OnCancel(MotionEvent event) {
		ss_handler.removeCallbacks(ss_LongRunnable);
		super.OnCancel(event);
	}
	
	@Override
	protected void startClickAnimation(View view) {
		ss_handler.removeCallbacks(ss_LongRunnable);
		super.startClickAnimation(view);
	}
	
	public void setLongClickDuration(int duration){
		ss_longClickDuration = duration;
	}
	
	public void setLongClickable(boolean flag){
		this.ss_longClickable = flag;
	}
	
	public boolean isLongClickable(){
		return ss_longClickable;
	}
}
