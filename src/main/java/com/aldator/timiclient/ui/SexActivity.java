/*
 * Shows two check boxes for choosing male (1) or female (0) and saves the choice for the logged-in
 * user. onCreate checks male by default, and onResume then replaces that with the sex stored in
 * UserSession. Each click sends the new value to the server through BillApiClient inside a
 * progress dialog. Only in the success callback is the session updated, listeners notified through
 * ChangeNotifier and the screen closed.
 */
package com.aldator.timiclient.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.RequestProgressDialog;

public class SexActivity extends BaseActivity implements  OnClickListener{
	private CheckBox rb_male;
	private CheckBox rb_female;
	private static final int MALE = 1;
	private static final int FEMALE = 0;
	/**
	 * Holds the last clicked choice; the success callback reads it to store the saved value.
	 */
	private int sex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择性别");
		setContentView(R.layout.sex_selected);
		initView();
		setSelectView(MALE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserSession session = UserSession.getInstance();
		setSelectView(session.getUserSex());
	}

	private void initView() {
		rb_male = (CheckBox) findViewById(R.id.rb_male);
		rb_female = (CheckBox) findViewById(R.id.rb_female);

		rb_male.setOnClickListener(this);
		rb_female.setOnClickListener(this);
	}

	/**
	 * Sets both boxes together as a pair; a value other than 1 or 0, such as an unset sex, leaves
	 * both unchecked.
	 */
	private void setSelectView(int sex) {
		if (sex == MALE) {
			rb_male.setChecked(true);
			rb_female.setChecked(false);
		} else if (sex == FEMALE){
			rb_male.setChecked(false);
			rb_female.setChecked(true);
		} else {
			rb_male.setChecked(false);
			rb_female.setChecked(false);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_male:
			sex = MALE;
			break;
		case R.id.rb_female:
			sex = FEMALE;
			break;

		// Any other id keeps the previous value of sex.
		default:
			break;
		}

		// Re-applying the selection undoes the box's own click toggle, so clicking an already
		// checked box leaves it checked rather than clearing it.
		setSelectView(sex);
		UserSession session = UserSession.getInstance();
		long userId = session.getUserId();
		new RequestProgressDialog<ResponseBase>(BillApiClient.getInstance().setSex(userId, sex), new EmptyResultSubscriber<ResponseBase>() {
			@Override
			public void onSuccess(ResponseBase responseBase) {
				super.onSuccess(responseBase);
				UserSession session = UserSession.getInstance();
				session.setUserSex(sex);
				ChangeNotifier.getInstance().notifyUserChange();
				finish();
			}
		}, this, "请稍后...", "修改成功", "修改失败");
	}
}
