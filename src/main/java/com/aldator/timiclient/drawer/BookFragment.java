/*
 * Builds and drives the drawer page that shows the signed-in user, a three-column grid of account
 * books and shortcut entries for services, credit and bank assets. Three content observers
 * registered with ChangeNotifier rebuild the book grid and user header whenever user, book or item
 * data changes. Taps on a book make it the current book through UserSession and switch the host
 * activity to its bills page. A long press starts an edit, delete or merge operation whose
 * callbacks disable and re-enable the header controls. A totals overlay sums every book's income
 * and expense on a background thread and shows the results on the main thread.
 */
package com.aldator.timiclient.drawer;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.lanbelio.android.DensityUtils;
import com.lanbelio.android.PackageUtils;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.credit.myCredit.MyCreditActivity;
import com.aldator.timiclient.currency.Currency;
import com.aldator.timiclient.currency.CurrencyRates;
import com.aldator.timiclient.db.dao.BillsBookDao;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.BookCovers;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBankAssets;
import com.aldator.timiclient.network.model.ResponseError;
import com.aldator.timiclient.network.model.ResponseUser;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.settings.MyCenterActivity;
import com.aldator.timiclient.trade.PaidServiceActivity;
import com.aldator.timiclient.ui.BaseFragment;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.view.BookView;
import com.aldator.timiclient.ui.view.DeleteBookDialog;
import com.aldator.timiclient.ui.view.OperationBookView;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.ImageUtils;
import com.aldator.timiclient.utils.PreferenceUtils;
import com.aldator.timiclient.utils.UserGuideUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment hosted by MainActivity, which it casts to when the view is created. It implements
 * OnClickListener only for the store and bank shortcut entries; every other view gets its own
 * anonymous listener.
 */
public class BookFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "BookFragment";

    /**
     * Used by addBook in place of an empty name typed by the user.
     */
    private final static String DEFAULT_BOOK_NAME = "\u65b0\u5efa\u8d26\u672c";
    /**
     * Used by addBook as the book image when the generated background name is empty.
     */
    private final static String DEFAULT_BACKGROUND = "background1.png";

    /**
     * Cached cast of getActivity(), used for dialogs, adapters and page switching.
     */
    private MainActivity mHostActivity;
    private RecyclerView mBooks;
    private BookAdapter mBookAdapter;

    private ImageView mPortrait;
    private TextView mUserName;
    private TextView tvSyncDesc;
    private TextView mBookMergePromptTv;
    private TextView tvAmount;
    private TextView tvNotice,tv_notice_desc;
    private SyncView mSyncView;
    private OperationBookView mOperationBookView;

    private ImageView mSetting;

    private ImageView mPrompt;
    private ImageView iv_notice_new;
    private ImageView iv_services_new;
    private ImageView iv_notice;

    /**
     * Set once the book guide has been shown, so showGuide runs it at most once per fragment
     * instance.
     */
    private boolean hasShowGuide = false;

    private  View ll_bank_financial;

    /**
     * Tracks long-press operations on the grid and exposes the BookView being edited, deleted or
     * merged.
     */
    private BookItemTouchListener mBookItemTouchListener;
    /**
     * Last unread customer-service count read by checkUnreadFeedback, which decides whether
     * mPrompt is visible.
     */
    private int mUnreadFeedbackCount = 0;
private LinearLayout llNotice;
    //计算收入/支出的小view
    private ViewGroup mSumVg;
    private TextView mSumTv;
    private TextView mIncomeTv;
    private TextView mOutcomeTv;
    private TextView mSaveTv;
    private View vPlace;

    //头像跳转
    private ViewGroup mUserVg;
    private TextView mMyCreditTv;
    private View mMyCreditContainer;

    private ViewGroup mSumTipVg;//收入/支出的框框


    /**
     * Rebuilds the user header and the book grid. The Handler is created on the thread that builds
     * the fragment, so onChange is posted there and can touch views directly.
     */
    private ContentObserver mUserObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    };

    /**
     * Rebuilds only the book grid when a book is added, renamed, deleted or switched.
     */
    private ContentObserver mBookObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshBook();
        }
    };

    /**
     * Item changes alter a book's consumption count, so the book grid is rebuilt as well.
     */
    private ContentObserver mItemObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshBook();
            refreshItem();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The cast assumes the fragment is always attached to MainActivity; any other host throws
        // ClassCastException here.
        mHostActivity = (MainActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        mMyCreditContainer = view.findViewById(R.id.rl_my_credit);
        mMyCreditTv = (TextView) view.findViewById(R.id.tv_my_credit);
        mPortrait = (ImageView)view.findViewById(R.id.iv_portrait);
        mUserName = (TextView)view.findViewById(R.id.tv_user_name);
        tvSyncDesc= (TextView)view.findViewById(R.id.tv_sync_desc);
        mSetting = (ImageView)view.findViewById(R.id.iv_setting);
        mBooks = (RecyclerView)view.findViewById(R.id.gv_books);
        mPrompt = (ImageView)view.findViewById(R.id.iv_prompt);
        mBookMergePromptTv = (TextView)view.findViewById(R.id.tv_merge_prompt);
        mOperationBookView = (OperationBookView) view.findViewById(R.id.op_view);
        mSyncView = (SyncView)view.findViewById(R.id.view_sync);
        llNotice = (LinearLayout)view.findViewById(R.id.ll_notice);
        tvNotice = (TextView)view.findViewById(R.id.tv_notice);
        tv_notice_desc = (TextView)view.findViewById(R.id.tv_notice_desc);
        iv_notice_new = (ImageView) view.findViewById(R.id.iv_notice_new);
        iv_services_new = (ImageView) view.findViewById(R.id.iv_services_new);
        iv_notice = (ImageView) view.findViewById(R.id.iv_notice);
        // Both tags hold the app version at which the user last opened the matching entry; an
        // unset tag is compared as it is stored.
        String tag_version_new = PreferenceUtils.getString(TimiApplication.appContext, "tag_version_service");
        String tag_version_notice = PreferenceUtils.getString(TimiApplication.appContext, "tag_version_notice");
        String versionName = PackageUtils.getVersionName();
        // The services badge shows while the running version is newer than the one stored when the
        // store entry was last tapped, so every upgrade brings it back until onClick saves the new
        // version.
        if(AppUtils.compareVersions(versionName,tag_version_new)>0){
            iv_services_new.setVisibility(View.VISIBLE);
        }else{
            iv_services_new.setVisibility(View.GONE);
        }
        // The notice badge is only ever hidden here; when the app is newer than the stored notice
        // tag, its layout visibility is left unchanged.
        if(AppUtils.compareVersions(versionName,tag_version_notice)<=0){
            iv_notice_new.setVisibility(View.GONE);
        }
        tvAmount = (TextView)view.findViewById(R.id.tv_amount);
        vPlace=view.findViewById(R.id.v_place);
        // Selecting the notice text lets a marquee TextView scroll.
        tvNotice.setSelected(true);
        mUserVg = (ViewGroup) view.findViewById(R.id.vg_user);
        ll_bank_financial=view.findViewById(R.id.ll_bank_financial);
        ll_bank_financial.setOnClickListener(this);
        view.findViewById(R.id.ll_store_shop).setOnClickListener(this);
        mUserVg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalStatsLogger.logBPageSetting();
                MyCenterActivity.startActivity(mHostActivity);
            }
        });

        mBookAdapter = new BookAdapter(mHostActivity);
        mBooks.setAdapter(mBookAdapter);

        mMyCreditContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalStatsLogger.logBPageCredit();
                AnalyticsReporter.reportBPageCredit(getActivity());
                MyCreditActivity.invoke(getActivity(),"账本页面她币入口",true);
            }
        });

        initBooksView();

        //计算收入的地方
        mSumVg = (ViewGroup) view.findViewById(R.id.vg_sum);
        // Tapping the dimmed overlay plays the tip's exit animation for 100 ms and hides the
        // overlay after 200 ms, so the animation finishes before the view disappears.
        mSumVg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSumTipVg.animate().scaleX(1.2f).scaleY(1.8f).alpha(0f).setDuration(100);
                mSumTipVg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSumVg.setVisibility(View.GONE);
                    }
                },200);

            }
        });

        mSumTipVg = (ViewGroup) view.findViewById(R.id.vg_sum_tip);
        mIncomeTv = (TextView) view.findViewById(R.id.tv_income);
        mOutcomeTv = (TextView) view.findViewById(R.id.tv_outcome);
        mSaveTv = (TextView) view.findViewById(R.id.tv_save);
        mSumTv = (TextView) view.findViewById(R.id.tv_sum);
        // Opens the totals tip: the sums are computed asynchronously while the overlay is shown
        // and positioned at once, so the numbers fill in once the computation finishes.
        mSumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Observable.just(null)
                        .observeOn(Schedulers.io())
                        .map(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return computeTotals(o);
                            }
                            // Adds every income and expense item of every book, multiplied by that
                            // book's exchange rate, over the whole time range from 0 to
                            // Long.MAX_VALUE. For example a book with rate "0.5" and income items
                            // 100 and 40 adds 70 to income.
                            public Pair<Double/*Income*/, Double/*Outcome*/> computeTotals(Object o) {
                                double income = 0.0f;
                                double outcome = 0.0f;
                                //找到所有账本
                                List<Book> books = BookService.getInstance().getAllBooks();
                                for (Book b : books) {
                                    double exchangeRate = 1.0f;
                                    // A rate string that fails to parse is logged and the rate
                                    // stays 1.0, so that book's amounts are added unconverted
                                    // instead of aborting the whole sum.
                                    try{
                                        exchangeRate = Double.valueOf(b.getExchangeRate());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    List<Item> incomeItems = BillManager.getInstance().getIncomeItems(b.getId(), 0L, Long.MAX_VALUE);
                                    for (Item i : incomeItems) {
                                        income += i.getItemMoney()*exchangeRate;
                                    }
                                    List<Item> outcomeItems = BillManager.getInstance().getExpenseItems(b.getId(), 0L, Long.MAX_VALUE);
                                    for (Item i : outcomeItems) {
                                        outcome += i.getItemMoney()*exchangeRate;
                                    }
                                }
                                return new Pair<>(income, outcome);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new EmptyResultSubscriber<Pair<Double, Double>>() {
                            @Override
                            @SuppressLint("DefaultLocale")
                            public void onSuccess(Pair<Double, Double> o) {
                                double income = o.first;
                                double outcome = o.second;
                                mIncomeTv.setText(String.format("%.2f", income));
                                mOutcomeTv.setText(String.format("%.2f", outcome));
                                // The saved amount is income minus outcome and can be negative;
                                // all three values are printed with two decimals.
                                mSaveTv.setText(String.format("%.2f", (income - outcome)));

                            }
                        });
                mSumVg.setVisibility(View.VISIBLE);
                // Places the tip at the window y coordinate of the sum button, so the tip opens
                // over the button that was tapped.
                int[] location = new int[2];
                mSumTv.getLocationInWindow(location);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSumTipVg.getLayoutParams();
                lp.topMargin = location[1];
                mSumTipVg.requestLayout();
                // The scale-in animation is posted so it starts after the new top margin has been
                // laid out, and it returns the scale and alpha changed by the dismissal animation
                // to their normal values.
                mSumTipVg.post(new Runnable() {
                    @Override
                    public void run() {
                        mSumTipVg.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(100);
                    }
                });
            }
        });

        // The edit and delete buttons act on the book held by the touch listener; every path ends
        // in performComplete, which reaches onComplete and ends the operation mode.
        mOperationBookView.addOperationListener(new OperationBookView.OperationListener() {
            @Override
            public void onEdit() {
                // get target
                BookView ops = mBookItemTouchListener.getOperationView();
                if (ops != null) {
                    // ownerId is the local database id of the book, which is what
                    // BillsBookDao.getBook expects.
                    long id = ops.get().ownerId;
                    final BillsBookDao mBillsBookDao = new BillsBookDao(getActivity());
                    final Book book = mBillsBookDao.getBook(id);
                    AddBookDialog dlg = new AddBookDialog(mHostActivity, book.getBookName(),book.getBookCover(),book.getCurrency(),book.getExchangeRate(),new AddBookDialog.OnEventListener() {
                        @Override
                        public void onFinish(boolean success, String name, String cover,String currency,String exchangeRate) {
                            // On save, the book is updated, the grid rebuilt and the edited book
                            // becomes the current book before observers are notified; a cancelled
                            // dialog changes nothing.
                            if (success) {
                                BillManager.getInstance().updateBookInfo(book.getId(), name, cover,currency,exchangeRate);
                                refreshBook();
                                final BillsBookDao bookDao = new BillsBookDao(mHostActivity);
                                bookDao.getBook(book.getId());
                                UserSession.getInstance().setCurrentBookLocalId(book.getId());
                                setCurrentBook(book.getId());
                                ChangeNotifier.getInstance().notifyBookChange();
                            }
                            DialogUtils.dismissInputDialog();
                            mOperationBookView.performComplete();
                        }
                    });
                    dlg.show();
                }
            }

            @Override
            public void onDelete() {
                // get target
                BookView ops = mBookItemTouchListener.getOperationView();
                if (ops != null) {
                    long id = ops.get().ownerId;
                   final BillsBookDao bookDao = new BillsBookDao(mHostActivity);
                    final Book book = bookDao.getBook(id);
                    DeleteBookDialog dlg = new DeleteBookDialog(getActivity(), book.getBookName());
                    dlg.setDialogEventListener(new DeleteBookDialog.DialogEventListener() {
                        @Override
                        public void onConfirm() {
                            // The book count is read again at confirm time; deleting the only
                            // remaining book is refused with a toast, so at least one book always
                            // stays.
                            if(new BillsBookDao(mHostActivity).getBookCount() > 1) {
                                deleteBook(book);
                            } else {
                                toast(getActivity(), getString(R.string.prompt_last_book_can_not_delete));
                            }
                            mOperationBookView.performComplete();
                        }

                        @Override
                        public void onCancel() {
                            mOperationBookView.performComplete();
                        }
                    });
                    dlg.show();
                }
            }

            @Override
            public void onComplete() {
                // The null check covers the listener being unset, since it is created only in
                // initBooksView.
                if (mBookItemTouchListener != null) {
                    mBookItemTouchListener.completeOperation();
                }
            }
        });

        // Observers registered here are removed in onDestroyView, paired with the EventBus
        // registration below, so a recreated view does not receive callbacks twice.
        ChangeNotifier.getInstance().registerUserObserver(false, mUserObserver);
        ChangeNotifier.getInstance().registerBookObserver(false, mBookObserver);
        ChangeNotifier.getInstance().registerItemObserver(false, mItemObserver);

        setSyncView();

        // Fills the header and grid from local data right away; refreshAssets then queries the
        // server only for a logged-in user.
        refresh();
        refreshAssets();

        EventBus.getDefault().register(this);
        return view;
    }

    private void setSyncView(){
        // Hides the sync result text while a sync runs and then shows the fixed success or failure
        // text chosen by the result flag.
        mSyncView.setOnEventListener(new SyncView.OnEventListener() {
            @Override
            public void onStart() {
                tvSyncDesc.setVisibility(View.GONE);
            }

            @Override
            public void onFinish(boolean success) {
                tvSyncDesc.setVisibility(View.VISIBLE);
                tvSyncDesc.setText(success?"同步成功" : "同步失败");
            }
        });
    }

    private void initNotice(){
    }

    /**
     * EventBus delivery method: an ad-block refresh hides the notice row only when ad blocking is
     * enabled, and logout resets the asset line to the fixed promotional text.
     */
    public void onEvent(EventType event) {
        if (event == EventType.refresh_ad_block) {
            if(UserSession.getInstance().isAdBlockEnabled()) {
                llNotice.setVisibility(View.GONE);
            }
        } else  if(event==EventType.login_out){
            tvAmount.setText("随存随取，收益3%-5%");
            initNotice();
        }
    }

    /**
     * For a logged-out user the asset text is left as it is. A sign_flag of "N" shows the
     * promotional text; any other flag shows the held amount total_inv_amt.
     */
    private void refreshAssets(){
        if(UserSession.getInstance().isLoggedIn()){       //查询登录用户持有金额
            BillApiClient.getInstance().getBankFinancialAssets().subscribe(new EmptyResultSubscriber<ResponseBankAssets>(){
                @Override
                public void onSuccess(ResponseBankAssets o) {
                    if(o.data!=null){
                        if(o.data.sign_flag.equals("N")){
                            tvAmount.setText("随存随取，收益3%-5%");
                        }else{
                            tvAmount.setText(String.format("持有金额 %s 元",o.data.total_inv_amt));
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initNotice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from EventBus and all three observers so no refresh reaches views that were
        // destroyed.
        EventBus.getDefault().unregister(this);
        ChangeNotifier.getInstance().unregisterObserver(mUserObserver);
        ChangeNotifier.getInstance().unregisterObserver(mBookObserver);
        ChangeNotifier.getInstance().unregisterObserver(mItemObserver);
    }

    @Override
    public void onSelect() {
        super.onSelect();
        LocalStatsLogger.logSlideToBPage();
        showGuide();
        initNotice();
        checkUnreadFeedback();
        refreshAssets();
        if (AppUtils.isNetworkAvailable() && UserSession.getInstance().isLoggedIn()) {
            // get user information from remote
            BillApiClient.getInstance().getUserInfo(UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseUser>() {
                @Override
                public void onSuccess(ResponseUser data) {
                    super.onSuccess(data);

                    // save to local
                    UserSession.getInstance().saveUser(User.parse(data));
                    mMyCreditTv.setText(data.credits * 10 + "");
                }

                @Override
                public void onErrorMessage(String errorMessage) {
                    // Errors whose message equals the fixed network-error text are not toasted;
                    // any other server message is shown to the user.
                    if(!errorMessage.equals("网络错误")){
                        toast(mHostActivity, errorMessage);
                    }
                    super.onErrorMessage(errorMessage);
                }


            });
        }

    }

    /**
     * Cell size needs the RecyclerView's measured size, so before the first layout the call is
     * posted and retried. Each cell is one third of the inner width minus two 8 dp gaps, with
     * height 1.33 times width. For example an inner width of 1080 with dp2px(8.0) giving 24 makes
     * cells 312 wide and 414 high.
     */
    public void setBooks(final List<BookView.Data> books) {
        int viewWidth = mBooks.getWidth();
        int viewHeight = mBooks.getHeight();
        // until the list has been laid out, retry after layout
        if(viewWidth != 0 && viewHeight != 0) {
            double width = 0;
            width = (viewWidth - mBooks.getPaddingLeft() - mBooks.getPaddingRight()) / 3 - DensityUtils.dp2px(8.0) * 2;
            double height = 1.33 * width;
            mBookAdapter.setBookBound((int) width, (int) height);
            mBookAdapter.setBookList(books);
            mBookAdapter.setCurrentBook(BookService.getInstance().getCurrentBookId());
            mBookAdapter.notifyDataSetChanged();
        } else {
            mBooks.post(new Runnable() {
                @Override
                public void run() {
                    setBooks(books);
                }
            });
        }
        // Runs on every call, even when the grid update itself was deferred, so a missing current
        // book is replaced at once.
        updateBook(books);
    }

    /**
     * When the current book id is not among the shown entries, for example after it was deleted
     * elsewhere, the adapter picks a replacement id, which is stored and announced through
     * notifyBookChange.
     */
    private void updateBook(List<BookView.Data> books) {
        long currentBookId = BookService.getInstance().getCurrentBookId();
        boolean needNotify = true;
        for (BookView.Data data:books){
            if (data.ownerId==currentBookId){
                needNotify = false;
                break;
            }
        }
        if (needNotify){
            UserSession.getInstance().setCurrentBookLocalId(getNextCurrentLocalIdWhenDelete(currentBookId));
            ChangeNotifier.getInstance().notifyBookChange();
        }
    }

    public void scrollToEnd() {
        // The last position is the trailing default entry that refreshBook appends after the
        // books.
        mBooks.smoothScrollToPosition(mBookAdapter.getItemCount() - 1);
    }

    public void scrollToStart() {
        mBooks.smoothScrollToPosition(0);
    }

    public void setCurrentBook(long id) {
        // Reads the adapter from the RecyclerView, so a call made before initBooksView has
        // attached one does nothing.
        BookAdapter adapter = (BookAdapter)mBooks.getAdapter();
        if (adapter != null) {
            adapter.setCurrentBook(id);
        }
    }

    /**
     * Returns early without setting the flag while the grid has no first child, so a later
     * onSelect can show the guide once the books are laid out.
     */
    public void showGuide() {
        if (hasShowGuide) {
            return ;
        }

        if (mBooks == null) {
            return ;
        }

        View view = mBooks.getChildAt(0);
        if (view == null) {
            return ;
        }

        List<UserGuideUtils.GuideData> guideDataList = new ArrayList<>();
        guideDataList.add(new UserGuideUtils.GuideData(UserGuideUtils.GuideContent.BILL_BOOK, view));
        // getView() must be a ViewGroup, because the guide overlay is added to the fragment's root
        // view.
        UserGuideUtils.showGuides(getActivity(), (ViewGroup) getView(), guideDataList);
        hasShowGuide = true;
    }

    private void initBooksView() {
        mBooks.setHasFixedSize(true);
        mBookAdapter = new BookAdapter(mHostActivity);

        // Three columns, matching the division by 3 in setBooks.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mHostActivity,3);
        mBooks.setLayoutManager(gridLayoutManager);
        mBooks.setAdapter(mBookAdapter);

        mBookItemTouchListener = new BookItemTouchListener(mBooks);
        mBookItemTouchListener.setEventCallback(new BookItemTouchListener.EventCallback() {
            @Override
            public void onBeginOperation() {
                BookView ops = mBookItemTouchListener.getOperationView();
                if (ops != null && !ops.get().finished) {
                    mOperationBookView.popInAnimation();
                }

                mPortrait.setEnabled(false);
                mUserName.setEnabled(false);
                mSyncView.setEnabled(false);
                mSetting.setEnabled(false);
                mOperationBookView.setEnabled(false);
                mSumVg.setEnabled(false);

                mBookMergePromptTv.setText("长按移动可以合并账本哦～");
                // Slides the merge hint down from one view height above its place to its resting
                // position; complete slides it back up.
                ObjectAnimator.ofFloat(mBookMergePromptTv, "TranslationY", -mBookMergePromptTv.getHeight(), 0)
                        .setDuration(500).start();
            }

            @Override
            public void beginSlipping() {
            }

            @Override
            public void endSlipping() {
                // Re-enables only the operation bar, so edit and delete work again after a drag
                // while the header stays disabled until complete.
                mOperationBookView.setEnabled(true);
            }

            @Override
            public void beginMergePrompt() {
                mBookMergePromptTv.setText("此时放手，两个账本就会在一起啦！");
            }

            @Override
            public void endMergePrompt() {
            }

            @Override
            public void completeMerge(boolean success) {
                mOperationBookView.performComplete();
            }

            // Final callback of every operation; it restores all the controls disabled in
            // onBeginOperation.
            @Override
            public void complete() {
                mPortrait.setEnabled(true);
                mUserName.setEnabled(true);
                mSyncView.setEnabled(true);
                mSetting.setEnabled(true);
                mOperationBookView.setEnabled(true);
                mSumVg.setEnabled(true);

                ObjectAnimator.ofFloat(mBookMergePromptTv, "TranslationY", 0, -mBookMergePromptTv.getHeight())
                        .setDuration(500).start();
            }
        });
        mBooks.addOnItemTouchListener(mBookItemTouchListener);
        mBookAdapter.setItemListener(new BookAdapter.OnItemClickListener() {
            @Override
            public void click(View v) {
                BookView bookView = (BookView) v;
                // A finished entry is the add-book tile, which opens the add dialog with the
                // default cover, the default currency and its exchange rate.
                if (bookView.get().finished) {
                    // add an new book
                    Currency defaultCurrency = CurrencyRates.getInstance().getDefaultCurrency();
                    AddBookDialog dlg = new AddBookDialog(mHostActivity,"新建账本", BookCovers.getDefaultCover().first,defaultCurrency.currency,defaultCurrency.exchangeRate, new AddBookDialog.OnEventListener() {
                        @Override
                        public void onFinish(boolean success, String name, String cover,String currency,String exchangeRate) {
                            if (success) {
                                addBook(name, cover,currency,exchangeRate);
                            }
                            DialogUtils.dismissInputDialog();
                        }
                    });
                    dlg.show();
                } else {
                    // drawer to bills page
                    final long id = bookView.get().ownerId;
                    // getCurrentBookLocalId holds the current book id here. Tapping the book that is
                    // already current only switches page. Any other book is stored, highlighted
                    // and announced first.
                    if (UserSession.getInstance().getCurrentBookLocalId() == id) {
                        mHostActivity.changePage(1);
                    } else {
                        UserSession.getInstance().setCurrentBookLocalId(id);
                        setCurrentBook(id);
                        mHostActivity.changePage(1);
                        ChangeNotifier.getInstance().notifyBookChange();
                    }
                }
            }
        });

    }

    /**
     * INVISIBLE keeps the badge's layout space, so the surrounding header does not shift when the
     * unread count changes.
     */
    private void checkUnreadFeedback() {
        mUnreadFeedbackCount = CustServiceHelper.getInstance().getUnreadCount();
        if (mPrompt != null) {
            if (mUnreadFeedbackCount != 0) {
                mPrompt.setVisibility(View.VISIBLE);
            } else {
                mPrompt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The adapter chooses the id from the list it currently holds, so this must run before the
     * grid is rebuilt without that book.
     */
    public long getNextCurrentLocalIdWhenDelete(long localId){
        return mBookAdapter.getNextCurrentLocalIdWhenDelete(localId);
    }

    private void refresh() {
        refreshUser();
        refreshBook();
        refreshItem();
    }

    private void refreshUser() {
        if (!UserSession.getInstance().isLoggedIn()) {
            ImageUtils.displayImage(mPortrait,R.drawable.myself_pic,new CircleCrop());
            mUserName.setText("未登录");
            mMyCreditTv.setText("0");
        } else {
            User user = UserSession.getInstance().getCurrentUser();
            mMyCreditTv.setText(user.getCredits() * 10 + "");
            String imgUrl = user.getImgUrl();
            ImageUtils.displayImage(mPortrait,imgUrl,R.drawable.myself_pic,new CircleCrop());
            mUserName.setText(!TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : user.getName());
        }
    }

    /**
     * A book's image is taken from bookImage, then localImage, then an empty string. One default
     * entry is always appended after the books, so the grid is never empty.
     */
    private void refreshBook() {
        List<Book> books = BillManager.getInstance().getAllBooks();
        List<BookView.Data> data = new ArrayList<>();
        for (Book b : books) {
            String bookImage = "";
            if (!TextUtils.isEmpty(b.getBookImage())) {
                bookImage = b.getBookImage();
            } else if (!TextUtils.isEmpty(b.getLocalImage())) {
                bookImage = b.getLocalImage();
            }
            data.add(new BookView.Data(b.getBookId(), b.getId(), b.getBookName(), b.getNumberOfConsumption(),
                    b.getBookCover(), bookImage, false, false,b.getBookCreate(),b.getCurrency()));
        }
        data.add(BookView.Data.createDefault());
        setBooks(data);
    }

    private void refreshItem() {
    }

    /**
     * The cast gives 1 to 12 and the loop rejects 12, so the background is background1.png to
     * background11.png; a random value of 0.5 gives id 7 and "background7.png".
     */
    public void addBook(String bookName, String bookCover,String currency,String exchangeRate) {
        // get random background
        int id;
        do {
            id = (int)(Math.random() * 12) + 1;
        } while (id == 12);
        String background = String.format("background%d.png", id);

        Book book = new Book();
        book.setBookName(TextUtils.isEmpty(bookName) ? DEFAULT_BOOK_NAME : bookName);
        // Every book created here gets type 10002 and its creation time in milliseconds.
        book.setBookType(10002);
        book.setBookCover(bookCover);
        book.setBookImage(TextUtils.isEmpty(background) ? DEFAULT_BACKGROUND : background);
        book.setBookCreate(System.currentTimeMillis());
        book.setCurrency(currency);
        book.setExchangeRate(exchangeRate);
        // The scroll to the first position runs half a second later instead of at once, after the
        // add has had time to reach the grid.
        BookService.getInstance().addBook(book, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToStart();
            }
        }, 500);
    }

    /**
     * Only a book with a positive server id is deleted on the server first; success, error and
     * error message all continue to local deletion, differing only in the synced flag passed on.
     */
    public void deleteBook(final Book book) {
        if (book.getBookId() > 0) {
            BillApiClient.getInstance().deleteBook(UserSession.getInstance().getUserId(), book.getBookId()).subscribe(new EmptyResultSubscriber<ResponseError>() {
                @Override
                public void onSuccess(ResponseError data) {
                    deleteLocalBook(book.getId(), true);
                }

                @Override
                public void onError(Throwable error) {
                    deleteLocalBook(book.getId(), false);
                }

                @Override
                public void onErrorMessage(String errorMessage) {
                    deleteLocalBook(book.getId(), false);
                }
            });
        } else {
            deleteLocalBook(book.getId(), false);
        }

    }

    /**
     * Local handling goes through BillManager.updateBookSyncFlag with the synced result. If the
     * deleted book was current, a replacement id is stored before notifyBookChange so observers
     * rebuild around a book that still exists.
     */
    private void deleteLocalBook(long bookId, boolean synced) {
        // delete book from local database
        BillManager.getInstance().updateBookSyncFlag(bookId, synced);
        final long currentBookId = BookService.getInstance().getCurrentBookId();
        if (currentBookId == bookId) {
            UserSession.getInstance().setCurrentBookLocalId(getNextCurrentLocalIdWhenDelete(currentBookId));
        }
        // notify book change
        ChangeNotifier.getInstance().notifyBookChange();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_store_shop:{
                iv_services_new.setVisibility(View.GONE);
                // Saving the running version clears the services badge until a newer version is
                // installed, matching the check in onCreateView.
                PreferenceUtils.putString(TimiApplication.appContext, "tag_version_service",PackageUtils.getVersionName());
                PaidServiceActivity.invoke(getActivity());
                AnalyticsReporter.reportEventWithUser(getActivity(), "store_service_entry_click");
                break;
            }
            case R.id.ll_bank_financial:{
                // Logged-in users are sent to the bank financing web page; others go to login
                // first. The click is reported in both cases.
                if(UserSession.getInstance().isLoggedIn()){
                    UrlRouter.open(getActivity(), "https://www.app.example/mobile/bank_financing/index.html");
                } else{
                    LoginActivity.invoke(getActivity());
                }
                AnalyticsReporter.reportBankAssetsEntryClick(getActivity(),"");
                break;
            }
        }
    }
}
