/*
 * Shows the signed-in user's messages from the local NewsDao store and keeps that store filled
 * from the server. Opening the screen first shows what is already stored, then fetches from
 * BillApiClient; each fetched item is saved and the list is reloaded from the store, not from the
 * response. The adapter reads mNewsList, which refresh() replaces on each call. The item type
 * picks the layout, the category row, the sign color and what a tap opens. Tapping a row marks it
 * read and reloads, and the title's right action marks every message read.
 */
package com.aldator.timiclient.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.budget.PrevBillActivity;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.model.NewsBean;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseNews;
import com.aldator.timiclient.network.model.ResponseNewsList;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息列表
 */

public class NewsActivity extends BaseActivity {

    /**
     * Its right-side action marks all of the current user's messages read and then redraws from
     * the store.
     */
    @BindView(R.id.tv)
    TitleView mTv;
    @BindView(R.id.srl)
    SwipeRefreshLayout mSrl;
    @BindView(R.id.rv_news)
    RecyclerView mNewsRv;

    private Adapter mAdapter;
    /**
     * Replaced by each refresh() call and never changed in place elsewhere, so it stays in sync
     * with the store only through refresh().
     */
    private List<NewsBean> mNewsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        ButterKnife.bind(this);

        // Marking happens in the store first, so refresh() reloads rows that are already flagged
        // read.
        mTv.setOnRightListener(new Runnable() {
            @Override
            public void run() {
                NewsDao.markAllNewsRead(NewsActivity.this, UserSession.getInstance().getUserId());
                refresh();
            }
        });

        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses the same request as the first load, always with 0 as the id
                // argument.
                pullNews(0);
            }
        });

        mNewsRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new Adapter();
        mNewsRv.setAdapter(mAdapter);
        mNewsList = new ArrayList<>();
        // Stored items are drawn at once, before the network call below returns, so the screen is
        // not blank while it loads.
        refresh();
        pullNews(0);
    }

    /**
     * Data flows one way: server response into NewsDao, then back out through refresh(), so stored
     * rows and screen rows cannot differ.
     */
    private void pullNews(long id) {
        BillApiClient.getInstance().getNewsList(UserSession.getInstance().getUserId(), id)
                .subscribe(new EmptyResultSubscriber<ResponseNewsList>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The spinner is also turned on for the first load, not only for a pull
                        // gesture.
                        mSrl.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(ResponseNewsList result) {
                        super.onSuccess(result);
                        // When data is null, nothing is saved and the list on screen is left as it
                        // was; the spinner is still cleared in onFinished.
                        if (result.data != null) {
                            for (ResponseNews news : result.data)
                                NewsDao.saveNews(NewsActivity.this, NewsBean.parse(news));
                            refresh();
                        }
                    }

                    @Override
                    public void onFinished(boolean success, ResponseNewsList result, Throwable error) {
                        super.onFinished(success, result, error);
                        // Runs for both success and failure, so the spinner always stops once the
                        // request ends.
                        mSrl.setRefreshing(false);
                    }
                });
    }

    /**
     * Reloads the whole list from the store and redraws every row; there is no per-item diff.
     */
    private void refresh() {
        mNewsList = NewsDao.getNewsList(this, UserSession.getInstance().getUserId());
        // An empty result gets a single placeholder row whose numeric fields are all zero, so the
        // adapter draws it with the empty-state layout (type 0) rather than showing a blank list.
        if (mNewsList.isEmpty())
            mNewsList.add(new NewsBean(0, 0, null, null, 0, null, 0, false, false, false, null));
        mAdapter.notifyDataSetChanged();
    }

    public static void startActivity(Context context) {
        Intent i = new Intent(context, NewsActivity.class);
        context.startActivity(i);
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            // Type 0 gets the empty-state layout; every other type, including -1, 1, 2 and 3,
            // shares the regular item layout.
            if (viewType == 0) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_empty, parent, false);
                holder = new ViewHolder(itemView);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
                holder = new ViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final NewsBean news = mNewsList.get(position);
            // The placeholder row has nothing to fill in and gets no click listener.
            if (news.type == 0)
                return;
            // Types -1, 1 and 2 show a category label; type 3 and any other value hide it.
            if (news.type == -1 || news.type == 1 || news.type == 2) {
                holder.mCategoryVg.setVisibility(View.VISIBLE);
                holder.mCategoryTv.setText(news.category);
            } else
                holder.mCategoryVg.setVisibility(View.GONE);
            holder.mTitleTv.setText(news.title);
            // Unread rows get a type-specific sign color and the darker title color; a type with
            // no case here keeps whatever color the recycled drawable already had.
            if (!news.isRead) {
                GradientDrawable bg = (GradientDrawable) holder.mSign.getBackground();
                if (news.type == 1)
                    bg.setColor(0xFFF5A623);
                else if (news.type == 2)
                    bg.setColor(0xFFB8BD00);
                else if (news.type == 3)
                    bg.setColor(0xFF3AB1E6);
                else if (news.type == -1)//prev bill
                    bg.setColor(0xFFED684A);
                holder.mTitleTv.setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.common_black_text, null));
            } else {
                // Every read row uses one shared sign color and the gray title color, whatever its
                // type.
                GradientDrawable bg = (GradientDrawable) holder.mSign.getBackground();
                bg.setColor(0xFFE8E6E9);
                holder.mTitleTv.setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.common_gray_text, null));
            }
            // For example a publishTime on 15 March renders as "03月15日"; no year is shown.
            holder.mDateTv.setText(new SimpleDateFormat("MM月dd日").format(new Date(news.publishTime)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (news != null) {
                        // Type -1 opens the previous-bill screen from the JSON in ext, types 1 and
                        // 2 open url, and 0 and 3 open nothing but are still marked read below.
                        switch (news.type) {
                            case -1:
                                if (!TextUtils.isEmpty(news.ext)) {
                                    // ext holds a JSON object that Gson maps onto PrevBillBean; an
                                    // empty ext skips navigation but not the read marking.
                                    NewsBean.PrevBillBean bill = new Gson().fromJson(news.ext, NewsBean.PrevBillBean.class);
                                    PrevBillActivity.startActivity(NewsActivity.this, bill);
                                }
                                break;
                            case 1:
                            case 2:
                                if (news != null && !TextUtils.isEmpty(news.url)) {
                                    // The last argument is passed as the title text for the
                                    // fallback page.
                                    UrlRouter.openWithFallback(NewsActivity.this, news.url, "通知中心");
                                }
                                break;
                            case 0:
                            case 3:
                                break;
                        }
                        // Marking read and reloading run after navigation has begun, so the row is
                        // already drawn as read when the user comes back.
                        NewsDao.markNewsRead(NewsActivity.this, news._id);
                        refresh();
                        AnalyticsReporter.reportNoticeClick(NewsActivity.this, news);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mNewsList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row's message type is used directly as the view type, which ties
            // onCreateViewHolder's 0 check to the placeholder row.
            return mNewsList.get(position).type;
        }
    }

    /**
     * One holder class serves both layouts; its views are only touched for non-zero types, since
     * binding returns early for type 0.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View mSign;
        ViewGroup mCategoryVg;
        TextView mCategoryTv;
        TextView mTitleTv;
        TextView mDateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mSign = itemView.findViewById(R.id.sign);
            mCategoryVg = (ViewGroup) itemView.findViewById(R.id.vg_category);
            mCategoryTv = (TextView) itemView.findViewById(R.id.tv_category);
            mTitleTv = (TextView) itemView.findViewById(R.id.tv_title);
            mDateTv = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
