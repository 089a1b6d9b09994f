/*
 * Shows a scrollable list of built-in help questions, where tapping a row expands it to show its
 * answer, above a feedback entry that opens the customer service feedback screen. The activity
 * builds the adapter, points it at the single built-in question list and, when launched with the
 * open flag, expands one fixed entry and scrolls to the end. The adapter keeps one expanded index.
 * Row clicks change that index, and a full refresh rebinds every row, so each row's view type and
 * alternating background are recomputed from it.
 */
package com.aldator.timiclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.collection.CollectionUtils;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.CustServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class FaqAndFeedbackActivity extends BaseActivity {

    /**
     * Intent extra key written by invoke and read in onCreate.
     */
    private static final String ISOPEN = "ISOPEN";


    private RecyclerView mFaqRv;
    private ViewGroup mFeedbackVg;
    private ImageView mFeedbackTipIv;
    private static final String EXTRA_TIMI_OR_DREAM = "EXTRA_TIMI_OR_DREAM";

    private FaqAdapter mFaqAdapter;
    /**
     * Taken from the launching intent; it is false when the extra is absent, as with
     * startActivity.
     */
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_feedback);
        mFaqAdapter = new FaqAdapter(this);
        // Until this call the adapter's list is empty and getItemCount returns 0.
        mFaqAdapter.setTimiOrDream();
        mFaqRv = (RecyclerView) $(R.id.rv_faq);
        mFaqRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mFaqRv.setAdapter(mFaqAdapter);
        // With no item animator, the full-list refresh after each expand or collapse redraws rows
        // without change animations.
        mFaqRv.setItemAnimator(null);
        mFeedbackVg = (ViewGroup) $(R.id.vg_feedback);
        mFeedbackVg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustServiceHelper.getInstance().openFeedback();
            }
        });
        mFeedbackTipIv = (ImageView) $(R.id.iv_feedback_tip);
        AnalyticsReporter.reportFeedBack(FaqAndFeedbackActivity.this);

        isOpen = getIntent().getBooleanExtra(ISOPEN, false);
        if(isOpen)
        {
            // expand the login troubleshooting entry
            mFaqAdapter.setPosition(14);
            // The list has 16 entries, so this scrolls to index 15, the last entry, which sits
            // just below the expanded entry at index 14.
            mFaqRv.getLayoutManager().scrollToPosition(mFaqAdapter.getItemCount()-1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so coming back from the feedback screen
        // refreshes the unread marker; INVISIBLE keeps the marker's space in the layout.
        if (CustServiceHelper.getInstance().getUnreadCount() > 0) {
            mFeedbackTipIv.setVisibility(View.VISIBLE);
        } else {
            mFeedbackTipIv.setVisibility(View.INVISIBLE);
        }
    }

    public static void startActivity(Context context, boolean timiOrDream) {
        Intent intent = new Intent(context, FaqAndFeedbackActivity.class);
        intent.putExtra(EXTRA_TIMI_OR_DREAM, timiOrDream);
        context.startActivity(intent);
    }

    /**
     * With isOpen true, onCreate expands entry 14 and scrolls to the end; with false it shows the
     * plain collapsed list.
     */
    public static void invoke(Context context, boolean isOpen) {
        Intent intent = new Intent(context, FaqAndFeedbackActivity.class);
        intent.putExtra(ISOPEN, isOpen);
        context.startActivity(intent);
    }

    /**
     * Renders one row per FaqContent in mFaqList. At most one row, the one at mExpandPosition,
     * uses the expanded layout with the answer, and the other rows alternate white and light grey
     * by index.
     */
    private static class FaqAdapter extends RecyclerView.Adapter {

        private List<FaqContent> mFaqList = new ArrayList<>();

        /**
         * -1 matches no adapter position, so it means every row is collapsed.
         */
        private static int INVALID_EXPAND_POSITION = -1;

        private List<FaqContent> mTimiList = CollectionUtils.newArrayList(
                new FaqContent("如何删除已记录的账目？", "轻点时光轴上的图标，即可对单条账目进行编辑或者修改。左侧为删除按钮，右侧为编辑按钮。"),
                new FaqContent("如何添加和编辑账目分类，可以排序吗？", "在记账时，点击分类中的“编辑”按钮，进入编辑分类，点击底部的“添加分类”，在页面中选择喜欢的图标并填写分类名称就可以添加完成了。\n"
                        + "如果需要编辑分类，点击分类右侧的“√”或者“○”，可以切换分类是否显示在记账页面。\n"
                        + "如果需要排序，点击右上角的排序，拖动“≡”可以进行排序。"),
                new FaqContent("我昨天忘记记账了，我想补记怎么办？", "记账时，点击记账键盘左侧的“今天”，在弹出的时间窗口中选择想要补帐的日期，即可添加指定日期的账目。"),
                new FaqContent("如何给单条账目添加备注或者照片？", "记账时，点击记账键盘右侧的“备注”图标，在弹出的备注页面中即可添加账目备注以及照片，备注最多40字。"),
                new FaqContent("账本太多了，可以编辑账本，或者自由排序吗？", "可以。长按账本，账本页下方即会出现“取消”“删除”“编辑”按钮，点击“删除”按钮即可删除该账本，也可以对账本进行拖动、排序。"),
                new FaqContent("如何合并账本？", "长按账本，当账本图标晃动时，把该账本移动至想要合并的目标账本上方，松手即可进行账本合并操作。账本合并操作不可撤销。"),
                new FaqContent("如何更换账本背景？", "账本封面的背景暂时不可以更换。账本主页上方的背景则长按即可更换。你可以选择更换系统自带背景，还可以自定义更换背景。"),
                new FaqContent("如何查看单个账本的总余额？", "点击主页上方的账本名称，即可显示该账本的总余额"),
                new FaqContent("如何分享每日账单？", "点击时光轴上的账目，即可进入每日账单界面。点击右上角的分享用户可以将账目分享到微信。"),
                new FaqContent("如何导出账本？", "点击账本页的个人头像，进入个人中心界面，点击“导出账本”即可导出。已绑定邮箱的用户，系统会直接把账本发送至已绑定邮箱。未绑定邮箱者输入想要接收的邮箱即可。24小时之内可导出3次。"),
                new FaqContent("如何设置预算？", "在时光轴左滑进入当月分析页，点击当月预算，就可以设置预算啦。可以设置总预算，分类预算，并且可以为预算设置预算起始日哦。"),
                new FaqContent("预算起始日是什么，有什么用？", "预算起始日是记账周期开始的第一天，简单理解，就是发工资的那天，设置好起始日之后可以每天看到支出情况的变化，理性控制自己的开支哦！"),
                new FaqContent("时光轴左滑页面的分类对比图是如何计算的？", "为了让大家及时了解自己的消费状况，这里选取的是本月消费金额最多的前三项。对比数据是按照本月日均支出和上月日均支出对比计算的，每天查看都能看到实时变化哦！"),
                new FaqContent("如何查看饼图和折线图？", "时光轴首页左滑，当月分析页点击下侧的支出（饼图）、收入（条状图）、汇总（折线图）查看详细账目情况"),
                new FaqContent("手机一直不能登录怎么办？", "这种情况一般都是手机没有给Timi网络权限的原因。\n"
                        + "魅族手机：打开手机管家→联网控制，在“移动网络”和“无限网络”中分别找到Timi极速版，打开网络权限，即可解决。\n"
                        + "Vivo手机：打开I管家→软件管理→软件权限管理→点击软件→找到Timi极速版app→信任该软件。\n"
                        + "Oppo手机：打开设置→其他设定→应用程式管理→找到Timi极速版app→权限管理→开启或关闭行动数据，选择“允许”即可。"),
                new FaqContent("还有其他问题，如何联系你们？",
                        "那就直接来勾搭Timi酱吧（害羞脸）可以直接在微信中搜索“Timi时光记账”，直接在微信上问问题哦。如果有更多需要，还可以拨打我们的客服电话：010-55550123工作时间为周一到周五的10:00-19:00，欢迎勾搭，我们会尽最大的努力帮你解决问题哒~"));
        /**
         * Index of the expanded row, or INVALID_EXPAND_POSITION; written by setPosition and by row
         * clicks.
         */
        private int mExpandPosition = INVALID_EXPAND_POSITION;

        private static final int TYPE_WHITE = 0;
        private static final int TYPE_GREY = 1;
        private static final int TYPE_EXPAND = 2;

        public FaqAdapter(Context context) {
        }

        /**
         * There is no bounds check: a position outside 0 to count-1 matches no row, so all rows
         * then show collapsed.
         */
        public void setPosition(int position) {
            mExpandPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int res;
            if (viewType == TYPE_EXPAND) {
                res = R.layout.view_faq_expand;
            } else {
                res = R.layout.view_faq;
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            // The listener is attached once per created view, so it reads the row index from the
            // tag that onBindViewHolder refreshes on every bind rather than capturing a position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if (mExpandPosition == pos) {
                        // collapse the clicked one
                        mExpandPosition = INVALID_EXPAND_POSITION;
                    } else {
                        // close last and expand current
                        mExpandPosition = pos;
                    }
                    // A full refresh rebinds both the previously expanded row and the newly
                    // expanded one, because their view types change and each needs the other
                    // layout.
                    notifyDataSetChanged();
                }
            });
            return new FaqViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every refresh rebinds all rows, so the type recomputed here matches the layout this
            // holder was created for.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_GREY:
                case TYPE_WHITE: {
                    TextView title = (TextView) holder.itemView.findViewById(R.id.tv_title);
                    // Example: position 3 is odd and not expanded, so it binds as TYPE_GREY with
                    // the title "Q4: " followed by the question.
                    title.setText(String.format("Q%d: %s", position + 1, mFaqList.get(position).question));
                    int colorRes = viewType == TYPE_WHITE ? R.color.common_white : R.color.common_gray_light;
                    holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(colorRes));
                    break;
                }
                case TYPE_EXPAND: {
                    TextView qTv = (TextView) holder.itemView.findViewById(R.id.tv_q);
                    TextView title = (TextView) holder.itemView.findViewById(R.id.tv_title);
                    TextView content = (TextView) holder.itemView.findViewById(R.id.tv_content);
                    // The expanded layout puts the number label and the question in separate views
                    // and adds the answer text.
                    qTv.setText(String.format("Q%d: ", position + 1));
                    title.setText(mFaqList.get(position).question);
                    content.setText(mFaqList.get(position).answer);
                    break;
                }
            }
            // Set on every bind so the click listener sees the current position of this recycled
            // view.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mFaqList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (mExpandPosition == position) {
                return TYPE_EXPAND;
            }
            // Even indices are white and odd ones grey; expanding index 2 switches only that row
            // to the expanded layout, while rows 1 and 3 stay grey.
            return position % 2 == 0 ? TYPE_WHITE : TYPE_GREY;
        }

        /**
         * Replaces the list by reference and refreshes; onCreate calls it once, before the list is
         * shown.
         */
        public void setTimiOrDream() {
            mFaqList = mTimiList;
            notifyDataSetChanged();
        }

        private static class FaqContent {
            public String question;
            public String answer;

            public FaqContent(String question, String answer) {
                this.question = question;
                this.answer = answer;
            }
        }

        private static class FaqViewHolder extends RecyclerView.ViewHolder {

            public FaqViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
