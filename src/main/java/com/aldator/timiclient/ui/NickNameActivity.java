/*
 * Edits the user's nickname. The field is filled from UserSession with the caret at its end and
 * the keyboard shown. The title bar's right action checks the trimmed text and sends it through
 * BillApiClient.setNickname, wrapped in a RequestProgressDialog. On success the new value goes
 * into the session, ChangeNotifier is told, and the screen closes.
 */
package com.aldator.timiclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.WindowManager;
import android.widget.EditText;

import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;

/**
 * Description:修改昵称
 */

public class NickNameActivity extends BaseActivity {


    private TitleView mTitleView;
    private Intent intent;
    private EditText nickname_wp;
    /**
     * Trimmed text captured when the action is tapped; onSuccess reads this field, so a second tap
     * before the reply replaces the value it will store.
     */
    private String nickname_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_nickname);
        mTitleView = (TitleView) $(R.id.view_title);
        intent = getIntent();
        initView();
    }

    private void initView() {
        // Asks for the soft keyboard to be visible whenever this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        nickname_wp = (EditText) findViewById(R.id.nickname_wp);
        nickname_wp.setText(UserSession.getInstance().getNickname());
        cursorEnd();
        mTitleView.setOnRightListener(new Runnable() {
            @Override
            public void run() {
                nickname_new = nickname_wp.getText().toString().trim();
                // The length limit is checked before emptiness, both on trimmed text: "  tom  " is
                // sent as "tom" (3 characters), and 17 or more characters are refused.
                if (nickname_new.length() > 16) {
                    DialogUtils.showToast(NickNameActivity.this, "昵称不能超过16位");
                } else if (nickname_new.length() == 0) {
                    DialogUtils.showToast(NickNameActivity.this, "昵称不能为空");
                } else {
                    BillApiClient billApiClient = BillApiClient.getInstance();
                    // Unlike the password screen, no loading dialog or toasts are handled here;
                    // the request, its subscriber, this activity and three message strings all go
                    // to RequestProgressDialog.
                    new RequestProgressDialog<ResponseBase>(
                            billApiClient.setNickname(UserSession.getInstance().getUserId(), nickname_new),
                            new EmptyResultSubscriber<ResponseBase>() {
                        @Override
                        public void onSuccess(ResponseBase responseBase) {
                            super.onSuccess(responseBase);
                            // The session nickname changes only after the server accepts it.
                            // notifyUserChange lets other screens refresh.
                            UserSession.getInstance().setNickname(nickname_new);
                            ChangeNotifier.getInstance().notifyUserChange();
                            NickNameActivity.this.finish();
                        }
                    }, NickNameActivity.this, "请稍后...", "修改成功", "修改失败");
                }
            }
        });
    }

    /**
     * 光标到末尾
     */
    private void cursorEnd() {
        // EditText text is normally an Editable, which is Spannable; the check guards the cast.
        // Setting the selection to the text length puts the caret after the last character, e.g.
        // at 5 for "alice".
        if (nickname_wp.getText() instanceof Spannable) {
            Spannable spanText = (Spannable) nickname_wp.getText();
            Selection.setSelection(spanText, nickname_wp.getText().length());
        }
    }

}
