/*
 * Picks at most one in-app popup to show, built as a PopsBean from spending sums, day counts and
 * ad data. getPop tries the candidates in a fixed order: day-count milestone, ad, total-day
 * milestone, budget threshold, then month-over-month comparison. Each candidate is gated by a "1"
 * flag in the user's remote config, and the first non-null one is returned. Repeat showings are
 * suppressed through preferences keyed by user id and sometimes book id, which the builders write
 * as they return a popup, so calling a builder changes stored state. Month ranges for the sums
 * come from getMonthRange.
 */
package com.aldator.timiclient.db;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.lanbelio.datetime.ChainCalendar;
import com.lanbelio.datetime.CleanerCalendar;
import com.lanbelio.datetime.TimeRange;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.db.dao2.BillsBookItemDao;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.PopsBean;
import com.aldator.timiclient.network.model.ResponseAd;
import com.aldator.timiclient.network.model.ResponseConfig;
import com.aldator.timiclient.service.AdService;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.DateUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BillPopupHelper {

    /**
     * Expense total for one book over the calendar month that is offset months from the current
     * one (0 is this month, -1 is last month).
     */
    public static double getSpendTotal(long bookLocalId, int offset) {
        Pair<Long, Long> period = getMonthRange(offset);
        return BillManager.getInstance().sumExpenseForBook(bookLocalId, period.first, period.second);
    }

    /**
     * Category breakdown for the offset month with no book filter, cut to the first max entries in
     * the order returned; subList gives a view backed by the returned list.
     */
    public static List<CategoryData> getTopCategories(int offset, int max) {
        Pair<Long, Long> period = getMonthRange(offset);
        List<CategoryData> list = BillManager.getInstance().getCategoryBreakdown(period.first, period.second);
        if (list.size() > max) {
            list = list.subList(0, max);
        }
        return list;
    }

    /**
     * Spend in one category for the current month only, with no book filter.
     */
    public static double getCategorySpend(int type) {
        Pair<Long, Long> timeRange = getMonthRange(0);
        return BillManager.getInstance().sumByCategory(type, timeRange.first, timeRange.second);
    }

    @NonNull
    private static Pair<Long, Long> getMonthRange(int offset) {
        long nowTime = System.currentTimeMillis();
        long firstDay = CleanerCalendar.getMonth(nowTime).getTimeInMillis(); // 第一天开始时间戳 毫秒

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstDay);
        calendar.add(Calendar.MONTH, offset);
        long start = calendar.getTimeInMillis();

        calendar.add(Calendar.MONTH, 1);
        long end = calendar.getTimeInMillis();
        return new Pair<>(start, end);
    }

    /**
     * Only day counts 1, 2, 3 and 7 produce a popup; any other count returns null.
     */
    public static PopsBean getDayPop(int allDays) {
        PopsBean popsBean = null;
        switch (allDays) {
            case 1:
                popsBean = new PopsBean(R.drawable.icon_fox_one_day, "撒花～完成了第1笔记账", "快看看支出情况吧", "探索统计", "timi://overview", 1);
                break;
            case 2:
                popsBean = new PopsBean(R.drawable.icon_fox_two_day, "第2天记账，查收奖励～", "她币可以兑换京东卡哦", "查看奖励", "https://www.bookkeeping.example/bill/credit/activity/index", 2);
                break;
            case 3:
                popsBean = new PopsBean(R.drawable.icon_fox_three_day, "第3天记账，你知道吗？", "85%的小伙伴都会设置预算", "设置预算", "timi://overview", 3);
                break;
            case 7:
                popsBean = new PopsBean(R.drawable.icon_fox_seven_day, "坚持记账7天，棒棒哒", "遇到问题随时告诉Timi哦", "反馈建议", "timi://help", 4);
                break;
            default:
                break;
        }
        return popsBean;
    }

    /**
     * Returns the first ad from getAdsAt(5) whose id is not in this user's shown list. It returns
     * at most one per day, and null when every ad has already been shown.
     */
    public static PopsBean getAdPop() {
        PopsBean popsBean = null;
        long userId = PrefsManager.getInstance().getUserId();
        List<ResponseAd> adArray = AdService.getInstance().getAdsAt(5);
        if (null == adArray || adArray.size() == 0) {
            return popsBean;
        }
        ResponseAd responseAd = null;

        // Ids already shown to this user, stored as a comma-separated list.
        final String hasShow = PrefsManager.getInstance().getStringPref(String.format("pop_ad_key_%s", userId));
        if (!TextUtils.isEmpty(hasShow)) {
            List<String> hasShowArray = Arrays.asList(hasShow.split(","));
            for (ResponseAd item: adArray) {
                // The list holds strings, so each id is compared through String.valueOf.
                if (hasShowArray.contains(String.valueOf(item.id))) {
                    // 不返回已经弹出过的广告
                    continue;
                }
                // 返回第一个没有弹过的广告
                responseAd = item;
                break;
            }
        } else {
            // 返回第一个广告
            responseAd = adArray.get(0);
        }

        if (null != responseAd) {
            // The day key combines today's date and the user id. pop_ad_day_key holds the last key
            // written, so a second call on the same day returns null even if an unseen ad remains.
            // The shown list grows only when a popup is actually built.
            String dayKey = String.format("pop_ad_%s_%s", DateUtils.formatDay(System.currentTimeMillis()), userId);
            if (!dayKey.equals(PrefsManager.getInstance().getStringPref("pop_ad_day_key"))) {
                popsBean = new PopsBean(R.drawable.icon_fox_advert, responseAd.title, responseAd.subTitle, responseAd.linkLabel, responseAd.link, 5);
                popsBean.popId = responseAd.id;
                PrefsManager.getInstance().setStringPref("pop_ad_day_key", dayKey);
                // A stored "12" and a new id 15 give "12,15".
                final String showKey = TextUtils.isEmpty(hasShow) ? ("" + responseAd.id) : (hasShow + "," + responseAd.id);
                PrefsManager.getInstance().setStringPref(String.format("pop_ad_key_%s", userId), showKey);
            }
        }

        return popsBean;
    }

    /**
     * Only these total day counts yield a popup. No preference is written here; getPop records the
     * time.
     */
    public static PopsBean getTotalDaysPop(int totalDays) {
        PopsBean popsBean = null;
        // 总共记账天数解锁
        if (totalDays == 14 || totalDays == 21 || totalDays == 30 || totalDays == 50 || totalDays == 60 ||
                totalDays == 90 || totalDays == 100 || totalDays == 200 || totalDays == 300 || totalDays == 365 || totalDays == 500) {
            popsBean = new PopsBean(R.drawable.icon_fox_total_day, String.format("你已在Timi记账%d天", totalDays), "看看她币攒了多少啦", "查看积分", "timi://credit", 7);
        }
        return popsBean;
    }

    public static PopsBean getBudgetPop(long bookLocalId) {
        long startTime ;
        long endTime;
        String key;
        PopsBean popsBean = null;
        // 预算频率解锁
        int budgetDay = BookService.getInstance().getCurrentBudgetTimeDay();
        final Pair<Long, Long> whichMonth ;
        // With a budget day set, the period starts on that day of this month if it has passed,
        // otherwise on that day of the previous month, and it ends now. For budget day 10: on the
        // 15th the period runs from the 10th to now (key "after"); on the 5th it runs from the
        // 10th of last month (key "before").
        if (budgetDay > 0) {
            Calendar cal = CleanerCalendar.getDay(Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH) + 1, budgetDay);
            if (Calendar.getInstance().after(cal)) {
                key = "after";
                startTime = cal.getTimeInMillis();
                endTime = ChainCalendar.getInstance().getTimeInMillis();
            } else {
                key = "before";
                endTime = ChainCalendar.getInstance().getTimeInMillis();
                startTime = ChainCalendar.getInstance(cal.getTimeInMillis()).add(Calendar.MONTH, -1).getTimeInMillis();
            }
            whichMonth = new Pair<>(startTime, endTime);

        } else {
            // Without a budget day, the range is whatever TimeRange.getMonth returns.
            key = "unbudgeted";
            whichMonth = TimeRange.getMonth();
        }

        final double whichMonthSpend = BillManager.getInstance().sumExpense(whichMonth.first, whichMonth.second);
        double budget = BillManager.getInstance().getBookBudget(BookService.getInstance().getCurrentBookId());
        long now = CleanerCalendar.getDay().getTimeInMillis();//一天的起始时间

        // Whole days from the period start to the start of today, plus one, so the start day
        // counts as day 1; a start on the 10th and today the 15th gives 5 + 1 = 6.
        int passDays = (int)((now - whichMonth.first)/ (24 * 60 * 60 * 1000) + 1);
        // A zero budget makes rate infinite or NaN, but the budget <= 0 test below returns null
        // before the rate is used.
        double rate = whichMonthSpend / budget;
        double needSendValue = 0;// 0.50 0.70 0.90 1.00 1.20 1.50 2.00
        // Levels above 100% fire on any day; 90%, 70% and 50% fire only up to day 25, 21 and 15
        // respectively. Rate 0.75 gives 0.70 on day 18 but 0 on day 23, and 0 returns null. A rate
        // of exactly 1.2 or 1.5 falls to the next lower level.
        if (budget <= 0 || rate <= 0) {
            return null;
        } else if (rate > 2) {
            needSendValue = 2.00;
        } else if (rate > 1.5) {
            needSendValue = 1.50;
        } else if (rate > 1.2) {
            needSendValue = 1.20;
        } else if (rate >= 1) {
            needSendValue = 1.00;
        } else if (rate >= 0.9 && passDays <= 25) {
            needSendValue = 0.90;
        } else if (rate >= 0.7 && passDays <= 21) {
            needSendValue = 0.70;
        } else if (rate >= 0.5 && passDays <= 15) {
            needSendValue = 0.50;
        }
        if (needSendValue == 0) {
            return null;
        }
        String popKey = String.format("pop_budget_%s_%s", PrefsManager.getInstance().getUserId(), bookLocalId);
        // The stored value is period kind, percent and period start joined by underscores, such as
        // after_70.0_ followed by the start millis.
        String value = String.format("%s_%s_%s", key, 100 * needSendValue, whichMonth.first);
        final String budgetValue = PrefsManager.getInstance().getStringPref(popKey);
        if (!TextUtils.isEmpty(budgetValue)) {
            final String[] values = budgetValue.split("_");
            // The popup is skipped when the record has the same period kind and start and a
            // percent at or above the current one. So each higher level fires once per period,
            // while a level already shown, or a lower one, stays silent. Millisecond timestamps
            // are exact as doubles, so the == comparison holds.
            if (TextUtils.equals(key, values[0]) && (100 * needSendValue) <= Float.parseFloat(values[1]) && whichMonth.first == Double.parseDouble(values[2])) {
                return null;
            }
        }
        // Written before the bean is built, so this level shows only once.
        PrefsManager.getInstance().setStringPref(popKey, value);

        popsBean = new PopsBean();
        popsBean.icon = R.drawable.icon_fox_budget;
        popsBean.link = "timi://overview";
        popsBean.label = "查看统计";
        popsBean.title = String.format("本月支出已达到%.2f元", whichMonthSpend);
        // Above 100% the text gives the excess, so level 1.5 prints 50%; otherwise it gives the
        // level itself, such as 90%.
        if (needSendValue > 1) {
            popsBean.desc = String.format("注意！已经超过预算%.0f%%了", ((needSendValue - 1) * 100));
        } else {
            popsBean.desc = String.format("哎呀！已经达到预算%.0f%%了", needSendValue * 100);
        }
        popsBean.type = 6;
        return popsBean;
    }

    /**
     * Returns a total-spend popup, once per day per user, when this month's total for the book is
     * strictly above a nonzero total for last month. Otherwise it tries last month's top three
     * categories, with at most one popup per category per day.
     */
    public static PopsBean getLastMonthPop(long bookLocalId) {
        double nowMonth = BillPopupHelper.getSpendTotal(bookLocalId, 0);
        double lastMonth = BillPopupHelper.getSpendTotal(bookLocalId, -1);
        long userId = PrefsManager.getInstance().getUserId();
        String key = String.format("pop_compare_all_%s", userId);
        // The value embeds the book id and today's date, so it matches only on the same day for
        // the same book.
        String value = String.format("pop_compare_%s_%s_%s", bookLocalId, DateUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd"), "all");
        final String tip = PrefsManager.getInstance().getStringPref(key);
        // Falls to the per-category check when the total popup already ran today, when last month
        // had no spend, or when this month is not higher.
        if (TextUtils.equals(value, tip) || lastMonth == 0 || !(nowMonth > lastMonth)) {
            for (CategoryData topCategory: BillPopupHelper.getTopCategories(-1, 3)) {
                // 只有本月严格超过上个月的时候才显示
                String typeKey = String.format("pop_compare_type_%s_%s", userId, topCategory.typeValue);
                String typeValue = String.format("pop_compare_%s_%s_%s", bookLocalId, DateUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd"), topCategory.typeValue);
                final String typeTip = PrefsManager.getInstance().getStringPref(typeKey);
                if (TextUtils.equals(typeValue, typeTip)) {
                    // 当前分类已经弹过
                    continue;
                }
                if (topCategory.num == 0) {
                    // 上个月没有数据
                    continue;
                }
                // This month's category spend is compared with last month's category total;
                // getCategorySpend is called again to build the title.
                if (BillPopupHelper.getCategorySpend(topCategory.typeValue) > topCategory.num) {
                    PrefsManager.getInstance().setStringPref(typeKey, typeValue);
                    return new PopsBean(R.drawable.icon_fox_surpass, String.format("本月%s支出%.2f元", topCategory.title, BillPopupHelper.getCategorySpend(topCategory.typeValue)), String.format("超过上月%s支出总和啦", topCategory.title), "查看统计", "timi://overview", 8);
                }
            }
            return null;
        }

        // Recorded only when the total popup is returned.
        PrefsManager.getInstance().setStringPref(key, value);

        PopsBean popsBean = new PopsBean(R.drawable.icon_fox_surpass, String.format("本月总支出%.2f元", nowMonth), "超过上月支出总和啦", "查看统计", "timi://overview", 8);

        return popsBean;
    }

    /**
     * Returns the first popup found, or null. Day-count and total-day popups share the last-popup
     * time preference, so at most one of them shows per server day. Ads, budget and monthly
     * comparison keep their own records.
     */
    public static PopsBean getPop(long bookLocalId) {
        PopsBean popsBean;

        final long userId = PrefsManager.getInstance().getUserId();

        ResponseConfig config = UserSession.getInstance().getUserConfig();
        int allDays = BillsBookItemDao.getInstance().countDistinctServerDays();

        // 上次弹窗的时间
        String key = String.format("pop_account_%d_days_time", userId);
        long lastTime = PrefsManager.getInstance().getLongPref(key);
        // lastTime is read once and used by both this check and the total-day check.
        if (isEnabled(config.isPopupNew) && !DateUtils.isSameDayStrict(lastTime, TimiApplication.getServerTimeStamp())) {
            popsBean = getDayPop(allDays);
            if (null != popsBean) {
                PrefsManager.getInstance().setLongPref(key, TimiApplication.getServerTimeStamp());
                return popsBean;
            }
        }

        // 如果去广告的人群，那么就跳过
        final boolean isAdBlock = UserSession.getInstance().isAdBlockEnabled();
        if (!isAdBlock && isEnabled(config.isPopupAd)) {
            popsBean = getAdPop();
            if (null != popsBean) {
                return popsBean;
            }
        }


        // Also skipped when UserSession's coin total day count already equals allDays.
        if (isEnabled(config.isPopupSumDays)
                && !DateUtils.isSameDayStrict(lastTime, TimiApplication.getServerTimeStamp())
                && UserSession.getInstance().getCoinTotalDays() != allDays) {
            popsBean = getTotalDaysPop(allDays);
            if (null != popsBean) {
                PrefsManager.getInstance().setLongPref(key, TimiApplication.getServerTimeStamp());
                return popsBean;
            }
        }

        if (isEnabled(config.isPopupBudget)) {
            popsBean = getBudgetPop(bookLocalId);
            if (null != popsBean) {
                return popsBean;
            }
        }

        if (isEnabled(config.isPopupLastMonth)) {
            popsBean = getLastMonthPop(bookLocalId);
            if (null != popsBean) {
                return popsBean;
            }
        }

        return null;
    }

    /**
     * Only the exact string "1" enables a popup; null or any other value disables it.
     */
    private static boolean isEnabled(String config) {
        return "1".equals(config);
    }

}
