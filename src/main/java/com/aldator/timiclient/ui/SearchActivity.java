/*
 * Lets the user type a keyword and lists matching items for the current book. Typing drives a text
 * watcher that sets isSearch and the right-hand button label; onClick reads the same flag, so that
 * button either runs search() or closes the screen, and the keyboard's search action also calls
 * search(). search() reads the trimmed keyword and queries BillManager on an IO thread. Back on
 * the main thread, it either fills the adapter and shows the list or shows the empty-result text
 * instead.
 */
package com.aldator.timiclient.ui;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldator.timiclient.R;
import com.aldator.timiclient.adapter.SearchItemListAdapter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.utils.StringUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.search_et_box)
    EditText searchEtBox;
    @BindView(R.id.search_ibt_clean)
    ImageButton searchIbtClean;
    @BindView(R.id.search_tv_cancel)
    TextView searchTvCancel;
    @BindView(R.id.search_recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.search_empty_view)
    TextView searchEmptyView;

    private SearchItemListAdapter adapter;
    /**
     * Mirrors whether the box holds any text; only the text watcher sets it, and onClick reads it
     * to choose between searching and finishing.
     */
    private boolean isSearch = false;       // false 表示取消   true 表示 搜索

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        searchIbtClean.setOnClickListener(this);
        searchTvCancel.setOnClickListener(this);
        searchEtBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false even after searching leaves the editor's default handling of the
                // action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });

        // 监听输入框
        searchEtBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tests the untrimmed length, so two spaces give length 2 and switch the button to
                // search, while search() later trims them to empty and only shows the
                // empty-keyword toast.
                if (s.length() > 0) {
                    isSearch = true;
                    searchTvCancel.setText("搜索");
                } else {
                    isSearch = false;
                    searchTvCancel.setText("取消");
                }
            }
        });

        // The list starts hidden and is shown only when a search returns at least one item.
        mRecyclerview.setVisibility(View.GONE);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchItemListAdapter(this);
        mRecyclerview.setAdapter(adapter);
    }


    private void search() {
        final String keyword = searchEtBox.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            toast("关键字不能为空");
            return;
        }

        // just(null) emits one item so the chain runs once; the first observeOn moves the query in
        // map onto an IO thread, and the second brings the result back to the main thread before
        // any view is touched.
        Observable.just(null).observeOn(Schedulers.io())
                .map(new Func1<Object, Pair<List<Item>, Object>>() {
                    @Override
                    public Pair<List<Item>, Object> call(Object o) {
                        // The query is scoped by the current book id from BookService together
                        // with the keyword captured from the box.
                        long userId = BookService.getInstance().getCurrentBookId();
                        List<Item> mergedItems = BillManager.getInstance().getMergedItems(userId, keyword);
                        // Only first carries data; second is always null here.
                        return new Pair<List<Item>, Object>(mergedItems, null);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyResultSubscriber<Pair<List<Item>, Object>>() {
                    @Override
                    public void onSuccess(Pair<List<Item>, Object> listObjectPair) {
                        List<Item> first = listObjectPair.first;
                        // A null list and an empty list both take the no-result branch; each
                        // branch swaps visibility so exactly one of the list and the empty text
                        // shows.
                        if (first != null && first.size() > 0) {
                            mRecyclerview.setVisibility(View.VISIBLE);
                            searchEmptyView.setVisibility(View.GONE);
                            // The keyword is handed over together with the items, so the adapter
                            // receives both for the current search.
                            adapter.setData(keyword, first);
                        } else {
                            int color_9B9B9B = ResourcesCompat.getColor(getResources(), R.color.color_9B9B9B, null);
                            searchEmptyView.setTextColor(color_9B9B9B);
                            searchEmptyView.setText("无此查询结果，请试试其他关键词搜索");
                            searchEmptyView.setVisibility(View.VISIBLE);
                            mRecyclerview.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ibt_clean:
                // Clearing the text fires afterTextChanged, which resets isSearch to false and the
                // label back to cancel.
                searchEtBox.setText("");
                break;
            case R.id.search_tv_cancel:
                if (isSearch) {
                    // 搜索
                    search();
                } else {
                    // 取消
                    finish();
                }
                break;
        }
    }
}
