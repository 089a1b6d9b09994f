/*
 * Screen for changing the account user name. It reuses the nickname layout by hiding the nickname
 * row and showing the account-name row and its button, then prefills the current name with the
 * cursor at the end. On tap, the trimmed input must pass StringUtils.isValidUserName; an invalid
 * name only produces a toast. A valid name is sent through BillApiClient with a progress dialog
 * that shows wait, success and failure messages. On success the new name is stored in the session
 * and pushed to the customer-service helper, the session is flagged as changed, change listeners
 * are notified and the screen closes.
 */
package com.aldator.timiclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;
import com.aldator.timiclient.utils.StringUtils;

/**
 * 修改账号
 */
public class CountNameActivity extends BaseActivity{

	private EditText countname_wp;

	private TitleView mTitleView;
	private Button bt_modiy_countname;
	private String countname_wp_new;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_nickname);
		mTitleView = (TitleView)$(R.id.view_title);
		mTitleView.setTitle("修改账号");
		intent = getIntent();
		initView();
	}


	/**
	 * //初始化控件
	 */
	private void initView() {
		//设置初始键盘弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The layout also serves nickname editing, so the nickname row is hidden and the
		// account-name controls shown.
		findViewById(R.id.nickname_wp).setVisibility(View.GONE);
		findViewById(R.id.modify_countname).setVisibility(View.VISIBLE);
		bt_modiy_countname = (Button) findViewById(R.id.bt_modiy_countname);
		bt_modiy_countname.setVisibility(View.VISIBLE);
		bt_modiy_countname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are removed before validating and sending.
				countname_wp_new = countname_wp.getText().toString().trim();
				if (StringUtils.isValidUserName(countname_wp_new)) {
					new RequestProgressDialog<>(BillApiClient.getInstance().setUserName(
							UserSession.getInstance().getUserId(), countname_wp_new),
							new EmptyResultSubscriber<ResponseBase>(){
								@Override
								public void onSuccess(ResponseBase result) {
									super.onSuccess(result);
									// The session is updated before notifyUserChange, so the new
									// name is already stored when listeners are notified.
									UserSession.getInstance().setUserName(countname_wp_new);
                                    CustServiceHelper.getInstance().updateNickName(countname_wp_new);
                                    UserSession.getInstance().setUserNameChanged(true);
									ChangeNotifier.getInstance().notifyUserChange();
									finish();
								}
							}, CountNameActivity.this, "请稍后...", "修改成功", "修改失败");
				} else {
					DialogUtils.showToast(CountNameActivity.this, "用户名不合法");
				}


			}
		});
		findViewById(R.id.ll_countname).setVisibility(View.VISIBLE);
		// The listener above reads this field only on click, after this assignment has run.
		countname_wp = (EditText) findViewById(R.id.countname_wp);
		countname_wp.setText(UserSession.getInstance().getUserName());
		cursorEnd(); //光标至于末端
	}


	/**
	 * //光标至于末端
	 */
	private void cursorEnd() {
		// The cursor moves only when the text is Spannable, which is the case for an EditText's
		// editable text.
		if (countname_wp.getText() instanceof Spannable) {
			Spannable sp = (Spannable) countname_wp.getText();
			Selection.setSelection(sp, countname_wp.getText().length());
		}
	}

}
