/*
 * Binds credit tasks to rows and turns a tap on a row's status label into that task's action.
 * setData copies the list and sorts it by status, and status decides both the label's styling and
 * what a tap does. A claim posts collectCredits and, on success, calls MyCreditActivity.refresh,
 * which rebuilds the list through setData. For rating the app or sharing it, a one-shot activity
 * lifecycle callback waits for MyCreditActivity to start again and uses the time spent away to
 * decide whether the step counts.
 */
package com.aldator.timiclient.credit.myCredit;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldator.socialkit.SocialKitFacade;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.domain.AccumulatedCreditTask;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BindPhoneActivity2;
import com.aldator.timiclient.ui.view.ShareDialog;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.SimpleActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCreditAdapter extends RecyclerView.Adapter<MyCreditAdapter.VH> {
    /**
     * The adapter keeps its own copy: setData copies the passed elements in, so later changes to
     * the caller's list do not reach the adapter.
     */
    private final ArrayList<AccumulatedCreditTask> mDatas = new ArrayList<>();
    /**
     * Used for toasts and refresh calls from click handlers and network callbacks.
     */
    private MyCreditActivity mMyCreditActivity;

    public MyCreditAdapter(MyCreditActivity activity) {
        // Rejects null at construction because the click handlers and callbacks use the activity
        // without checking it.
        if (activity == null) {
            throw new RuntimeException("不能为空");
        }
        mMyCreditActivity = activity;
    }

    /**
     * A null list leaves the adapter empty; in both cases one notifyDataSetChanged redraws every
     * row.
     */
    public void setData(List<AccumulatedCreditTask> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
            sortTaskes();
        }
        notifyDataSetChanged();
    }

    private void sortTaskes() {
        // Sorts by ascending status, so statuses [3, 0, 1] become [0, 1, 3]: completed tasks
        // first, claimable ones last. Collections.sort is stable, so tasks with equal status keep
        // the order setData received.
        Collections.sort(mDatas, new Comparator<AccumulatedCreditTask>() {
            public int compareTasks(AccumulatedCreditTask task1, AccumulatedCreditTask task2) {
                // A null task sorts before a non-null one.
                if (task1 == null) {
                    return -1;
                } else if (task2 == null) {
                    return 1;
                } else {
                    return task1.status - task2.status;
                }
            }

            @Override
            public int compare(AccumulatedCreditTask lhs, AccumulatedCreditTask rhs) {
                return compareTasks(lhs, rhs);
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTaskNameTv;
        private TextView mScoreTv;
        private TextView mStatusTv;
        private AccumulatedCreditTask mTask;

        /**
         * Inflates the row with attachToRoot false, because RecyclerView attaches the row itself.
         */
        VH(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_credit, parent, false));
            mTaskNameTv = (TextView) itemView.findViewById(R.id.tv_task_name);
            mScoreTv = (TextView) itemView.findViewById(R.id.tv_score);
            mStatusTv = (TextView) itemView.findViewById(R.id.tv_status);
            // Only the status label reacts to taps, not the whole row.
            mStatusTv.setOnClickListener(this);
        }

        void bindData(AccumulatedCreditTask task) {
            // Stored so that onClick acts on the task most recently bound to this recycled holder.
            mTask = task;
            if (mTask != null) {
                mTaskNameTv.setText(mTask.name);
                // The shown amount is credit times ten, so credit 50 shows "500她币".
                mScoreTv.setText(String.format("%d她币", mTask.credit * 10));
                if (mTask.status == 0) {//已完成
                    mStatusTv.setBackgroundResource(R.color.white);
                    mStatusTv.setTextColor(0xff9b9b9b);
                    mStatusTv.setText("已完成");
                } else if (mTask.status == 2) {//未领取
                    mStatusTv.setBackgroundResource(R.drawable.bg_with_corner_6_ef);
                    mStatusTv.setTextColor(0xff9b9b9b);
                    // In this state only task 5 gets label text.
                    if (mTask.id == 5) {
                        mStatusTv.setText("领取");
                    }
                } else if (mTask.status == 3) {//可领取
                    mStatusTv.setBackgroundResource(R.drawable.bg_with_corner_6_e85555);
                    mStatusTv.setTextColor(0xffffffff);
                    mStatusTv.setText("领取");
                } else if (mTask.status == 1) {//未完成
                    mStatusTv.setBackgroundResource(R.drawable.bg_with_corner_6);
                    mStatusTv.setTextColor(0xffffffff);
                    // The call-to-action text is chosen by task id.
                    switch ((int) mTask.id) {
                        case 1:
                            mStatusTv.setText("去绑定");
                            break;
                        case 2:
                            mStatusTv.setText("去评价");
                            break;
                        case 3:
                            mStatusTv.setText("去开启");
                            break;
                        case 4:
                            mStatusTv.setText("去存钱");
                            break;
                        case 5:
                            mStatusTv.setText("去参加");
                            break;
                        case 6:
                            mStatusTv.setText("去分享");
                            break;
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A holder with no bound task ignores taps.
            if (mTask == null) return;
            if (mTask.status == 0) {
                //已经完成
            } else if (mTask.status == 2) {
                //未领取
                mMyCreditActivity.toastLong("任务完成后才可以领取她币哦");
            } else if (mTask.status == 3) {
                //可领取
                switch ((int) mTask.id) {
                    case 1:
                        LocalStatsLogger.logCreditMobileDone();
                        break;
                    case 2:
                        LocalStatsLogger.logCreditEvaluateDone();
                        break;
                    case 3:
                        LocalStatsLogger.logCreditCreateWishDone();
                        break;
                    case 5:
                        LocalStatsLogger.logCredit21DaysDone();
                        break;
                    case 6:
                        // For the share task, the stored share date is cleared before the claim
                        // request is sent.
                        UserSession.getInstance().setRecentShareDate("");
                        LocalStatsLogger.logCreditShareAppDone();
                        break;
                }
                // Claims the reward on the server by task id; only a successful reply leads to the
                // toast and refresh.
                BillApiClient.getInstance().collectCredits(UserSession.getInstance().getUserId(), mTask.id).subscribe(new EmptyResultSubscriber<ResponseBase>() {
                    @Override
                    public void onSuccess(ResponseBase result) {
                        super.onSuccess(result);
                        // After the rating reward is claimed, the local has-comment flag is
                        // cleared.
                        switch ((int) mTask.id) {
                            case 2:
                                UserSession.getInstance().setHasComment(false);
                                break;
                        }
                        // Uses the same times-ten display, so credit 10 shows a reward of 100.
                        mMyCreditActivity.toast(String.format("恭喜！获得%d她币！", mTask.credit * 10));
                        // Reloads the balance and tasks so the claimed task returns from the
                        // server in its new state.
                        mMyCreditActivity.refresh();
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                        mMyCreditActivity.toast(message);
                    }
                });
            } else if (mTask.status == 1) {

                //未完成
                switch ((int) mTask.id) {
                    case 1:
                        LocalStatsLogger.logCreditMobileUndo();
                        // Opens phone binding. On return, MyCreditActivity.onResume refreshes, and
                        // a verified mobile then makes task 1 claimable.
                        BindPhoneActivity2.startActivity(v.getContext());
                        break;
                    case 2:
                        LocalStatsLogger.logCreditEvaluateUndo();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens this app's own page in an installed app market. If none is
                            // installed, startActivity throws ActivityNotFoundException, which is
                            // caught below.
                            intent.setData(Uri.parse("market://details?id=" + TimiApplication.appContext.getPackageName()));
                            v.getContext().startActivity(intent);

                            ((Application) TimiApplication.appContext).registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {

                                // Recorded when the callback is registered, which is right after
                                // the market is launched.
                                long startTime = System.currentTimeMillis();

                                @Override
                                public void onActivityStarted(Activity activity) {
                                    // Reacts to the next start of any MyCreditActivity. It
                                    // unregisters itself there whether or not the time limit was
                                    // met, so each tap watches for one return only.
                                    if (activity instanceof MyCreditActivity) {
                                        try {
                                            ((Application) TimiApplication.appContext).unregisterActivityLifecycleCallbacks(this);
                                            long endTime = System.currentTimeMillis();
                                            long duration = endTime - startTime;
                                            // Being away more than 3 s counts as having rated. For
                                            // example, 5000 ms sets the flag and refreshes, while
                                            // 2000 ms does nothing.
                                            if (duration > 3000) {
                                                UserSession.getInstance().setHasComment(true);
                                                mMyCreditActivity.refresh();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } catch (ActivityNotFoundException e) {
                            mMyCreditActivity.toast("请先安装一个应用市场");
                        }
                        break;
                    case 3:
                        LocalStatsLogger.logCreditCreateWishUndo();
                        break;
                    case 5:
                        // Task 5 has no screen to open, so a tap only reloads the list.
                        mMyCreditActivity.refresh();
                        break;
                    case 6:
                        LocalStatsLogger.logCreditShareAppUndo();

                        // Each share target sends the same download link, then either waits for
                        // the user to return or records the share at once.
                        ShareDialog shareDialog = new ShareDialog(v.getContext());
                        shareDialog.addShareListener(new ShareDialog.ShareListener() {
                            @Override
                            public void share2QQ() {
                                SocialKitFacade.shareQQLink(
                                        "Timi极速版",
                                        "https://www.app-vendor.example/mobile/download/index.html?channel=timi",
                                        "",
                                        "记录花销，更记录时光");
                                AnalyticsReporter.shareQqRecommend(TimiApplication.appContext);
                                // The QQ and both WeChat targets wait for the user to come back;
                                // the Weibo target records the share immediately instead.
                                awaitShareReturn();
                            }

                            @Override
                            public void share2Wechat() {
                                SocialKitFacade.shareWechatLink(
                                        "Timi极速版",
                                        "https://www.app-vendor.example/mobile/download/index.html?channel=timi",
                                        "",
                                        "Timi极速版，记录花销，更记录时光。");
                                AnalyticsReporter.shareWechatRecommend(TimiApplication.appContext);
                                awaitShareReturn();
                            }

                            @Override
                            public void share2Wechatmoments() {
                                SocialKitFacade.shareWechatMomentsLink(
                                        "Timi极速版",
                                        "https://www.app-vendor.example/mobile/download/index.html?channel=timi",
                                        "",
                                        "Timi极速版，记录花销，更记录时光。");
                                AnalyticsReporter.shareWechatMomentsRecommend(TimiApplication.appContext);
                                awaitShareReturn();
                            }

                            @Override
                            public void share2Weibo() {
                                SocialKitFacade.shareWeiboLink(
                                        "Timi极速版，精美独特的时光轴记账",
                                        "https://www.app-vendor.example/mobile/download/index.html?channel=timi",
                                        "",
                                        "记录花销，更记录时光");
                                AnalyticsReporter.shareWeiboRecommend(TimiApplication.appContext);
                                recordShareTime();
                            }

                            // Uses the same one-shot return check as the rating task, but with a 2
                            // s threshold. The saved day comes from startTime, the moment sharing
                            // began, not from the time of return.
                            private void awaitShareReturn() {
                                ((Application) TimiApplication.appContext).registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                                    long startTime = System.currentTimeMillis();

                                    @Override
                                    public void onActivityStarted(Activity activity) {
                                        if (activity instanceof MyCreditActivity) {
                                            try {
                                                ((Application) TimiApplication.appContext).unregisterActivityLifecycleCallbacks(this);
                                                long endTime = System.currentTimeMillis();
                                                long duration = endTime - startTime;
                                                // For example, returning after 2500 ms stores the
                                                // day and refreshes, while 1500 ms leaves the date
                                                // unset and unregisters anyway.
                                                if (duration > 2000) {
                                                    UserSession.getInstance().setRecentShareDate(DateUtils.formatDay(startTime));
                                                    mMyCreditActivity.refresh();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            private void recordShareTime() {
                                try {
                                    // Stores the current day right away and refreshes without
                                    // waiting for a return.
                                    UserSession.getInstance().setRecentShareDate(DateUtils.formatDay(System.currentTimeMillis()));
                                    mMyCreditActivity.refresh();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        shareDialog.show();
                        break;
                }
            }
        }
    }
}
