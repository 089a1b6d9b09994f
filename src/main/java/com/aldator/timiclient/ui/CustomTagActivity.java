/*
 * Shows the user's categories in an expandable list with pinned group headers and saves them when
 * the finish button is tapped. The income flag from the launching intent picks the group names. An
 * AsyncTask hands its result to the adapter, and the finish click writes the adapter's children
 * through BillsBookDao on a worker thread. It then signals a Handler that sets result 273 and
 * closes the screen on the main thread.
 */
package com.aldator.timiclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.aldator.timiclient.R;
import com.aldator.timiclient.adapter.PinnedHeaderExpandableAdapter;
import com.aldator.timiclient.db.dao.BillsBookDao;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class CustomTagActivity extends BaseActivity{
	private PinnedHeaderExpandableListView listview;
	private String[] groupData;
	private List<List<CategoryLevel1Bean>> childrenData;
	private PinnedHeaderExpandableAdapter adapter;
	private boolean isIncome;
	
	/**
	 * Starts the screen for a result, passing isIncome under the IS_INCOME key that onCreate reads
	 * back.
	 */
	public static void invoke4Result(Activity activity,int requestCode,boolean isIncome){
		Intent intent = new Intent(activity, CustomTagActivity.class);
		intent.putExtra(IS_INCOME, isIncome);
		activity.startActivityForResult(intent, requestCode);
	}
    
	private static final String IS_INCOME = "IS_INCOME";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isIncome =  getIntent().getBooleanExtra(IS_INCOME, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_tag);
		// Created before initView, so the finish click's worker thread always has a handler; the
		// message is only a signal, and its content is ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				setResult(273);
				finish();
			}
		};
		initView();
		initData();
	}
	
	private void initView() {
		listview = (PinnedHeaderExpandableListView)findViewById(R.id.explistview);
		findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter!=null){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The database write runs off the main thread; setting the result and
							// finishing go through the handler so they run on the main thread
							// after the save.
							new BillsBookDao(getApplicationContext()).saveCategories(UserSession.getInstance().getUserId(), adapter.getChildrenData());
		            		handler.sendEmptyMessage(1);
						}
					}).start();
				}
			}
		});
	}
	
	private void initData(){
		groupData = getGroupName();
		childrenData = new ArrayList<List<CategoryLevel1Bean>>();
		listview.setHeaderView(getLayoutInflater().inflate(R.layout.custom_tag_group_head,
				listview, false));
		// The adapter starts with an empty child list, which LoadData's result replaces later.
		adapter =  new PinnedHeaderExpandableAdapter(childrenData, groupData, this, listview);
		listview.setAdapter(adapter);
		//加载数据
		new LoadData().execute();
		
	}
	private Handler handler;
	class LoadData extends AsyncTask<String, Void, List<List<CategoryLevel1Bean>>>{
		@Override
		protected List<List<CategoryLevel1Bean>> doInBackground(
				String... params) {
			return loadChildren(params);
		}
		
		protected List<List<CategoryLevel1Bean>> loadChildren(String... params){
			return null;
			
		};
		@Override
		protected void onPostExecute(List<List<CategoryLevel1Bean>> result) {
			showChildren(result);
		}
		protected void showChildren(List<List<CategoryLevel1Bean>> result){
			// A null or empty result leaves the adapter untouched. The group opened is the one
			// both name lists share: index 0 when income has only one group, index 1 otherwise.
			if (result != null && !result.isEmpty()) {
				adapter.setChildrenData(result);
				if(isIncome){
					listview.expandGroup(0);
				}else{
					listview.expandGroup(1);
				}
				adapter.notifyDataSetChanged();
			}
		};
	}

	private String[] getGroupName() {
		if(isIncome){
			return new String[]{"常用分类"};
		}
		return new String[]{"自定义分类","常用分类"};
	}
}
