/*
 * Collects a four-character password twice through four single-character EditTexts and stores it
 * as the session's gesture password when both entries match. Typing in a box moves input to the
 * next box and advances num. The fourth box's change listener either records the first entry and
 * resets the boxes, or compares the second entry with the first. The delete key uses num to step
 * back one box, and back finishes with a flagged result.
 */
package com.aldator.timiclient.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.DialogUtils;

public class CountPasswordActivity extends BaseActivity implements TextView.OnEditorActionListener{

	private EditText countpsd_one;
	
	private EditText countpsd_two;
	
	private EditText countpsd_three;
	
	private EditText countpsd_four;
	
	private TextView tv_count_password;
	
	private String one;
	
	private String two;

	private String three;

	private String four;

	/**
	 * Holds the first entry; null or empty means the first entry is still being typed, which is
	 * how the fourth box's listener tells the two passes apart.
	 */
	private String password1 = null;

	private String password2 = null;
	
	private TextView tv_countpassword_error;
	
	/**
	 * Index (1-4) of the box currently taking input; onKeyDown reads it to pick the box to step
	 * back to, and every reset sets it to 1.
	 */
	private int num = 1;
	
	private Intent intent;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("账本密码");
        setContentView(R.layout.count_password);
        
        intent = getIntent();
        
        initview();
	}

	private void initview() {
		
		countpsd_one = (EditText) findViewById(R.id.countpsd_one);
		countpsd_two = (EditText) findViewById(R.id.countpsd_two);
		countpsd_three = (EditText) findViewById(R.id.countpsd_three);
		countpsd_four = (EditText) findViewById(R.id.countpsd_four);
		
		tv_countpassword_error = (TextView) findViewById(R.id.tv_countpassword_error);
		// Only the first box starts enabled, so input goes through the boxes in order.
		countpsd_two.setEnabled(false);
		countpsd_three.setEnabled(false);
		countpsd_four.setEnabled(false);
		
		tv_count_password = (TextView) findViewById(R.id.tv_count_password);
		
		focus(countpsd_one,true);
		
		countpsd_one.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					one = countpsd_one.getText().toString();
				// clear() sets this box to empty text, which fires this listener again; the length
				// check keeps that reset from advancing.
				if(one.length()>0){
					num = 2;
					// The next box is enabled and focused before this one is disabled, so focus
					// has somewhere to go.
					focus(countpsd_two, true);
					focus(countpsd_one, false);
				}
				
			}
		});
		
		countpsd_two.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				two = countpsd_two.getText().toString();
				if(two.length()>0){
					two = s.toString();
					num = 3;
					focus(countpsd_three, true);
					focus(countpsd_two, false);
					
				}
			}
		});
		
		countpsd_three.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				three = countpsd_three.getText().toString();
				if(three.length()>0){
					three = s.toString();
					num = 4;
					focus(countpsd_four,true);
					focus(countpsd_three, false);
					
				}
			}
		});
		
		countpsd_four.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted; clear() emptying this box calls
				// back here with count 0, and this guard keeps that from being read as input.
				if(count>0){
					if(password1==null||password1.equals("")){

						four = countpsd_four.getText().toString();

						// Example: typing 1, 2, 3, 4 gives password1 "1234", and the boxes are
						// then emptied for the repeat entry.
						password1 = one+two+three+four;

						num = 1;

						clear();

						tv_count_password.setText("重复密码");
					}else{
						four = countpsd_four.getText().toString();
						if(four.length()>0){
							password2 = one + two + three + four;
							if(password1.equals(password2)){
								UserSession.getInstance().setGesturePassword(password2);
								DialogUtils.showToast(CountPasswordActivity.this,"密码设置成功");
								finish();
							}else{
								tv_countpassword_error.setVisibility(View.VISIBLE);
								remind(tv_countpassword_error);
								// Resetting to empty makes the next four characters a new first
								// entry, so a mismatch restarts both steps.
								password1="";
								password2="";
								num = 1;

								clear();

							}
						}
						
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		countpsd_one.setOnEditorActionListener(this);
		countpsd_two.setOnEditorActionListener(this);
		countpsd_three.setOnEditorActionListener(this);
		countpsd_four.setOnEditorActionListener(this);

		findViewById(R.id.tv_forget).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Enabling focuses the box and keeps the soft keyboard shown; disabling also swaps the
	 * background to circle_nodot until clear() or delete restores count_background.
	 */
	private void focus(View view,boolean b) {
		if(b){
			view.setEnabled(true);
	        view.requestFocus();
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}else{
			view.setEnabled(false);
			view.setBackgroundResource(R.drawable.circle_nodot);
		}
		
	}
	
	/**
	 * Plays the shake animation on the given view and vibrates the device, as feedback for a
	 * mismatch.
	 */
	public void remind(View v) {
		
    	Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
    	Animation animation =  AnimationUtils.loadAnimation(this, R.anim.shake);
		v.startAnimation(animation);
    	vib.vibrate(100);//振动100毫秒
    	
    	
	}
	
	/**
	 * Empties every box, restores the default backgrounds and puts input back at the first box;
	 * the label is reset to count_psd_four, so callers wanting another prompt set it afterwards.
	 */
	public void clear() {
		tv_count_password.setText(getResources().getString(R.string.count_psd_four));
		countpsd_one.setText("");
		countpsd_two.setText("");
		countpsd_three.setText("");
		countpsd_four.setText("");
		focus(countpsd_one,true);
 		focus(countpsd_four, false);
 		countpsd_one.setBackgroundResource(R.drawable.count_background);
 		countpsd_two.setBackgroundResource(R.drawable.count_background);
 		countpsd_three.setBackgroundResource(R.drawable.count_background);
 		countpsd_four.setBackgroundResource(R.drawable.count_background);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DEL){
			
			// Example: with num 3, box two is re-enabled and emptied, box three is disabled, and
			// num becomes 2; at num 1 nothing happens.
			switch (num) {
			case 2:
				focus(countpsd_one, true);
				focus(countpsd_two, false);
				countpsd_one.setText("");
				countpsd_two.setBackgroundResource(R.drawable.count_background);
				countpsd_three.setBackgroundResource(R.drawable.count_background);
				countpsd_four.setBackgroundResource(R.drawable.count_background);
				num = 1;
				break;
			case 3:
				focus(countpsd_two, true);
				focus(countpsd_three, false);
				countpsd_two.setText("");
				countpsd_three.setBackgroundResource(R.drawable.count_background);
				countpsd_four.setBackgroundResource(R.drawable.count_background);
				num = 2;
				break;
			case 4:
				focus(countpsd_three, true);
				focus(countpsd_four, false);
				countpsd_three.setText("");
				countpsd_four.setBackgroundResource(R.drawable.count_background);
				num = 3;
				break;
			default:
				break;
	
			}
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The countpsd_back extra is set only on this path; a successful save finishes without
			// setting a result.
			intent.putExtra("countpsd_back", true);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		// Returning true marks every key as handled here, including ones not checked above.
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Only the done action is handled: both entries must be at least five characters and
		// equal, the outcome is shown as a toast, and other actions return false.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if(!TextUtils.isEmpty(password1) && password1.length()>=5){
				if(!TextUtils.isEmpty(password2) && password2.length()>=5){
					if(password1.equals(password2)){
						DialogUtils.showToast(this,"密码设置成功");
						finish();
					}else{
						DialogUtils.showToast(this,"两次密码不一致");
					}
				}else{
					DialogUtils.showToast(this,"密码长度不够");
				}
			}else{
				DialogUtils.showToast(this,"密码长度不够");
			}
			return true;
		}

		return false;
	}
}
