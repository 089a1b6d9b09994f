/*
 * Shows a customer-service chat for one topic and keeps its message list in step with CustService
 * and the local CustMessageDao store. onCreate reads intent extras, may send a preset text or
 * image, and builds the views, the emotion input panel and the list adapter. Each resume reloads
 * stored history unless a photo view was just closed. A listener registered with CustService
 * places sent, failed, received and history messages into the adapter on the UI thread. A time
 * header row goes in wherever two neighbouring messages are more than five minutes apart.
 * Pull-to-refresh asks the service for an older page, which arrives later through the same
 * listener.
 */
package com.lanbelio.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's item-click listener, the input panel's send/add listener and the soft
 * keyboard listener, so those helpers all call back into this activity.
 */
public class CustServiceActivity extends AppCompatActivity implements
        CustServiceAdapter.OnItemClickListener, MessageInputListener, SoftKeyboardHelper.SoftKeyboardStateListener {

    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private EmotionInputDetector mDetector;

    private ArrayList<Fragment> fragments;

    private CommonFragmentPagerAdapter adapter;

    private ChatFunctionFragment chatFunctionFragment;

    private CustServiceAdapter wwkFeedbackAdapter;

    /**
     * Defaults to "feedback" unless the "topic" extra is given. It keys the history requests, the
     * DAO queries, the read marking and the service listener.
     */
    private String topic = "feedback";


    private TextView title_item_back;

    private ImageView mBackIv;

    private TextView title_item_message;

    private RelativeLayout nav_background;

    private Button rightBtn;

    /**
     * Last visible adapter position, recorded on each scroll state change. After an older page is
     * inserted, it is the base for the scroll target.
     */
    private int lastItemPosition;

    private EditText editText;
    private ImageView emotionAdd;
    private StateButton emotionSend;
    private NoScrollViewPager viewpager;
    private RelativeLayout emotionLayout;

    /**
     * callNumber decides whether the call button is shown at all; callText is filled with a
     * default on the first click if no extra set it.
     */
    private String callText = null;
    private String callNumber = null;
    private String confirmText = "确定";

    /**
     * Page size passed to every getHistoryMessages request.
     */
    private int limit = 50;
    /**
     * Stays true until the first pull-to-refresh. While true, a history callback rebuilds the
     * whole list; after that it inserts the fetched rows instead.
     */
    private boolean isFirst = true;

    /**
     * True only between onResume and onPause. Incoming messages are marked read and saved only
     * while it is set.
     */
    private boolean isFront = false;

    /**
     * Cleared when the photo viewer is opened, so the next resume skips the reload. onResume sets
     * it back, so the skip lasts for one resume only.
     */
    private boolean needRefreshHistory = true;

    private ProgressBar mProgressBar;

    /**
     * Created with the activity, so its delayed runnables run on the main thread and may touch
     * views.
     */
    private Handler handler = new Handler();

    /**
     * Held so onDestroy can unregister the same instance that setUpView registered.
     */
    private CustService.FeedbackMessageListener mMessageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwk_feedback);
        // All extras are optional; each field keeps its default when its extra is missing.
        String topicExtra = getIntent().getStringExtra("topic");
        String preText = getIntent().getStringExtra("preText");
        String preImagePath = getIntent().getStringExtra("preImagePath");
        String callT = getIntent().getStringExtra("callText");
        String callN = getIntent().getStringExtra("callNumber");
        String cfText = getIntent().getStringExtra("confirmText");
        if (topicExtra != null) {
            topic = topicExtra;
        }
        if (cfText != null) {
            confirmText = cfText;
        }
        // The preset text is handed straight to the service and is not added to the adapter here.
        if (preText != null) {
            CustMessageBean baseMessage = CustMessageBean.generatTextMessage(preText, topic);
            CustService.getInstance(AndroidBaseLibrary.getContext()).sendMessage(baseMessage);
        }
        if (preImagePath != null) {
            // decodeFile returns null for a missing or undecodable file, and the preset image is
            // then skipped quietly.
            Bitmap bitmap = BitmapFactory.decodeFile(preImagePath);
            if (bitmap != null) {
                CustMessageBean baseMessage = CustMessageBean.generatImageMessage(preImagePath, bitmap, topic);
                CustService.getInstance(AndroidBaseLibrary.getContext()).sendMessage(baseMessage);
            }
        }
        if (callN != null) {
            callNumber = callN;
        }
        if (callT != null) {
            callText = callT;
        }
        // The order matters: setUpView uses the views found by initView, and setListener uses
        // mDetector and the adapter built in setUpView.
        initView();
        setUpView();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        // When connected, history is requested at offset 0 and stored rows are shown at once.
        // Otherwise a spinner shows for 2000 ms and the same steps then run whether or not the
        // connection came up.
        if (needRefreshHistory) {
            if (CustService.connected) {
                CustService.getInstance(AndroidBaseLibrary.getContext()).getHistoryMessages(topic, 0, limit);
                getInitData();
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        CustService.getInstance(AndroidBaseLibrary.getContext()).getHistoryMessages(topic, 0, limit);
                        getInitData();
                    }
                }, 2000);
            }
        }
        // Set after the check, so a skip caused by onImageClick covers this resume only.
        needRefreshHistory = true;
        // Opening or returning to the chat marks every stored message of this topic as read.
        CustMessageDao.getInstance().setSessionAsRead(topic);
    }

    @Override
    public void onPause() {
        super.onPause();
        isFront = false;
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in setUpView so the service no longer calls into this
        // finished activity.
        CustService.getInstance(AndroidBaseLibrary.getContext()).removeMessageListener(mMessageListener);
        super.onDestroy();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.wwk_recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.wwk_swiperefreshlayout);
        editText = (EditText) findViewById(R.id.edit_text);
        emotionAdd = (ImageView) findViewById(R.id.emotion_add);
        emotionSend = (StateButton) findViewById(R.id.emotion_send);
        viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
        emotionLayout = (RelativeLayout) findViewById(R.id.emotion_layout);

        // 标题，右键，导航条
        title_item_back = (TextView) findViewById(R.id.title_item_back);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        title_item_message = (TextView) findViewById(R.id.title_item_message);
        nav_background = (RelativeLayout) findViewById(R.id.nav_background);
        rightBtn = (Button)findViewById(R.id.title_item_ibt_right);

        mProgressBar = (ProgressBar) findViewById(R.id.wwk_progressbar);
    }

    private void setUpView() {

        // 标题，右键，导航条
        title_item_message.setText(CustService.getInstance(AndroidBaseLibrary.getContext()).topicMap.get(topic));
        // Color.parseColor throws IllegalArgumentException if navbarColor is not a colour string
        // it can parse.
        int bg = Color.parseColor(CustService.getInstance(AndroidBaseLibrary.getContext()).navbarColor);
        nav_background.setBackgroundColor(bg);
        // isTimi is checked first, so it wins when both style flags are set; the last branch is
        // the white-title default.
        if (CustService.getInstance(AndroidBaseLibrary.getContext()).isTimi){
            title_item_back.setVisibility(View.GONE);
            mBackIv.setVisibility(View.VISIBLE);
            title_item_message.setTextColor(Color.parseColor("#414152"));
        }else if (CustService.getInstance(AndroidBaseLibrary.getContext()).isGuihua){
            title_item_back.setVisibility(View.VISIBLE);
            mBackIv.setImageResource(R.drawable.black_back);
            title_item_message.setTextColor(Color.parseColor("#000000"));
            rightBtn.setTextColor(Color.parseColor("#000000"));
        }else{
            title_item_back.setVisibility(View.VISIBLE);
            mBackIv.setVisibility(View.GONE);
            title_item_message.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // 表情键盘
        fragments = new ArrayList<>();
        chatFunctionFragment = new ChatFunctionFragment();
        fragments.add(chatFunctionFragment);
        adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        // The detector ties the input field, add and send buttons and emotion panel to the list
        // area; this activity receives its send and add events.
        mDetector = EmotionInputDetector.with(this)
                .setEmotionView(emotionLayout)
                .setViewPager(viewpager)
                .bindToContent(mSwipeRefreshLayout)
                .bindToEditText(editText)
                .bindToAddButton(emotionAdd)
                .bindToSendButton(emotionSend)
                .addListener(this)
                .build();
        chatFunctionFragment.addListener(this);

        // 反馈消息列表
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        wwkFeedbackAdapter = new CustServiceAdapter(this);
        mRecyclerView.setAdapter(wwkFeedbackAdapter);
        wwkFeedbackAdapter.addListener(this);

        // The call button appears only when a callNumber extra was given.
        if (callNumber != null) {
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }

        // The listener is stored in the field in the same statement, so onDestroy can remove
        // exactly this instance.
        CustService.getInstance(AndroidBaseLibrary.getContext()).setMessageListener(mMessageListener = new CustService.FeedbackMessageListener() {
            @Override
            public String getTopic() {
                return topic;
            }

            @Override
            public void onMessageSendError(final CustMessageBean message) {
                // Removing and re-adding at the same index replaces the stored object with the
                // instance from the callback while keeping its place. The list change and the adapter
                // refresh run on the UI thread, where the list lays its rows out, because this callback
                // may arrive from another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wwkFeedbackAdapter.getmDatas().contains(message)) {
                            int index = wwkFeedbackAdapter.getmDatas().indexOf(message);
                            wwkFeedbackAdapter.getmDatas().remove(index);
                            wwkFeedbackAdapter.getmDatas().add(index, message);
                            // Already on the UI thread here, so runOnUiThread runs this refresh at
                            // once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wwkFeedbackAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onMessageSent(final CustMessageBean message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is found by equality with the entry added in onClickSend,
                        // and that entry is removed first.
                        if (wwkFeedbackAdapter.getmDatas().contains(message)) {
                            int index = wwkFeedbackAdapter.getmDatas().indexOf(message);
                            CustMessageBean usermessage = (CustMessageBean) wwkFeedbackAdapter.getmDatas().get(index);
                            wwkFeedbackAdapter.getmDatas().remove(index);
                            // An entry flagged as an exception moves to the end of the list. If
                            // the two rows before its old place are both "system" rows, the first
                            // of them is dropped. index is then pointed at the new last row.
                            if (usermessage.isException()) {
                                wwkFeedbackAdapter.getmDatas().add(message);
                                if (index > 1) {
                                    CustMessageBean message1 = (CustMessageBean) wwkFeedbackAdapter.getmDatas().get(index - 2);
                                    CustMessageBean message2 = (CustMessageBean) wwkFeedbackAdapter.getmDatas().get(index - 1);
                                    if (message1.getMsgType().equals("system") && message2.getMsgType().equals("system")) {
                                        wwkFeedbackAdapter.getmDatas().remove(index - 2);
                                    }
                                }
                                index = wwkFeedbackAdapter.getmDatas().size() - 1;
                            } else {
                                wwkFeedbackAdapter.getmDatas().add(index, message);
                            }
                            // A header is added when the message is first, or when the gap to the
                            // row before it exceeds 300000 ms. For example, previous 1,000,000 and
                            // message 1,400,000 give 400,000, so a header is inserted.
                            if (index == 0) {
                                wwkFeedbackAdapter.getmDatas().add(0, CustMessageBean.generatTimeMessage(message.getCreateTime()));
                            } else {
                                CustMessageBean previous = (CustMessageBean) wwkFeedbackAdapter.getmDatas().get(index - 1);
                                if (message.getCreateTime() - previous.getCreateTime() > 5 * 60 * 1000) {
                                    wwkFeedbackAdapter.getmDatas().add(index, CustMessageBean.generatTimeMessage(message.getCreateTime()));
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wwkFeedbackAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onMessageReceived(final CustMessageBean message) {
                // The save happens on the callback's thread, before the UI work is posted, and
                // only while the chat is in front.
                if (isFront) {
                    message.setRead(true);
                    CustMessageDao.getInstance().saveMessage(message);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wwkFeedbackAdapter != null && message != null) {
                            // An empty list always starts with a header. Otherwise a header is
                            // added only if the last row is a CustMessageBean more than five
                            // minutes older.
                            if (wwkFeedbackAdapter.getItemCount() == 0) {
                                wwkFeedbackAdapter.addData(CustMessageBean.generatTimeMessage(message.getCreateTime()));
                            } else {
                                Object obj = wwkFeedbackAdapter.getItemAtIndex(wwkFeedbackAdapter.getItemCount() - 1);
                                if (obj instanceof CustMessageBean) {
                                    CustMessageBean previous = (CustMessageBean) obj;
                                    if (message.getCreateTime() - previous.getCreateTime() > 5 * 60 * 1000) {
                                        wwkFeedbackAdapter.addData(CustMessageBean.generatTimeMessage(message.getCreateTime()));
                                    }
                                }
                            }
                            wwkFeedbackAdapter.addData(message);
                            mRecyclerView.scrollToPosition(wwkFeedbackAdapter.getItemCount()-1);
                        }
                    }
                });
            }

            @Override
            public void onHistoryMessageReceived() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Until the user first pulls to refresh, every history callback reloads
                        // the whole list from the DAO.
                        if (isFirst) {
                            getInitData();
                        } else {
                            // The first row's createTime is the marker for the DAO query. An empty
                            // list passes -1, the value getInitData uses.
                            long markTime = -1;
                            if (wwkFeedbackAdapter.getItemCount() > 0) {
                                markTime = ((CustMessageBean) wwkFeedbackAdapter.getItemAtIndex(0)).getCreateTime();
                            }
                            List<CustMessageBean> list = CustMessageDao.getInstance().queryMessages(topic, markTime);
                            list = insertTimeObject(list);
                            if (list.size() > 0) {
                                wwkFeedbackAdapter.insertData(list);
                                // Shifts the previously last visible position by the number of
                                // rows added, which keeps the same row in view when the new rows
                                // go in ahead of it.
                                mRecyclerView.scrollToPosition(lastItemPosition + list.size());
                            }
                        }
                    }
                });
            }
        });
        // Watches the window's decor view and reports keyboard open and close to this activity.
        SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper(getWindow().getDecorView());
        softKeyboardHelper.addSoftKeyboardStateListener(this);
    }

    /**
     * Returns a new list with a header before the first message and before every message more than
     * five minutes after the one before it. For example, times 0, 2 and 10 minutes give header,
     * m0, m1, header, m2. An empty input gives an empty list, and the input is assumed to be in
     * time order.
     */
    private List<CustMessageBean> insertTimeObject(List<CustMessageBean> messages) {
        List<CustMessageBean> ret = new ArrayList<>();
        if (messages.size() > 0) {
            CustMessageBean message = messages.get(0);
            ret.add(CustMessageBean.generatTimeMessage(message.getCreateTime()));
            ret.add(message);
            for (int i = 1; i < messages.size(); i++) {
                CustMessageBean previous = messages.get(i - 1);
                CustMessageBean current = messages.get(i);
                if (current.getCreateTime() - previous.getCreateTime() > 5 * 60 * 1000) {
                    ret.add(CustMessageBean.generatTimeMessage(current.getCreateTime()));
                }
                ret.add(current);
            }
        }
        return ret;
    }

    private void getInitData() {
        // Passing -1 asks the DAO for the topic's messages without a time marker.
        List<CustMessageBean> list = CustMessageDao.getInstance().queryMessages(topic, -1);
        list = insertTimeObject(list);
        // An empty result leaves the rows already shown in place instead of clearing them.
        if (list.size() > 0) {
            wwkFeedbackAdapter.setData(list);
            mRecyclerView.scrollToPosition(wwkFeedbackAdapter.getItemCount() - 1);
        }
    }

    private void setListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    // Updated on every scroll state change, including the idle state after a
                    // fling.
                    lastItemPosition = llm.findLastVisibleItemPosition();
                    llm.findFirstVisibleItemPosition();
                }
                switch (newState) {
                    // Starting a drag closes both the emotion panel and the soft keyboard.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mDetector.hideEmotionLayout(false);
                        mDetector.hideSoftInput();
                        break;

                    default:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared for good, so every later history callback inserts rows instead of
                // reloading.
                isFirst = false;
                // The offset is the number of messages in the list, without the time header rows.
                // The spinner is stopped right away; new rows arrive later
                // through onHistoryMessageReceived.
                int held = 0;
                for (CustMessageBean item : wwkFeedbackAdapter.getmDatas()) {
                    if (!"system".equals(item.getMsgType())) {
                        held++;
                    }
                }
                CustService.getInstance(AndroidBaseLibrary.getContext()).getHistoryMessages(topic, held, limit);
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        title_item_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both back controls finish with the same slide animation, applied after finish.
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }
        });

        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CustServiceActivity.this);
                // The default is written into the field, so later dialogs reuse it.
                if (callText == null) {
                    callText = "请您在工作日9：30至19：00之间拨打";
                }
                builder.setMessage(callText);
                builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                // A null listener makes the cancel button just dismiss the dialog.
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
    }

    @Override
    public void onClickSend(CustMessageBean message) {
        // The outgoing message shows at once. Its send result later finds this same entry through
        // onMessageSent or onMessageSendError.
        wwkFeedbackAdapter.addData(message);
        mRecyclerView.scrollToPosition(wwkFeedbackAdapter.getItemCount() - 1);
    }

    @Override
    public void onClickAdd() {
        mRecyclerView.scrollToPosition(wwkFeedbackAdapter.getItemCount() - 1);
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public void onImageClick(FullImageInfo fullImage) {
        if (fullImage != null) {
            Intent in = new Intent(this, CustPhotoActivity.class);
            in.putExtra("fullImage", fullImage);
            startActivity(in);
            overridePendingTransition(0, 0);
            // The photo viewer returns to this activity's onResume; the flag stops that resume
            // from reloading the list.
            needRefreshHistory = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The detector gets the first chance at back and returns true when it consumed it; only
        // otherwise does the activity handle back.
        if (!mDetector.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // Keeps the newest message visible when the keyboard takes up the lower part of the
        // screen.
        mRecyclerView.scrollToPosition(wwkFeedbackAdapter.getItemCount() - 1);
    }

    @Override
    public void onSoftKeyboardClosed() {
        //nothing to do
    }
}
