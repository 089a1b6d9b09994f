/*
 * Screen for binding or changing the account email. It validates the typed address, sends a bind
 * request behind a progress dialog, and on success opens BindEmailActiviy2 with the address. That
 * second screen broadcasts a success action, which the receiver registered in onCreate catches to
 * finish this screen; onDestroy unregisters it.
 */
package com.aldator.timiclient.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;
import com.aldator.timiclient.utils.StringUtils;

public class BindEmailActivity extends BaseActivity{
	private EditText bind_email;
	private String email_bind;
	private MyBroadcastReciver reciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and initView branch on the same verified flag: change mode shows the current
		// address, bind mode hides the current-address block.
		if(UserSession.getInstance().isUserEmailVerified()){
			setTitle("更换邮箱");
		}else{
			setTitle("绑定邮箱");
		}
		setContentView(R.layout.bind_email);
		initView();
		// The receiver stays registered for the whole activity life, so this screen closes once
		// the follow-up screen reports success.
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.abel.action.bindemailsuccess");
		reciver=new MyBroadcastReciver();
		registerReceiver(reciver, filter);
	}

	private void initView() {
		TextView tv_des2=(TextView) findViewById(R.id.tv_des2);
		if(UserSession.getInstance().isUserEmailVerified()){
			findViewById(R.id.tv_des).setVisibility(View.GONE);
			tv_des2.setText(UserSession.getInstance().getUserEmail());
		}else{
			findViewById(R.id.ll_bindemail).setVisibility(View.GONE);
		}
		bind_email=(EditText) findViewById(R.id.bind_email);
		
	}

	public void email_next(View v) {
		// Trimmed so surrounding spaces don't fail the format check; the field keeps the value for
		// the success callback to pass on.
		email_bind=bind_email.getText().toString().trim();
		if(StringUtils.isEmail(email_bind)){
			new RequestProgressDialog<>(
					BillApiClient.getInstance().bindEmail(UserSession.getInstance().getUserId(),email_bind),
					new EmptyResultSubscriber<ResponseBase>() {
						@Override
						public void onSuccess(ResponseBase o) {
							super.onSuccess(o);
							Intent intent=new Intent(BindEmailActivity.this,BindEmailActiviy2.class);
							intent.putExtra("bind_email", email_bind);
							startActivity(intent);
						}
					},
					this,
					"正在绑定...",
					"快去邮箱验证吧！",
					"绑定失败"
			);
		}else{
			DialogUtils.showToast(BindEmailActivity.this, "邮箱不合法");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.abel.action.bindemailsuccess")){
				String email=intent.getStringExtra("bind_email");
				// Any non-empty extra closes the screen, and BindEmailActiviy2 always sends one.
				if(email.length()>0){
					finish();
				}
			}
		}
	}

	public static void startActivity(Context context) {
		Intent intent=new Intent(context,BindEmailActivity.class);
		context.startActivity(intent);
	}
}
