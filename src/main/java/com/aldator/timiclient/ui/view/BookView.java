/*
 * Renders one book card: a cover, a faint background, a name, an entry count and a currency, or a
 * cover alone for a finished book. Callers pass a Data through set, which stores it and redraws.
 * get returns that same stored object, so changes to its fields show nothing until set is called
 * again.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.ImageUtils;

import java.util.regex.Pattern;

public class BookView extends FrameLayout {
    public static final String TAG = "BookView";

    private static final float BLUR_MASKING = 0.05F;

    /**
     * One numeral character, either an Arabic digit or a Chinese digit in common or formal form.
     * The year prefix takes two or four of these before the year mark, and the month prefix takes
     * one or two before the month mark.
     */
    private static final String NUM_STR = "[0-9零一二三四五六七八九壹贰叁肆伍陆柒捌玖]";
    private static final String PATTERN_YEAR_STR = String.format("(%s{2}|%s{4})年", NUM_STR, NUM_STR);
    private static final String PATTERN_MONTH_STR = String.format("%s{1,2}月", NUM_STR);

    /**
     * Each pattern needs at least one character after its prefix, so a split never leaves an empty
     * second line.
     */
    private static final Pattern PATTERN_YEAR = Pattern.compile(String.format("^%s.+$", PATTERN_YEAR_STR));
    private static final Pattern PATTERN_MONTH = Pattern.compile(String.format("^%s.+$", PATTERN_MONTH_STR));
    private static final Pattern PATTERN_YEAR_MONTH = Pattern.compile(String.format("^%s%s.+$", PATTERN_YEAR_STR, PATTERN_MONTH_STR));

    public static class Data {
        public long id;
        public long ownerId;
        public String name;
        public int count;
        public String coverUrl;
        public String backgroundUrl;
        public boolean finished;
        public boolean currentSelected;
        public long createdTime;
        public String currency;

        /**
         * The default is a finished book with a fixed cover file name and no background, which
         * update draws as a bare cover.
         */
        public static Data createDefault() {
            return new Data(0, 0, "", 0, "book_cover_.png", null, true, false, 0, null);
        }

        public Data(long id, long ownerId, String name, int count, String coverUrl, String backgroundUrl, boolean finished, boolean currentSelected, long createdTime, String currency) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.count = count;
            this.coverUrl = coverUrl;
            this.backgroundUrl = backgroundUrl;
            this.finished = finished;
            this.currentSelected = currentSelected;
            this.createdTime = createdTime;
            this.currency = currency;
        }

        /**
         * A blank, unfinished book stamped with the current time and an empty name, so update can
         * run on it without a null name.
         */
        public Data() {
            this(0, 0, "", 0, null, null, false, false, System.currentTimeMillis(), "");
        }
    }

    private Context mContext;
    private ImageView mBindingCord, mCurrentSign, mBackground, mCover;
    private TextView mBookName, mCount, mCurrency;
    private Data mData;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mData = new Data();

        View view = View.inflate(context, R.layout.view_book, this);

        mBindingCord = (ImageView) view.findViewById(R.id.iv_binding_cord);
        mCurrentSign = (ImageView) view.findViewById(R.id.iv_current_sign);
        mBackground = (ImageView) view.findViewById(R.id.iv_background);
        mCover = (ImageView) view.findViewById(R.id.iv_cover);
        mBookName = (TextView) view.findViewById(R.id.tv_name);
        mCount = (TextView) view.findViewById(R.id.tv_count);
        mCurrency = view.findViewById(R.id.currencyTv);
    }

    public Data get() {
        return mData;
    }

    public void set(Data data) {
        mData = data;
        update();
    }

    /**
     * When finished is false, name must be non-null. Views a branch does not touch keep their
     * previous state. For example, a null coverUrl leaves the last cover image.
     */
    private void update() {
        if (!mData.finished) {
            int separatorIndex = -1;

            // Long names starting with a year and/or month are split into two lines after that prefix
            if (mData.name.length() > 8) {
                // Names of 8 characters or fewer are never split. Year-and-month is tried first,
                // so a name like 2018年5月旅行记录 (11 characters) splits after 月 at index 6, giving
                // 2018年5月 above 旅行记录. Checking the year pattern first would split after 年 instead.
                if (PATTERN_YEAR_MONTH.matcher(mData.name).matches()) {
                    separatorIndex = mData.name.indexOf("月");
                } else if (PATTERN_MONTH.matcher(mData.name).matches()) {
                    separatorIndex = mData.name.indexOf("月");
                } else if (PATTERN_YEAR.matcher(mData.name).matches()) {
                    separatorIndex = mData.name.indexOf("年");
                }
            }

            if (separatorIndex == -1) {
                mBookName.setText(mData.name);
            } else {
                mBookName.setText(mData.name.substring(0, separatorIndex + 1) + "\n" + mData.name.substring(separatorIndex + 1));
            }

            // The count is followed by a fixed unit character. The currency label is empty for CNY
            // and shows any other code as given.
            mCount.setText(String.format("%d笔", mData.count));
            mCurrency.setText(TextUtils.equals(mData.currency, "CNY") ? "" : mData.currency);

            if (mData.coverUrl != null) {
                ImageUtils.displayImage(mCover, mData.coverUrl);
            }
            if (mData.backgroundUrl != null) {
                ImageUtils.displayImage(mBackground, mData.backgroundUrl);
                // An alpha of 0.05 keeps the background image as a faint tint behind the text.
                mBackground.setAlpha(BLUR_MASKING);
            }

            mCover.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);
            mBindingCord.setVisibility(View.INVISIBLE);
            mCurrentSign.setVisibility(mData.currentSelected ? View.VISIBLE : View.INVISIBLE);
            mBookName.setVisibility(View.VISIBLE);
            mCount.setVisibility(View.VISIBLE);
        } else {
            // A finished book shows only its cover and clears the currency text. The name and
            // count keep their text but are hidden.
            if (mData.coverUrl != null) {
                ImageUtils.displayImage(mCover, mData.coverUrl);
            }

            mCover.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.INVISIBLE);
            mBindingCord.setVisibility(View.INVISIBLE);
            mCurrentSign.setVisibility(View.INVISIBLE);
            mBookName.setVisibility(View.INVISIBLE);
            mCount.setVisibility(View.INVISIBLE);
            mCurrency.setText("");
        }
    }

}
