/*
 * A PopupWindow with two unrelated layouts, one per constructor. The Book constructor builds a
 * full-screen budget summary showing the date, the book name, a BudgetView with the remaining
 * amount and ratio, and three advice lines chosen by that ratio; lifting a finger anywhere closes
 * it. The four-argument constructor builds a photo menu at the bottom. Its take, pick and delete
 * buttons go to the caller's listener, while cancel and touches above the menu close it, and an
 * optional overlay view is hidden on dismiss.
 */
package com.aldator.timiclient.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.LogUtils;

/**
 * 选择拍照或相册图片PopupWindow
 *
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * Set only by the photo-menu constructor; they stay null in the budget window.
	 */
	private Button btn_take_photo, btn_pick_photo, btn_cancel, btn_del;
	private View mMenuView;
	/**
	 * Advice lines, filled only by percent in the budget window.
	 */
	private TextView tv_budget1;
	private TextView tv_budget2;
	private TextView tv_budget3;

	public SelectPicPopupWindow(Activity context,Book book) {
		super();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.budget_popupwindow, null);
		water = (BudgetView) mMenuView.findViewById(R.id.water);
		tv_budget1 = (TextView) mMenuView.findViewById(R.id.tv_budget1);
		tv_budget2 = (TextView) mMenuView.findViewById(R.id.tv_budget2);
		tv_budget3 = (TextView) mMenuView.findViewById(R.id.tv_budget3);
		TextView tv = (TextView) mMenuView.findViewById(R.id.tv_time);
		tv.setText(DateUtils.formatTime(book.getBudgetTimeDay(),"MM月dd日"));
		TextView tv_bookname = (TextView) mMenuView.findViewById(R.id.tv_bookname);
		if (!TextUtils.isEmpty(book.getBookName())) {
			tv_bookname.setText(book.getBookName());
		}
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow的View
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, 0.5f, 0.5f);
		// Scales the content from half size to full size about its centre.
		mMenuView.startAnimation(animation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x60000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，抬起手指时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is consumed, and the window closes on finger lift wherever it lands.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SelectPicPopupWindow.this.dismiss();
				}
				return true;
			}
		});
		
		double pay = book.getPay();
		double budget = book.getBudget();
		// Runs last, after water and the advice TextViews have been looked up.
		percent(pay, budget);
	}
	/**
	 * Gauge from the budget layout; the first constructor assigns it before percent uses it.
	 */
	private BudgetView water;
	private void percent(double pay,double budget) {
	    // Remaining share of the budget: budget 1000 and pay 800 give 0.2, which is the middle
	    // tier below. Overspending makes it negative, which falls in the first tier.
	    float percent = (float)((budget - pay)/budget);
		LogUtils.log("rate:"+percent);
		// Remaining amount with two decimals, for example "200.00".
		water.setShengyu(String.format("%.2f", budget - pay));
		water.setScale(percent);
		// Three tiers: up to 0.15, above 0.15 up to 0.30, and above 0.30.
		if (percent<=0.15f) {
			tv_budget1.setText("月结余状况存在问题");
			tv_budget2.setText("请将结余率努力到20%");
			tv_budget3.setText("健康的收支是未来财富增长的基础！");
		}else if (percent>0.15f&&percent<=0.30f) {
			tv_budget1.setText("月结余状况有风险");
			tv_budget2.setText("请将结余率维持到30%");
			tv_budget3.setText("少剁手，多开源，快步告别亚健康！");
		}else{
			tv_budget1.setText("月结余率健康");
			tv_budget2.setText("请保持");
			tv_budget3.setText("保值投资，才能更快进行财富积累！");
		}
	}

	// 带删除
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, int showDel, final View view) {
		// Unlike the Book constructor, this one passes the Activity to super.
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_new, null);
		// 添加动画
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.footer_appear);
		mMenuView.startAnimation(animation);

		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_del = (Button) mMenuView.findViewById(R.id.btn_del);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// These clicks do not dismiss the window here; the caller's listener handles that.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_del.setOnClickListener(itemsOnClick);

		// 判断是否显示删除按钮
		if (showDel == 1) {
			// Only showDel == 1 shows delete; any other value takes the else branch and hides it.
			btn_del.setVisibility(View.VISIBLE);
		} else {
			btn_del.setVisibility(View.GONE);
		}

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.popwin_anim_style);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {


				// Top of pop_layout inside mMenuView. The listener is attached to mMenuView, so
				// event.getY uses the same coordinates, and a y above this top means the touch
				// landed in the transparent area over the menu.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				//这里如果 触摸的Y 坐标小于 我们 上面获取到的Y坐标就让他消失
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every touch, so the menu view consumes them all.
				return true;
			}
		});

		// 在窗口消失时执行
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 将浮于窗口之上的对象移除
				if (view != null) {
					// The caller's overlay is hidden on every dismissal, whether from cancel, an
					// outside touch or the caller.
					view.setVisibility(View.GONE);
				}
			}
		});

	}
}
