/*
 * Shows a menu that either opens a panel of app and device details or hands the dialog to a
 * callback for repair or upload. onCreate shows the menu, hides the info panel and fills it once
 * through initInfo. initInfo adds one text row per detail and collects every "name:value," pair in
 * a shared buffer. The panel's last row copies that whole buffer to the clipboard and returns to
 * the menu, and a long press on any row copies that row alone.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanbelio.lang.ObjectUtils;
import com.mcxiaoke.packer.helper.PackerNg;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.AppUtils;

public class HiddenFunctionDialog extends Dialog {
  @BindView(R.id.rl_menu)
  LinearLayout rlMenu;
  @BindView(R.id.rl_info)
  LinearLayout rlInfo;
  private HiddenFunctionCallBack mHiddenFunctionCallBack;
  private StringBuffer stringBuffer;

  public HiddenFunctionDialog(Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_hidden_function);
    // Binding must come before the panels are touched, and the buffer must exist before initInfo
    // because addItem appends to it.
    ButterKnife.bind(this);
    rlMenu.setVisibility(View.VISIBLE);
    rlInfo.setVisibility(View.GONE);
    stringBuffer = new StringBuffer();
    initInfo();
  }

  @OnClick(R.id.tv_info)
  public void info(View view) {
    rlMenu.setVisibility(View.GONE);
    rlInfo.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.tv_repair)
  public void repair(View view) {
    // The dialog is passed along and not dismissed here, so the callback decides whether to close
    // it.
    if (mHiddenFunctionCallBack != null) {
      mHiddenFunctionCallBack.repair(this);
    }
  }

  @OnClick(R.id.tv_upload)
  public void upload(View view) {
    if (mHiddenFunctionCallBack != null) {
      mHiddenFunctionCallBack.upload(this);
    }
  }

  /**
   * A tap on this view dismisses the dialog from either panel.
   */
  @OnClick(R.id.rl_content)
  public void contetn(View view) {
    dismiss();
  }

  public void setHiddenFunctionCallBack(HiddenFunctionCallBack hiddenFunctionCallBack) {
    this.mHiddenFunctionCallBack = hiddenFunctionCallBack;
  }

  public interface HiddenFunctionCallBack {
    void repair(Dialog dialog);

    void upload(Dialog dialog);
  }

  public void initInfo() {
    // The user id row is added only when a session is logged in, so the number of rows varies.
    if (UserSession.getInstance().isLoggedIn()) {
      addItem("user_id", UserSession.getInstance().getUserId() + "");
    }
    addItem("device_id", PrefsManager.getInstance().getDeviceId());
    addItem("手机型号", Build.MANUFACTURER + "-" + Build.MODEL);
    addItem("系统版本号", "Android-" + Build.VERSION.RELEASE);
    addItem("应用版本号", TimiApplication.getAppVersionName());
    addItem("渠道来源", ObjectUtils.getOpt(PackerNg.getMarket(TimiApplication.appContext), "m360"));
    // The copy row is added after all detail rows and reads the buffer when clicked, so it always
    // copies every row.
    TextView tv_copy = getinfoItemView();
    tv_copy.setGravity(Gravity.CENTER);
    tv_copy.setText("复制并返回");
    tv_copy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        copy(stringBuffer.toString());
        rlMenu.setVisibility(View.VISIBLE);
        rlInfo.setVisibility(View.GONE);
      }
    });
    rlInfo.addView(tv_copy);
  }

  public void addItem(String name, String value) {
    TextView tv = getinfoItemView();
    tv.setText(name + ":" + value);
    tv.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        copy(((TextView) v).getText().toString());
        return true;
      }
    });
    // Each row appends to the buffer, e.g. addItem("a", "b") adds "a:b,", so the copied text ends
    // with a trailing comma.
    stringBuffer.append(name + ":" + value + ",");
    rlInfo.addView(tv);
  }

  /**
   * Builds one grey, 18 sp, single-line row with 15 dp padding; long values are cut with an
   * ellipsis on screen, while the buffer keeps them whole.
   */
  public TextView getinfoItemView() {
    TextView view = new TextView(getContext());
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    view.setTextColor(Color.parseColor("#999999"));
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    view.setSingleLine();
    view.setEllipsize(TextUtils.TruncateAt.END);
    int padding = AppUtils.dpToPx(15);
    view.setPadding(padding, padding, padding, padding);
    return view;
  }

  private void copy(String str) {
    // The clipboard and toast use the application context rather than the dialog's.
    ClipboardManager cmb = (ClipboardManager) TimiApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
    cmb.setText(str);
    Toast.makeText(TimiApplication.appContext, "复制成功", Toast.LENGTH_SHORT).show();
  }
}
