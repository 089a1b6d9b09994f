/*
 * Shows a dialog for naming a book, picking one of ten cover colours, choosing a currency from a
 * list and editing its exchange rate. The constructor only stores the starting values, and
 * onCreate binds the views and wires every handler. Click handlers update the shared fields
 * mBookCover and mCurrency, and the currency list also rewrites the rate box. The OK/Cancel
 * handler reads those fields and both text boxes, passes them to OnEventListener.onFinish, then
 * dismisses. Back and outside touches do not cancel the dialog, so it closes only through OK or
 * Cancel.
 */
package com.aldator.timiclient.drawer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldator.timiclient.R;
import com.aldator.timiclient.currency.Currency;
import com.aldator.timiclient.currency.CurrencyRates;
import com.aldator.timiclient.manager.BookCovers;
import com.aldator.timiclient.ui.view.CircleCheckView;
import com.aldator.timiclient.ui.view.ItemDecor;
import com.aldator.timiclient.utils.ToastUtils;
import com.aldator.timiclient.utils.DialogUtils;

import java.util.List;

public class AddBookDialog extends Dialog {

    /**
     * confirmOrCancel is true when OK was tapped and false for Cancel; the rate is passed as the
     * raw text in the rate box.
     */
    public interface OnEventListener {
        void onFinish(boolean confirmOrCancel, String name,String bookCover,
                      String currency, String exchangeRate);
    }
    @BindView(R.id.vg_root)
    ViewGroup mRootVg;
    @BindView(R.id.nameEt)
    EditText mNameEt;
    @BindView(R.id.ccv0)
    CircleCheckView mCcv0;
    @BindView(R.id.ccv1)
    CircleCheckView mCcv1;
    @BindView(R.id.ccv2)
    CircleCheckView mCcv2;
    @BindView(R.id.ccv3)
    CircleCheckView mCcv3;
    @BindView(R.id.ccv4)
    CircleCheckView mCcv4;
    @BindView(R.id.ccv5)
    CircleCheckView mCcv5;
    @BindView(R.id.ccv6)
    CircleCheckView mCcv6;
    @BindView(R.id.ccv7)
    CircleCheckView mCcv7;
    @BindView(R.id.ccv8)
    CircleCheckView mCcv8;
    @BindView(R.id.ccv9)
    CircleCheckView mCcv9;

    @BindView(R.id.currencyTv)
    TextView mCurrencyTv;
    @BindView(R.id.currencyVg)
    ViewGroup mCurrencyVg;

    @BindView(R.id.exchangeRateEt)
    EditText mExchangeRateEt;

    @BindView(R.id.exchangeRateVg)
    ViewGroup mExchangeRateVg;

    @BindView(R.id.cancelTv)
    TextView mCancelTv;
    @BindView(R.id.okTv)
    TextView mOkTv;
    @BindView(R.id.currencyRv)
    RecyclerView mCurrencyRv;
    @BindView(R.id.currencyArrowIv)
    ImageView mCurrencyArrowIv;

    private final Context mContext;
    private OnEventListener mOnEventListener;
    private String mName;
    private String mBookCover;
    private String mCurrency;
    private String mInitExchangeRate;


    /**
     * Only stores the values, because the views do not exist until onCreate. Name and bookCover
     * must be non-null, since onCreate calls mName.length() and passes mBookCover to compareTo.
     */
    public AddBookDialog(
        Context context, String name, String bookCover, String currency,
        String initExchangeRate,
        OnEventListener eventListener) {
        super(context);
        mContext = context;
        mName = name;
        mBookCover = bookCover;
        mCurrency = currency;
        mInitExchangeRate = initExchangeRate;
        mOnEventListener = eventListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_add_book);
        // Binding needs the layout already set so that every @BindView id can be found.
        ButterKnife.bind(this);
        // With this off, back and outside touches do nothing, leaving the OK/Cancel handler as the
        // way out.
        setCancelable(false);

        mNameEt.setText(mName);
        // Places the cursor at the end of the prefilled name.
        mNameEt.setSelection(mName.length());
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                   try {
                       int count = 0;
                       for (int i = 0; i < s.length();i ++) {
                           String key = ""+s.charAt(i);// 取出每个字符
                           // 根据字节长度进行判断
                           if (key.getBytes().length > 1) {
                               count += 2;
                           } else {
                               count += 1;
                           }
                       }
                       if (count > 12) {
                           mNameEt.setText(s.subSequence(0, s.length() - 1));
                           mNameEt.setSelection(s.length()-1);
                           DialogUtils.showToast(mContext, "账本名称已达限定长度");
                       }
                   }catch (Exception e) {

                   }
                }
            }
        });
        // Views are matched to colours by index, so getCoverColors must return at least ten
        // entries or get(i) throws.
        final CircleCheckView[] checkViews = {mCcv0, mCcv1, mCcv2, mCcv3, mCcv4, mCcv5, mCcv6, mCcv7, mCcv8, mCcv9};
        List<Integer> colors = BookCovers.getCoverColors();
        // Acts like a radio group: the tapped view is selected and its colour's cover name is
        // stored, and all the others are cleared.
        View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CircleCheckView checkView : checkViews) {
                    if (checkView == v) {
                        checkView.setSelect(true);
                        mBookCover = BookCovers.getCoverName(checkView.getColor());
                    }else {
                        checkView.setSelect(false);
                    }
                }
                hideKb();
            }
        };

        for (int i = 0; i < checkViews.length; i ++) {
            CircleCheckView checkView = checkViews[i];
            int color = colors.get(i);
            checkView.setColor(color);
            // Preselects the view whose cover name equals the starting bookCover; if none matches,
            // nothing starts selected.
            if (0 == BookCovers.getCoverName(color).compareTo(mBookCover)) {
                checkView.setSelect(true);
            }
            checkView.setOnClickListener(checkClickListener);
        }

        /**** 货币设置 ****/
        mCurrencyTv.setText(mCurrency);
        // Tapping the currency row toggles the list open or closed.
        mCurrencyVg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrencyRv.setVisibility(mCurrencyRv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                hideKb();
            }
        });
        mCurrencyRv.setLayoutManager
            (new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCurrencyRv.setAdapter(new Adapter());

        // Shared by OK and Cancel. OK with an empty rate only shows a toast and keeps the dialog
        // open, while Cancel skips that check. Without a listener, either button just dismisses.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    if (v == mOkTv && TextUtils.isEmpty(mExchangeRateEt.getText().toString())) {
                        ToastUtils.showToast(getContext(), "汇率不能为空", 1000L);
                        return;
                    }
                    mOnEventListener.onFinish(v == mOkTv, mNameEt.getText().toString(),
                        mBookCover, mCurrency,mExchangeRateEt.getText().toString());
                }
                dismiss();
            }
        };
        mCurrencyRv.addItemDecoration(new ItemDecor(getContext()));
        // Uses an exact, case-sensitive match here, whereas the adapter compares ignoring case.
        if (TextUtils.equals(mCurrency, "CNY")) {
            mExchangeRateVg.setVisibility(View.GONE);
        }
        // Prefills the rate box, using the stored rate for the currency when the starting rate
        // does not parse.
        mExchangeRateEt.setText(formatExchangeRate(mCurrency, mInitExchangeRate));
        mOkTv.setOnClickListener(clickListener);
        mCancelTv.setOnClickListener(clickListener);
        // Opens the soft keyboard on the name box 500 ms later through the view's handler.
        mNameEt.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mNameEt, 0);
            }
        },500);
    }

    /**
     * Formats the rate with four decimals in the default locale; for example, "6.5" becomes
     * "6.5000". A null or non-numeric rate throws, and the rate stored in CurrencyRates for that
     * currency is then returned unformatted.
     */
    private String formatExchangeRate(String currency, String rate) {
        try {
            return String.format("%.4f", Double.valueOf(rate));
        }catch (Exception e){
            e.printStackTrace();
            return String.format("%s", CurrencyRates.getInstance().findCurrency(currency).exchangeRate);
        }
    }

    /**
     * Hides the keyboard for both edit boxes' window tokens, whichever one had focus.
     */
    private void hideKb() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(mNameEt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mExchangeRateEt.getWindowToken(), 0);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nameTv)
        public TextView nameTv;
        @BindView(R.id.abbrTv)
        public TextView currencyTv;
        @BindView(R.id.currencyTv)
        public TextView exchangeRateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Reads the currency list once at construction and uses one click listener for every row,
     * finding the row through the position tag set in onBindViewHolder.
     */
    private class Adapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener{
        private List<Currency> mCurrencyList;

        public Adapter() {
            mCurrencyList = CurrencyRates.getInstance().getCurrencies();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_currency, parent, false);
            itemView.setOnClickListener(Adapter.this);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Currency currency = mCurrencyList.get(position);
            holder.nameTv.setText(currency.name);
            holder.currencyTv.setText(currency.currency);
            // Prefixes non-CNY rates with ≈; for example, a rate of 6.5 shows as ≈6.5, while CNY
            // shows its rate plain.
            holder.exchangeRateTv.setText(String.format(
                (currency.currency.compareToIgnoreCase("CNY") == 0 ? "" : "≈") + "%s", currency.exchangeRate));
            // Rewritten on every bind because rows are recycled for different positions.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mCurrencyList.size();
        }

        /**
         * Picking a currency closes the list and replaces any typed rate with the list's rate. It
         * also shows the rate row unless CNY was picked.
         */
        @Override public void onClick(View v) {
            int position = (int)v.getTag();
            Currency currency = mCurrencyList.get(position);
            mCurrency = currency.currency;
            mCurrencyTv.setText(currency.currency);

            mCurrencyRv.setVisibility(View.GONE);
            mExchangeRateEt.setText(formatExchangeRate(mCurrency, currency.exchangeRate));
            mExchangeRateVg.setVisibility(
                currency.currency.compareToIgnoreCase("CNY") == 0 ?
                View.GONE : View.VISIBLE);
            hideKb();
        }
    }
}
