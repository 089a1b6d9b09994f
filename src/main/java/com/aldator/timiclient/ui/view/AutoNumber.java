/*
 * TextView that animates a number counting up or down to a target. setText with a Handler
 * schedules a task that repeats every 50 ms, moves oldnum by a thirtieth of newnum, stops at the
 * target and stops reposting once it is reached.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;

public class AutoNumber  extends TextView {
	private Handler handler;
	public AutoNumber(Context context, Handler handler) {
		super(context);

	}
	
	public AutoNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	public AutoNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
   }
	
	@Override
	public CharSequence getText() {
		return super.getText();
	}
	
	/**
	 * Counts from 0 toward snum, one thirtieth per 50 ms tick. For example, 300 shows 10.00,
	 * 20.00 and so on up to 300.00. snum must parse as a double.
	 */
	public void setText(final CharSequence snum, BufferType type,Handler h) {
		// A new call first cancels the pending task from the previous call, so the older animation
		// stops. h must be non-null, because the first tick is posted on it.
		if (handler!=null && updateTask!=null) handler.removeCallbacks(updateTask);
		handler=h;
		oldnum=0;
		newnum = Double.valueOf(snum.toString());
		final NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setMinimumFractionDigits(2);
		updateTask = new Runnable(){
			public void run(){
				oldnum += newnum/30;
				if (startnum<newnum){
					if (oldnum>newnum) oldnum=newnum;
					setText(formatter.format(oldnum));
				    if (oldnum<newnum) handler.postDelayed(updateTask, 50);
				}else if (newnum<startnum){
					if (oldnum<newnum) oldnum=newnum;
					setText(formatter.format(oldnum));
				    if (oldnum>newnum) handler.postDelayed(updateTask, 50);
				}else if (oldnum==newnum){
					setText(formatter.format(oldnum));
				}
			}
		};
		handler.postDelayed(updateTask, 50);
	}
	
	Runnable updateTask=null; 
	double oldnum;
	double newnum;
	double startnum=0;
}
