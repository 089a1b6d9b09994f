/*
 * Confirmation screen after an email bind request: shows the address from the bind_email extra,
 * and its finish button broadcasts the bind-success action before closing, so BindEmailActivity
 * closes too.
 */
package com.aldator.timiclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class BindEmailActiviy2 extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_email2);
		initView();
	}
	
	private void initView() {
		TextView tv_des1=(TextView)findViewById(R.id.tv_des1);
		tv_des1.setText(String.format("绑定的邮箱:%s", getIntent().getStringExtra("bind_email")));
		findViewById(R.id.email_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadCast();
                finish();
            }
        });
	}
	
	private void sendBroadCast() {
		Intent intent=new Intent();
		intent.setAction("cn.abel.action.bindemailsuccess");
		// A fixed non-empty value is enough, since the receiver only checks that the extra's
		// length is above zero.
		intent.putExtra("bind_email", "email");
		sendBroadcast(intent);
	}
}
