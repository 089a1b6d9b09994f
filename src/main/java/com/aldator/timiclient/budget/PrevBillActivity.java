/*
 * Builds a one-cycle bill report for a single book. The cycle starts at the EXTRA_TIME instant and
 * ends one month later. onCreate reads income, expense, budget and per-category sums for that
 * range from BillManager. It then fills the status text, three budget rings, the top five expense
 * categories, the three categories whose spending changed most against the cycle before, and an
 * income section. initBudgetBar draws per-category budget bars once the bar container has a
 * measured width. The static initReadyList decides, per book, whether a report notice for the last
 * finished cycle is saved or deleted through NewsDao, storing the cycle start instant as its time.
 */
package com.aldator.timiclient.budget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.algorithm.Comparator;
import com.lanbelio.algorithm.MathUtils;
import com.lanbelio.android.DensityUtils;
import com.lanbelio.collection.CollectionUtils;
import com.lanbelio.datetime.ChainCalendar;
import com.lanbelio.datetime.CleanerCalendar;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.analysis.income.IncomeBarView;
import com.aldator.timiclient.analysis.overview.CurveView;
import com.aldator.timiclient.db.dao.NewsDao;
import com.aldator.timiclient.db.dao2.CategoryLevel1Dao;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.BookCategoryBudget;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.model.NewsBean;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.CircleView;
import com.aldator.timiclient.ui.view.ViewItem0;
import com.aldator.timiclient.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PrevBillActivity extends BaseActivity {
    public static final String TAG = PrevBillActivity.class.getSimpleName();

    /**
     * Extra keys read by onCreate; when either one is missing, getLongExtra yields -1 for it.
     */
    public static final String EXTRA_BOOK_LOCAL_ID = "EXTRA_BOOK_LOCAL_ID";
    public static final String EXTRA_TIME = "EXTRA_TIME";

    /**
     * Packs the book id and the cycle start time under the two extra keys; toIntent and
     * startActivity build on it, so every launch path carries the same pair.
     */
    public static Bundle toBundle(long bookLocalId, long time) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_BOOK_LOCAL_ID, bookLocalId);
        bundle.putLong(EXTRA_TIME, time);
        return bundle;
    }

    public static Intent toIntent(Context context, long bookLocalId, long time) {
        Intent intent = new Intent(context, PrevBillActivity.class);
        intent.putExtras(toBundle(bookLocalId, time));
        return intent;
    }

    public static Intent toIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PrevBillActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Launches the report for the book id and cycle start time held by a notice bean.
     */
    public static void startActivity(Context context, NewsBean.PrevBillBean prevBillBean) {
        context.startActivity(toIntent(context, prevBillBean.bookLocalId, prevBillBean.time));
    }

    public static void startActivity(Context context, Bundle bundle) {
        context.startActivity(toIntent(context, bundle));
    }

    @BindView(R.id.iv_status)
    ImageView mStatusIv;
    @BindView(R.id.tv_desc)
    TextView mDescTv;
    @BindView(R.id.tv_time)
    TextView mTimeTv;
    @BindView(R.id.tv_income_value)
    TextView mIncomeValueTv;
    @BindView(R.id.tv_xcome_value)
    TextView mXcomeValueTv;
    @BindView(R.id.tv_outcome_value)
    TextView mOutcomeValueTv;
    /**
     * The three rings change meaning with the budget outcome: with money left they show budget,
     * expense and savings; over budget they show expense, budget and overspend.
     */
    @BindView(R.id.cv_1)
    CircleView mCv1;
    @BindView(R.id.cv_2)
    CircleView mCv2;
    @BindView(R.id.cv_0)
    CircleView mCv0;
    @BindView(R.id.tv_cv_0)
    TextView mCvTv0;
    @BindView(R.id.tv_cv_1)
    TextView mCvTv1;
    @BindView(R.id.tv_cv_2)
    TextView mCvTv2;
    @BindView(R.id.ibv)
    IncomeBarView mIbv;
    @BindView(R.id.lv0)
    LegendView mLv0;
    @BindView(R.id.lv1)
    LegendView mLv1;
    @BindView(R.id.tv_over)
    TextView mOverTv;
    /**
     * Curve panels for the categories whose spending moved most against the previous cycle.
     */
    @BindView(R.id.curve_0)
    CurveView mCurveView0;
    @BindView(R.id.curve_1)
    CurveView mCurveView1;
    @BindView(R.id.curve_2)
    CurveView mCurveView2;
    /**
     * Rows for the largest expense categories; rows without data are hidden.
     */
    @BindView(R.id.vi_0)
    ViewItem0 mVi0;
    @BindView(R.id.vi_1)
    ViewItem0 mVi1;
    @BindView(R.id.vi_2)
    ViewItem0 mVi2;
    @BindView(R.id.vi_3)
    ViewItem0 mVi3;
    @BindView(R.id.vi_4)
    ViewItem0 mVi4;
    @BindView(R.id.vg_budget_same)
    ViewGroup mBudgetSameVg;
    @BindView(R.id.tv_budget_same)
    TextView mBudgetSameTv;
    /**
     * Receives one inflated bar per category whose budget was not met exactly; initBudgetBar adds
     * them and needs this group's measured width.
     */
    @BindView(R.id.vg_budget)
    LinearLayout mBudgetVg;
    @BindView(R.id.vg_budget_title)
    ViewGroup mBudgetTitleVg;
    @BindView(R.id.vg_budget_bar)
    LinearLayout mBudgetBarVg;
    @BindView(R.id.tv_cv_title_0)
    TextView mCvTitleTv0;
    @BindView(R.id.tv_cv_title_1)
    TextView mCvTitleTv1;
    @BindView(R.id.tv_cv_title_2)
    TextView mCvTitleTv2;
    /**
     * The whole income section, hidden when the cycle has no income.
     */
    @BindView(R.id.vg_income)
    ViewGroup mIncomeVg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the activity closes before inflating its
        // layout.
        if (intent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bill);
        // Binding has to follow setContentView, because the annotated fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        final long bookLocalId = intent.getLongExtra(EXTRA_BOOK_LOCAL_ID, -1);
        final long time = intent.getLongExtra(EXTRA_TIME, -1);
        // prevTime starts the previous cycle and nextTime ends the current one, so [time,
        // nextTime) is this cycle and [prevTime, time) is the one before it.
        final long prevTime = ChainCalendar.getInstance(time).add(Calendar.MONTH, -1).getTimeInMillis();
        final long nextTime = ChainCalendar.getInstance(time).add(Calendar.MONTH, 1).getTimeInMillis();

        BillManager.getInstance().getBudgetTimeDay(bookLocalId);
        // The end date comes from nextTime - 1, the last millisecond of the cycle, so a cycle
        // starting 5 March shows 3月5日-4月4日.
        mTimeTv.setText(String.format("%d月%d日-%d月%d日", ChainCalendar.getInstance(time).get(Calendar.MONTH) + 1,
                ChainCalendar.getInstance(time).get(Calendar.DAY_OF_MONTH),
                ChainCalendar.getInstance(nextTime - 1).get(Calendar.MONTH) + 1,
                ChainCalendar.getInstance(nextTime - 1).get(Calendar.DAY_OF_MONTH)));
        // Both sums cover [time, nextTime); xcome is income minus expense, and gapBudget is what
        // remains of the book budget after expense.
        double inOutcome = BillManager.getInstance().sumIncomeForBook(bookLocalId, time, nextTime);
        double outOutcome = BillManager.getInstance().sumExpenseForBook(bookLocalId, time, nextTime);
        double xcome = inOutcome - outOutcome;
        double bookBudget = BillManager.getInstance().getBookBudget(bookLocalId);
        double gapBudget = bookBudget - outOutcome;
        // Balance bands: below zero is bad, 0 to 2000 inclusive is good, above 2000 is very good;
        // income 5000 and expense 3500 give a balance of 1500, which picks the middle band.
        if (xcome < 0) {
            mDescTv.setText("结余偏低, 开源节流可以提高结余哦!");
            mStatusIv.setImageResource(R.drawable.outcome_status_bad);
        } else if (0 <= xcome && xcome <= 2000) {
            mDescTv.setText("结余尚可, 努力保持并继续加油哦!");
            mStatusIv.setImageResource(R.drawable.outcome_status_good);
        } else {
            mDescTv.setText("结余较高, 财务状况良好, 继续保持哦!");
            mStatusIv.setImageResource(R.drawable.outcome_status_very_good);
        }
        mOutcomeValueTv.setText(String.format("%.2f", outOutcome));
        mIncomeValueTv.setText(String.format("%.2f", inOutcome));
        mXcomeValueTv.setText(String.format("%.2f", xcome));
        // A gap of exactly zero counts as within budget. Example: budget 3000 and expense 1800
        // give a gap of 1200, ring 0 full, ring 1 at 0.6, and ring 2 titled savings showing
        // 1200.00.
        if (gapBudget >= 0) {
            mCvTitleTv0.setText("预算");
            mCvTv0.setText(String.format("%.2f", bookBudget));
            mCv0.setProgress(1);
            mCv0.setColor(ResourcesCompat.getColor(getResources(), R.color.common_orange, null));
            mCv0.setRingWidth(DensityUtils.dp2px(6));

            mCvTitleTv1.setText("支出");
            mCvTv1.setText(String.format("%.2f", outOutcome));
            // A zero budget would divide by zero, so the ratio falls back to 0.
            mCv1.setProgress(bookBudget == 0 ? 0 : outOutcome / bookBudget);
            mCv1.setColor(0xFF7F8B36);
            mCv1.setRingWidth(DensityUtils.dp2px(6));

            mCvTitleTv2.setText("节约");
            mCvTv2.setText(String.format("%.2f", gapBudget));
            mCv2.setProgress(bookBudget == 1 ? 1 : outOutcome / bookBudget, 1);
            mCv2.setColor(0xFF5FB0C5);
            mCv2.setRingWidth(DensityUtils.dp2px(6));
        } else {
            mCvTitleTv0.setText("支出");
            mCvTv0.setText(String.format("%.2f", outOutcome));
            mCv0.setProgress(1);
            mCv0.setColor(0xFF7F8B36);
            mCv0.setRingWidth(DensityUtils.dp2px(6));

            mCvTitleTv1.setText("预算");
            mCvTv1.setText(String.format("%.2f", bookBudget));
            mCv1.setProgress(outOutcome == 0 ? 1 : bookBudget / outOutcome);
            mCv1.setColor(ResourcesCompat.getColor(getResources(), R.color.common_orange, null));
            mCv1.setRingWidth(DensityUtils.dp2px(6));

            mCvTitleTv2.setText("超支");
            mCvTv2.setText(String.format("%.2f", -gapBudget));
            mCv2.setProgress(outOutcome == 0 ? 0 : bookBudget / outOutcome, 1);
            mCv2.setColor(0xFFD0021B);
            mCv2.setRingWidth(DensityUtils.dp2px(6));
        }

        // initBudgetBar may defer its work through post, so the bars can appear after onCreate has
        // returned.
        initBudgetBar(bookLocalId, time, nextTime);

        final ViewItem0[] viewItem0s = new ViewItem0[]{mVi0, mVi1, mVi2, mVi3, mVi4};
        // Expense amounts per category for this cycle; only the first five entries get a row.
        List<Pair<CategoryLevel1Bean, Double>> sortOutcomeCategoryAmounts =
                BillManager.getInstance().getCategoryAmounts(bookLocalId, time, nextTime, false);
        double max = 0;
        for (int i = 0; i < viewItem0s.length; i++) {
            ViewItem0 viewItem0 = viewItem0s[i];
            if (i < sortOutcomeCategoryAmounts.size()) {
                viewItem0.setVisibility(View.VISIBLE);
                CategoryLevel1Bean categoryLevel1Bean = sortOutcomeCategoryAmounts.get(i).first;
                double v = sortOutcomeCategoryAmounts.get(i).second;
                viewItem0.iv.setImageResource(AppUtils.getTypeBigDrawableId(categoryLevel1Bean.typeValue));
                viewItem0.leftTv.setText(categoryLevel1Bean.getShownName());
                viewItem0.rb.setColor(Color.parseColor(categoryLevel1Bean.typeColor), Color.TRANSPARENT);
                viewItem0.rb.setRound(DensityUtils.dp2px(5));

                // max is the largest value seen so far, and each bar is scaled against it. When
                // the largest amount comes first, the rest become fractions of it: 800 then 200
                // give bars of 1 and 0.25.
                max = Math.max(max, v);
                // A zero max would mean 0/0, so the bar falls back to 0.
                viewItem0.rb.setProgress(max == 0 ? 0 : v / max);
                viewItem0.rightTv.setText(String.format("%.2f", v));
            } else {
                viewItem0.setVisibility(View.GONE);
            }
        }

        List<Pair<Pair<CategoryLevel1Bean, Double>, Pair<CategoryLevel1Bean, Double>>>
                pairPairs = new ArrayList<>();
        // The same category amounts for the previous cycle, matched to the current ones by
        // typeValue below.
        List<Pair<CategoryLevel1Bean, Double>> prevSortOutcomeCategoryAmounts =
                BillManager.getInstance().getCategoryAmounts(bookLocalId, prevTime, time, false);
        for (Pair<CategoryLevel1Bean, Double> pair : sortOutcomeCategoryAmounts) {
            // f is the previous-cycle entry with the same typeValue, and it is removed from that
            // list. Afterwards the list holds only categories that had spending last cycle but
            // none in this one. When find yields null, the pair is treated below as having no
            // previous value.
            Pair<CategoryLevel1Bean, Double> f = CollectionUtils.find(prevSortOutcomeCategoryAmounts, pair,
                    new Comparator<Pair<CategoryLevel1Bean, Double>, Pair<CategoryLevel1Bean, Double>>() {
                        @Override
                        public int compareTo(Pair<CategoryLevel1Bean, Double> o1, Pair<CategoryLevel1Bean, Double> o2) {
                            return o1.first.typeValue - o2.first.typeValue;
                        }
                    });
            prevSortOutcomeCategoryAmounts.remove(f);
            pairPairs.add(new Pair<>(f, pair));
        }
        // Leftover previous-cycle categories are added with a null current side, meaning their
        // spending fell to zero.
        for (Pair<CategoryLevel1Bean, Double> pair : prevSortOutcomeCategoryAmounts) {
            pairPairs.add(new Pair<>(pair, null));
        }

        // Largest change between the previous and the current period first
        Collections.sort(pairPairs, new java.util.Comparator<Pair<Pair<CategoryLevel1Bean, Double>,
                Pair<CategoryLevel1Bean, Double>>>() {
            @Override
            public int compare(Pair<Pair<CategoryLevel1Bean, Double>, Pair<CategoryLevel1Bean, Double>> o1,
                               Pair<Pair<CategoryLevel1Bean, Double>, Pair<CategoryLevel1Bean, Double>> o2) {
                double dv1 = absDifference(o1);
                double dv2 = absDifference(o2);
                double diff = dv1 - dv2;
                // The comparison uses the sign of diff rather than an int cast, because a cast
                // would turn a difference of 0.4 into 0; negating the sign puts larger changes
                // first.
                return -(diff == 0 ? 0 : diff < 0 ? -1 : 1);
            }

            private double absDifference(Pair<Pair<CategoryLevel1Bean, Double>, Pair<CategoryLevel1Bean, Double>> o) {
                // A missing side counts as 0. Previous 200 and current 500 give 300, while
                // previous 400 with no current entry gives 400 and sorts ahead of it.
                double v = o.first == null ? 0 : o.first.second;
                double v1 = o.second == null ? 0 : o.second.second;
                return Math.abs(v1 - v);
            }
        });
        // The first three pairs after sorting go to the panels; a panel with no pair gets null
        // data.
        final CurveView[] curveViews = new CurveView[]{mCurveView0, mCurveView1, mCurveView2};
        for (int i = 0; i < curveViews.length; i++) {
            CurveView curveView = curveViews[i];
            if (i < pairPairs.size()) {
                Pair<Pair<CategoryLevel1Bean, Double>, Pair<CategoryLevel1Bean, Double>> pair = pairPairs.get(i);
                Pair<CategoryLevel1Bean, Double> first = pair.first;
                Pair<CategoryLevel1Bean, Double> second = pair.second;
                CurveView.Data data = new CurveView.Data();
                // Color and label come from the current cycle when it exists, otherwise from the
                // previous one; a missing side's value is 0.
                if (first != null && second != null) {
                    data.color = Color.parseColor(second.first.typeColor);
                    data.value = second.second;
                    data.previousValue = first.second;
                    data.label = second.first.getShownName();
                } else if (first != null && second == null) {
                    data.color = Color.parseColor(first.first.typeColor);
                    data.value = 0;
                    data.previousValue = first.second;
                    data.label = first.first.getShownName();
                } else if (first == null && second != null) {
                    data.color = Color.parseColor(second.first.typeColor);
                    data.value = second.second;
                    data.previousValue = 0;
                    data.label = second.first.getShownName();
                }
                curveView.setData(data);
            } else {
                curveView.setData(null);
            }
        }

        // With zero income the whole income group is hidden instead of filled.
        if (inOutcome != 0) {
            int multi = 0;
            // 比自己收入少的占比
            int[] multiRes = new int[]{
                    0,
                    15,
                    36,
                    61,
                    99,

                    110,
                    150,
                    200,
                    210,
                    270,

                    300,
                    360,
                    409,
                    490,
                    500,

                    572,
                    620,
                    700,
                    763,
                    820,

                    900,
                    1000,
                    1025,
                    1052,
                    1138,

                    1200,
                    1300,
                    1392,
                    1494,
                    1500,

                    1600,
                    1700,
                    1793,
                    1874,
                    1975,

                    2000,
                    2050,
                    2149,
                    2242,
                    2340,

                    2450,
                    2510,
                    2604,
                    2706,
                    2808,

                    2922,
                    3000,
                    3068,
                    3183,
                    3298,

                    3400,
                    3500,
                    3619,
                    3750,
                    3880,

                    4000,
                    4100,
                    4240,
                    4383,
                    4516,

                    4681,
                    4838,
                    5000,
                    5100,
                    5300,

                    5500,
                    5671,
                    5881,
                    6051,
                    6293,

                    6524,
                    6800,
                    7026,
                    7300,
                    7600,

                    7913,
                    8195,
                    8527,
                    8894,
                    9245,

                    9694,
                    10000,
                    10406,
                    10950,
                    11500,

                    12035,
                    12769,
                    13552,
                    14480,
                    15500,

                    16742,
                    18220,
                    20000,
                    21843,
                    24730,

                    28468,
                    33999,
                    42804,
                    60000,
                    97696,
                    200000,
            };
            // Scans from the highest threshold down and keeps the first index the income reaches,
            // then shows that index as a percentage; with 101 entries, the result runs from 0 to
            // 100. Income 1000 stops at index 21 and shows 21%, income 50 stops at index 2, and
            // income below 0 matches nothing, so multi stays 0.
            for (int i = multiRes.length - 1; i >= 0; i--) {
                int v = multiRes[i];
                if (inOutcome >= v) {
                    multi = i;
                    break;
                }
            }

            String text = String.format("收入%.2f元, 超过了", inOutcome);
            String prec = String.format("%d%%", multi);
            String suffx = String.format("的Timi用户");
            // Only the percentage is colored: the span starts right after text and covers prec's
            // length.
            SpannableString spannableString = new SpannableString(text + prec + suffx);
            spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(),
                    R.color.common_orange, null)), text.length(), text.length() + prec.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mOverTv.setText(spannableString);

            // Income per category for this cycle feeds the bar view and the first two legends;
            // legends beyond the data are hidden.
            List<CategoryData> categoryDataForUser = BillManager.getInstance().getIncomeCategoryDataForBook(bookLocalId, time, nextTime);
            mIbv.setData(categoryDataForUser);
            mIbv.setNoLabel(true);

            final LegendView[] legendViews = new LegendView[]{mLv0, mLv1};
            for (int i = 0; i < legendViews.length; i++) {
                LegendView legendView = legendViews[i];
                if (i < categoryDataForUser.size()) {
                    CategoryData data = categoryDataForUser.get(i);
                    legendView.setColor(data.color);
                    legendView.setText(String.format("%s %.2f", data.title, data.num));
                } else {
                    legendView.setVisibility(View.GONE);
                }
            }
        } else {
            mIncomeVg.setVisibility(View.GONE);
        }

        AnalyticsReporter.reportMonthBillClick(this);
    }

    /**
     * Compares each merged category budget with that category's spending in [time, nextTime). It
     * draws one bar per nonzero difference from a center line, plus a text list of the categories
     * that hit their budget exactly.
     */
    private void initBudgetBar(final long bookLocalId, final long time, final long nextTime) {
        // The bar widths depend on the container width, so wait until it has been laid out
        if (mBudgetBarVg.getWidth() == 0) {
            mBudgetBarVg.post(new Runnable() {
                @Override
                public void run() {
                    initBudgetBar(bookLocalId, time, nextTime);
                }
            });
            return;
        }
        // The budgets and the sums are both read for bookLocalId.
        List<BookCategoryBudget> bookCategoryBudgets = BillManager.getInstance()
                .getMergedCategoryBudgets(bookLocalId);
        List<Pair<Integer, Double>> outOfc = new ArrayList<>();
        double maxAbsValue = 0;
        String outSame = "";
        // out is budget minus spent: positive means money left, negative means overspent, and zero
        // means an exact hit. maxAbsValue ends as the largest absolute difference and scales every
        // bar.
        for (BookCategoryBudget bookCategoryBudget : bookCategoryBudgets) {
            double value = BillManager.getInstance().sumByBookAndType(bookLocalId,
                    bookCategoryBudget.categoryTypeValue, time, nextTime);
            double out = bookCategoryBudget.value - value;
            if (out != 0) {
                outOfc.add(new Pair<>(bookCategoryBudget.categoryTypeValue, out));
                double absOut = Math.abs(out);

                maxAbsValue = (double) MathUtils.max(new Double[]{maxAbsValue, absOut});
            } else {
                CategoryLevel1Bean categoryLevel1Bean = CategoryLevel1Dao.getInstance()
                        .queryLastByType(bookCategoryBudget.categoryTypeValue);
                // Exactly-hit categories are joined with "、" into one line, and the first one gets
                // no separator.
                outSame += TextUtils.isEmpty(outSame) ? categoryLevel1Bean.getShownName()
                        : "、" + categoryLevel1Bean.getShownName();
            }
        }

        // With no nonzero differences there are no bars, so the bar title is hidden too.
        if (outOfc.isEmpty()) {
            mBudgetTitleVg.setVisibility(View.GONE);
        } else {
            for (Pair<Integer, Double> pair : outOfc) {
                View inflate = LayoutInflater.from(this).inflate(R.layout.item_prev_budget, mBudgetBarVg, false);
                View progressView = ButterKnife.findById(inflate, R.id.view_progress);
                CategoryLevel1Bean categoryLevel1Bean = CategoryLevel1Dao.getInstance().queryLastByType(pair.first);
                progressView.setBackgroundColor(Color.parseColor(categoryLevel1Bean.typeColor));
                // Each bar spans up to half the container: a width of 1000 with differences 200
                // and -400 gives maxAbsValue 400 and widths of 250 and 500 pixels. maxAbsValue is
                // nonzero here, because only nonzero differences reach this loop.
                progressView.getLayoutParams().width = (int) (mBudgetBarVg.getWidth() / 2 * (Math.abs(pair.second) / maxAbsValue));

                TextView textView = (TextView) ButterKnife.findById(inflate, R.id.tv);
                textView.setText(String.format("%s %.2f", categoryLevel1Bean.getShownName(), Math.abs(pair.second)));
                // Overspent bars and their text move to the right of view_center, and a rule of 0
                // clears the inflated LEFT_OF rule; other bars keep the layout's own placement.
                if (pair.second < 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.view_center);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                    layoutParams1.addRule(RelativeLayout.LEFT_OF, 0);
                    layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.view_center);
                }
                // The width set on the layout params takes effect only after a new layout pass.
                progressView.requestLayout();

                mBudgetBarVg.addView(inflate);
            }
        }

        // The exact-hit group is hidden when no category matched its budget exactly.
        if (TextUtils.isEmpty(outSame)) {
            mBudgetSameVg.setVisibility(View.GONE);
        } else {
            mBudgetSameTv.setText(outSame);
        }

    }

    /**
     * For each book, finds the last fully finished budget cycle and keeps the user's saved report
     * notice for it in line with the data. The notice is deleted when the book has no budget or
     * getDailyAmountSums returns fewer than 15 entries for the cycle; otherwise it is saved once.
     */
    public static void initReadyList(final Context context) {
        // 统计用户账目内容是否太少
        // 规定的日期是否存在
        java.util.List<Book> books = BookService.getInstance().getAllBooks();
        for (Book book : books) {
            final long bookLocalId = book.getId();
            // iTime is this month's cycle start day; the month is passed 1-based.
            Calendar iTime = CleanerCalendar.getDay(Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH) + 1, book.getBudgetTimeDay());
            long todayTime;
            // If that day has arrived, the last finished cycle began one month before it,
            // otherwise two months before. With budget day 10: on 15 March the cycle runs 10 Feb
            // to 10 Mar; on 5 March it runs 10 Jan to 10 Feb.
            if (iTime.getTimeInMillis() <= System.currentTimeMillis()) {
                todayTime = ChainCalendar.getInstance(iTime.getTimeInMillis()).add(Calendar.MONTH, -1).getTimeInMillis();
            } else {
                todayTime = ChainCalendar.getInstance(iTime.getTimeInMillis()).add(Calendar.MONTH, -2).getTimeInMillis();
            }
            // prevTime is the end of that cycle, one month after todayTime, and is passed as the
            // end of the range.
            long prevTime = ChainCalendar.getInstance(todayTime).add(Calendar.MONTH, 1).getTimeInMillis();

            // A zero budget means no report, so any existing notice for this book is deleted.
            if (book.getBudget() == 0) {
                NewsDao.deletePrevBill(context, UserSession.getInstance().getUserId(), bookLocalId);
                continue;
            }

            if (BillManager.getInstance().getDailyAmountSums(bookLocalId, false, todayTime,
                    prevTime).size() < 15) {
                NewsDao.deletePrevBill(context, UserSession.getInstance().getUserId(), bookLocalId);
                continue;
            }

            boolean find = false;
            // Saved notices are reread for each book; a match needs the same book and the same
            // cycle start, so at most one notice is saved per cycle.
            List<Pair<NewsBean, NewsBean.PrevBillBean>> dts = NewsDao.getPrevBills(context,
                    UserSession.getInstance().getUserId());
            for (Pair<NewsBean, NewsBean.PrevBillBean> dt : dts) {
                if (dt.second.bookLocalId == bookLocalId && dt.second.time == todayTime) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                NewsDao.savePrevBill(context, UserSession.getInstance().getUserId(), book.getBookName(),
                        bookLocalId, todayTime);
            }
        }
    }

}
