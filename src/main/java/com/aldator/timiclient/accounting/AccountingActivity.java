/*
 * Shows a screen for entering a new bill entry or editing a stored one, keeping the entry being
 * edited in the shared mItem field. onCreate binds the views, then fills mItem from saved state,
 * from a local id in the launch intent, or as a fresh entry with default values; onResume pushes
 * mItem into the views again. Calculator events, tab clicks, the calendar dialog, the remark
 * activity result and the name dialog each write into mItem and refresh the matching view. The
 * calculator's OK event runs finishOperation, which saves through BillManager, may request credits
 * through BillApiClient and post RxBus events, signals the widget and closes the screen.
 */
package com.aldator.timiclient.accounting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiAppWidget;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.calculator.CalculatorView;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.common.idgen.IdGenerator;
import com.aldator.timiclient.currency.CurrencyRates;
import com.aldator.timiclient.currency.Currency;
import com.aldator.timiclient.db.dao2.BillsBookItemDao;
import com.aldator.timiclient.db.dao2.CategoryLevel1Dao;
import com.aldator.timiclient.domain.Book;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.editCategory.EditCateActivity;
import com.aldator.timiclient.login.LoginPromptDialog;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.ItemRemarkActivity;
import com.aldator.timiclient.ui.view.CalendarDialog;
import com.aldator.timiclient.ui.view.CircleImageView;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The setters below write into mItem before touching any view, so mItem always holds what
 * finishOperation saves and what onSaveInstanceState writes out.
 */
public class AccountingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ItemRemarkActivity; onActivityResult only reads the remark and image when
     * it gets this code back.
     */
    public static final int REQUEST_TO_REMARK = 243;

    /**
     * Bundle key under which mItem is written in onSaveInstanceState and read back first in
     * initDataOnCreate.
     */
    public static final String SAVED_DATA = "SAVED_DATA";
    /**
     * Intent extra with the local id of the entry to edit; a missing value or 0 makes
     * initDataOnCreate build a new entry, because it only looks up ids greater than 0.
     */
    public static final String ITEM_LOCAL_ID = "ITEM_LOCAL_ID";
    /**
     * Intent extra with an image path; it is copied into the picture of a new entry only, and is
     * ignored when an existing entry is edited.
     */
    public static final String IMG_TO_CREATE_ITEM="IMG_TO_CREATE_ITEM";
    /**
     * True while the income list is shown; it starts from checkIncome on the entry's type and
     * changeCategory updates it.
     */
    private boolean mIsIncomeCate = false;
    /**
     * Set only for a new entry, so that the first changeCategory call replaces the default type
     * with the first entry of the list; changeCategory then clears it.
     */
    private boolean mIsNewBook = false;
    private TextView mIncomeTv;
    private TextView mOutcomeTv;
    private TextView mItemTypeNameTv;
    private TextView mCreateTimeTv;
    private ImageView mRemarkIv;
    private ImageView mLabelIv;
    private View mBackView;
    private View mMoneyContainer; // 金额布局容器
    private CalculatorView mCalculator;
    private ImageView mItemTypeIconIv; // 账目类型图标
    private ChameleonLinearLayout mItemInfoCll;
    private TextView mMoneyTv;
    private CatePageView mCatePageView;
    private ImageView mFlyingAnimView;
    private Item mItem;
    /**
     * Maps a count of distinct server days to a pair: first is passed to collectCredits and second
     * is posted with ADD_COIN_HINT. A count that is not a key never leads to addTotalDayCoin.
     */
    private Map<Integer,Pair<Integer,Integer>> taskMap;

    /**
     * The new screen slides in from the top while the caller stays; finish() plays the reverse
     * slide.
     */
    public static void invokeEdit(Activity activity, long id) {
        Intent intent = new Intent(activity, AccountingActivity.class);
        intent.putExtra(ITEM_LOCAL_ID, id);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_top, R.anim.stay_300);
    }

    /**
     * Passes id 0, which initDataOnCreate treats as "no stored entry" and so builds a new one.
     */
    public  static  void invokeAdd(Activity activity){
        invokeEdit(activity,0);
    }

    /**
     * Only a Context is available here, so no pending transition is set; overridePendingTransition
     * is an Activity method.
     */
    public static   void invokeWithImage(Context context,String imageurl){
        Intent intent=new Intent(context,AccountingActivity.class);
        intent.putExtra(IMG_TO_CREATE_ITEM,imageurl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意，要在父类的super.oncreate之前
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting);
        // initView must run before initDataOnCreate, because the edit branch calls
        // mCalculator.reset and needs the bound view.
        initView();
        initDataOnCreate(savedInstanceState);
        // taskMap is only read in finishOperation and in the credit callbacks, so building it
        // after the data is loaded is enough.
        initTaskMap();
    }
    /**
     * Example: a count of 7 distinct days requests credits with 14 and later posts 500 with
     * ADD_COIN_HINT; a count of 8 is not a key and gets the daily path only.
     */
    private void initTaskMap(){
        taskMap=new HashMap<>();
        taskMap.put(1,new Pair(Integer.valueOf(11),Integer.valueOf(100)));
        taskMap.put(2,new Pair(Integer.valueOf(12),Integer.valueOf(200)));
        taskMap.put(3,new Pair(Integer.valueOf(13),Integer.valueOf(300)));
        taskMap.put(7,new Pair(Integer.valueOf(14),Integer.valueOf(500)));
        taskMap.put(14,new Pair(Integer.valueOf(15),Integer.valueOf(100)));
        taskMap.put(21,new Pair(Integer.valueOf(16),Integer.valueOf(100)));
        taskMap.put(30,new Pair(Integer.valueOf(17),Integer.valueOf(100)));
        taskMap.put(50,new Pair(Integer.valueOf(18),Integer.valueOf(200)));
        taskMap.put(60,new Pair(Integer.valueOf(19),Integer.valueOf(200)));
        taskMap.put(90,new Pair(Integer.valueOf(20),Integer.valueOf(200)));
        taskMap.put(100,new Pair(Integer.valueOf(21),Integer.valueOf(300)));
        taskMap.put(200,new Pair(Integer.valueOf(22),Integer.valueOf(300)));
        taskMap.put(300,new Pair(Integer.valueOf(23),Integer.valueOf(300)));
        taskMap.put(365,new Pair(Integer.valueOf(24),Integer.valueOf(500)));
        taskMap.put(500,new Pair(Integer.valueOf(25),Integer.valueOf(500)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on each resume also reloads the category list after EditCateActivity returns
        // and shows the state restored in onCreate.
        bindDataOnResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entry goes into the Bundle as a Serializable, so Item must stay serializable for the
        // restore path in initDataOnCreate.
        if (mItem != null) {
            outState.putSerializable(SAVED_DATA, mItem);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit slide runs on every finish() call, both from the back view and from
        // finishOperation.
        overridePendingTransition(0, R.anim.out_to_top);
    }

    public void initDataOnCreate(Bundle savedInstanceState) {
//        恢复首先从数据中恢复,如果数据没有,再从intent中恢复,如果intent也没有数据,则创建空的
        Item item = null;
        if (savedInstanceState != null) {
            item = (Item) savedInstanceState.getSerializable(SAVED_DATA);
        }

        if (item == null) {
            // A missing extra gives 0, which skips the lookup below.
            long itemId = getIntent().getLongExtra(ITEM_LOCAL_ID, 0);
            if (itemId > 0) {
                // If the lookup returns null, the code falls through and builds a new entry as if
                // no id had been passed.
                item = BillManager.getInstance().getItemById(itemId);
            }
        }

        if (item == null) {// 是新增数据,初始化新的item属性
            mItem = new Item();
            // The -1 ids mark an entry that has not been saved; finishOperation reads getID() <= 0
            // as a first save and only then runs the credit logic.
            mItem.setID(-1);
            mItem.setItemId(-1);
            mItem.setOldClientCreateTime(-1);
            mItem.setItemCreate(Calendar.getInstance().getTimeInMillis());
            mItem.setItemCreateYMD(DateUtils.formatDay(mItem.getItemCreate()));

            mItem.setCustomDate(false);
            mItem.setUserId(UserSession.getInstance().getUserId());
            // The book is stored twice: as its global id, found from the current local book id,
            // and as the local id that setMoney later uses to find the currency.
            mItem.setBookId(BillManager.getInstance().getBookGlobalId(BookService.getInstance().getCurrentBookId()));
            mItem.setBookLocalId((int) BookService.getInstance().getCurrentBookId());

            long serverCurrentTimeStamp = TimiApplication.getServerTimeStamp();
            Log.i("DDDDaccount", DateUtils.formatDay(serverCurrentTimeStamp));
            // A positive server timestamp fills the server fields; otherwise they copy the client
            // creation values, so they are never left empty.
            if (serverCurrentTimeStamp > 0) {
                mItem.setServerCreateYMD(DateUtils.formatDay(serverCurrentTimeStamp));
                mItem.setServerCreate(serverCurrentTimeStamp);
            } else {
                mItem.setServerCreateYMD(mItem.getItemCreateYMD());
                mItem.setServerCreate(mItem.getItemCreate());
            }

            // The default category only decides the starting income or expense side; because
            // mIsNewBook is true, the first changeCategory in onResume replaces this type with the
            // first entry of the sorted list.
            CategoryLevel1Bean defaultCategoryLevel1Bean = BillManager.getInstance().getDefaultCategory(false);
            mItem.setItemType(defaultCategoryLevel1Bean.typeValue);
            mItem.setItemTypeName(defaultCategoryLevel1Bean.getShownName());

            mIsNewBook = true;
            long userId = UserSession.getInstance().getUserId();
            // A user id of -1 is mapped to 0 before IdGenerator.create is called.
            if (userId == -1) {
                userId = 0;
            }
            mItem.setGlobalId(IdGenerator.create(userId, mItem.getItemCreate()));
//            获取图片并设置图片
            String image=getIntent().getStringExtra(IMG_TO_CREATE_ITEM);
            if(!TextUtils.isEmpty(image)){
                mItem.setItemPic(image);
            }
        } else {// 是修改数据,初始化从store中拿到的item
            mItem = item;
            // Keeps the stored creation time before the calendar dialog can change the item's
            // creation time.
            mItem.setOldClientCreateTime(mItem.getItemCreate());// 原始客户端创建时间
            // Loads the stored amount into the calculator; new entries skip this and leave the
            // calculator as it was built.
            mCalculator.reset(mItem.getItemMoney());// reset金额,初始化计算机
        }
        mIsIncomeCate = checkIncome(mItem.getItemType());// 初始化收入还是支出的标志位
    }

    /**
     * A type of 0 or below counts as income and a positive type as expense; for example, 0 gives
     * true and 3 gives false.
     */
    public boolean checkIncome(int type) {

        return type > 0 ? false : true;
    }

    private void initView() {
        mIncomeTv = (TextView) $(R.id.tv_income);
        mOutcomeTv = (TextView) $(R.id.tv_outcome);
        mCreateTimeTv = (TextView) $(R.id.tv_createtime);
        mRemarkIv = (ImageView) $(R.id.iv_remark);
        mLabelIv = (ImageView) $(R.id.iv_label);
        mCalculator = (CalculatorView) $(R.id.view_calculator);
        mMoneyTv = (TextView) $(R.id.tv_money);
        mMoneyContainer = $(R.id.ll_money_container);
        mItemTypeIconIv = (ImageView) $(R.id.iv_item_type_icon);
        mItemTypeNameTv = (TextView) $(R.id.tv_item_type_name);
        mBackView = $(R.id.iv_back);
        mItemInfoCll = (ChameleonLinearLayout) $(R.id.cll_item_info);
        mCatePageView = (CatePageView) $(R.id.cpv_cate);
        mFlyingAnimView = (ImageView) $(R.id.iv_flying_view);

        mIncomeTv.setOnClickListener(this);
        mOutcomeTv.setOnClickListener(this);
        mCreateTimeTv.setOnClickListener(this);
        mRemarkIv.setOnClickListener(this);
        mLabelIv.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mItemTypeNameTv.setOnClickListener(this);
        // Calculator events: each change updates the amount, OK saves, a left fling shows the
        // expense list and a right fling shows the income list.
        mCalculator.setOnEventListener(new CalculatorView.OnEventListener() {
            @Override
            public void onChange(double money) {
                setMoney(money);
            }

            @Override
            public void onOk() {
                finishOperation();
            }

            @Override
            public void onLeftFling() {
                changeCategory(false);
            }

            @Override
            public void onRightFling() {
                changeCategory(true);
            }
        });
    }

    public void bindDataOnResume() {
        // This must come before setItemType: changeCategory may switch mItem to the first category
        // of the list, and the next line then shows whatever type mItem holds afterwards.
        changeCategory(mIsIncomeCate); // 首先要设置收入还是支出
        setCreateTime(mItem.getItemCreate(), false);
        setMoney(mItem.getItemMoney());
        checkIfModifyRemarkOrImg();
        // The color is looked up by type in CategoryLevel1Dao, while the name comes from mItem, so
        // a name entered in ModifyTypeNameDialog survives the rebind.
        setItemType(Color.parseColor(CategoryLevel1Dao.getInstance().queryLastByType(mItem.getItemType()).typeColor), mItem.getItemTypeName(),mItem.getItemType());
        mCatePageView.resetSelectedDotOnResume();
    }

    /**
     * The amount is stored even when no book or currency is found; in that case the money text
     * keeps its previous value.
     */
    public void setMoney(double money) {
        mItem.setItemMoney(money);
        // The pattern groups thousands and always shows two decimals with at least one integer
        // digit, for example 1234.5 becomes "1,234.50" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("###,##0.00");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.CHINESE);
        df.setDecimalFormatSymbols(decimalFormatSymbols);
        String moneyStr = df.format(money);
        // 这里传的Book id其实是Book本地的id
        Book book = BillManager.getInstance().getBookById(mItem.getBookLocalId());
        if (book != null) {
            Currency currency = CurrencyRates.getInstance().findCurrency(book.getCurrency());
            if (currency != null) {
                mMoneyTv.setText(String.format("%s%s", currency.symbol, moneyStr));
            }
        }
    }

    /**
     * Writes type and name into mItem, then updates the icon, the label and the background color
     * of the info bar together.
     */
    private void setItemType(int color,String name,int type) {
        mItem.setItemType(type);
        mItem.setItemTypeName(name);
        int imgid = AppUtils.getTypeBigDrawableId(type);
        mItemTypeIconIv.setImageResource(imgid);
        mItemTypeNameTv.setText(name);
        mItemInfoCll.changeBgColorTo(color);
    }

    /**
     * 设置账目类型,带动画效果
     */
    public void setItemTypeWithFlyingAnim(final CategoryLevel1Bean bean, final ImageView iv) {
        // One location array is reused for three reads, so each result is copied into final locals
        // before the next getLocationInWindow call overwrites it.
        int[] location = new int[2];
//        获取动画容器view的位置
        ((ViewGroup) mFlyingAnimView.getParent()).getLocationInWindow(location);
        final float parentX = location[0];
        final float parentY = location[1];
//        获取动画view的位置
        iv.getLocationInWindow(location);
//        起点
        final float startX = location[0] - parentX;
        final float startY = location[1] - parentY;
        mItemTypeIconIv.getLocationInWindow(location);
//        终点
        final float endX = location[0] - parentX;
        final float endY = location[1] - parentY;

        // The fraction rises from 0 to 1 over 300 ms, and each update places the view along the
        // straight line; at 0.5 it sits halfway between the tapped icon and the header icon.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                mFlyingAnimView.setX(startX + (endX - startX) * fraction);
                mFlyingAnimView.setY(startY + (endY - startY) * fraction);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                showFlyingIcon();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetFlyingIcon();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetFlyingIcon();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            private void showFlyingIcon() {
                mFlyingAnimView.setVisibility(View.VISIBLE);
                mFlyingAnimView.setImageResource(AppUtils.getTypeBigDrawableId(bean.typeValue));
            }

            // setX and setY work through translation, so clearing it returns the hidden view to
            // its layout position for the next animation.
            private void resetFlyingIcon() {
                mFlyingAnimView.setTranslationX(0);
                mFlyingAnimView.setTranslationY(0);
                mFlyingAnimView.setVisibility(View.GONE);
                // The chosen type is applied only here, so it is committed both when the animation
                // ends and when it is cancelled.
                setItemType(Color.parseColor(bean.typeColor),bean.getShownName(),bean.typeValue);
            }
        });
        valueAnimator.start();
    }

    private void setRemark(String rmk) {
//        用户同步remark到item
        mItem.setRemark(rmk);
        checkIfModifyRemarkOrImg();
    }

    /**
     * Null or empty clears the picture and a path starting with "/" is stored; any other value
     * leaves the stored picture unchanged.
     */
    private void setImg(String path) {
        if (TextUtils.isEmpty(path)) {
            mItem.setItemPic("");
        } else if (path.startsWith("/")) {
            mItem.setItemPic(path);
        }
        checkIfModifyRemarkOrImg();
    }

    //    check  item pic  and remark is empty or not
    private void checkIfModifyRemarkOrImg() {

        // The remark icon shows its normal state only when the remark is empty and the picture is
        // empty or starts with neither "http" nor "/"; anything else shows the modified icon.
        String pic = mItem.getImgOfHighestPriority();
//            备注 和 pic 都为空
        if (TextUtils.isEmpty(mItem.getRemark()) && (TextUtils.isEmpty(pic) || (!pic.startsWith("http") && !pic.startsWith("/")))) {
            mRemarkIv.setImageResource(R.drawable.cate_remark_normal);
        } else {
            mRemarkIv.setImageResource(R.drawable.cate_remark_modified);
        }
    }

    /**
     * Called from the tabs, the flings and onResume; each call reloads the sorted categories for
     * the side and appends the edit entry.
     */
    private void changeCategory(boolean isIncome) {
        mIsIncomeCate = isIncome;
        int selectedColor = ResourcesCompat.getColor(getResources(), R.color.color_E1A535, null);
        int normalColor = ResourcesCompat.getColor(getResources(), R.color.color_999, null);
        mIncomeTv.setTextColor(mIsIncomeCate ? selectedColor : normalColor);
        mOutcomeTv.setTextColor(mIsIncomeCate ? normalColor : selectedColor);
        List<CategoryLevel1Bean> cateList = BillManager.getInstance().getSortedCategories(UserSession.getInstance().getUserId(), mIsIncomeCate);
        addLastIcon(cateList);
        mCatePageView.setData(cateList);
        // The item's side is income when its type is 0 or below, so the XOR is true when the
        // chosen side differs from the item's side. Example: type 5 (expense) with isIncome true
        // gives true ^ false, and the item switches to the first category; the same side keeps the
        // item's type unless the entry is new.
        if (mIsNewBook || isIncome ^ (mItem.getItemType() <= 0)) {
            mIsNewBook = false;
            CategoryLevel1Bean category = cateList.get(0);
            setItemType(Color.parseColor(category.typeColor),category.getShownName(),category.typeValue);
        }
    }

    /**
     * The extra entry is added after sorting, so it is always last; a null list is left as it is.
     */
    private void addLastIcon(List<CategoryLevel1Bean> list) {
        if (list != null) {
            CategoryLevel1Bean last = new CategoryLevel1Bean();
            last.setTypeAlias(" 编辑 ");
            last.setTypeIcon("type_big_99999.png");
            last.setTypeValue(99999);
            list.add(last);
        }
    }

    /**
     * Only the calendar dialog passes true; nothing here sets the custom flag back to false, so a
     * picked date stays highlighted.
     */
    private void setCreateTime(long time, boolean isSelected) {
        mItem.setItemCreate(time);
        String timeStr = DateUtils.formatDay(mItem.getItemCreate());
        mItem.setItemCreateYMD(timeStr);
        if (isSelected) {
            mItem.setCustomDate(isSelected);
        }

        Calendar cal = Calendar.getInstance();
        boolean isToday = DateUtils.isToday(time);
        String md = null;
        // For today the calendar stays at the current time, which has the same year as time, so
        // the year below is right on both branches.
        if (isToday) {
            md = "今天";
        } else {
            cal.setTime(new Date(time));
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH)+1;
            md = String.format("%d月%d日",  month,day);
        }
        int year = cal.get(Calendar.YEAR);
        // The year always takes four characters, so the first span covers indices 0 to 4 at 9dp
        // and the second covers the newline and the month-day text at 12dp.
        String tip = String.format("%04d\n%s", year, md);
        SpannableString ss = new SpannableString(tip);
        ss.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(9.0F)), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(12.0F)), 4, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A date the user picked is drawn in the same highlight color as the selected tab; the
        // default date is grey.
        if (mItem.isCustomDate()) {
            int color = ResourcesCompat.getColor(getResources(), R.color.color_E1A535, null);
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int color = ResourcesCompat.getColor(getResources(), R.color.color_999, null);
            ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mCreateTimeTv.setText(ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_income:
                changeCategory(true);
                break;
            case R.id.tv_outcome:
                changeCategory(false);
                break;
            case R.id.tv_item_type_name:
                LocalStatsLogger.logBillNameModify();
                showModifyNameDialog();
                break;
            case R.id.tv_createtime:
                showCalendarDialog();
                break;
            case R.id.iv_remark:
                LocalStatsLogger.logBillAddRemark();
                // The current remark, best image and creation time are passed in; the edited
                // values come back through onActivityResult with REQUEST_TO_REMARK.
                String rmk = mItem.getRemark();// 注意读取一下原item
                String imgurl = mItem.getImgOfHighestPriority();
                long createtime = mItem.getItemCreate();
                ItemRemarkActivity.invoke4Result(this, REQUEST_TO_REMARK, createtime, rmk, imgurl);
                break;
            default:
                break;
        }
    }

    private void showCalendarDialog() {
        final CalendarDialog dialog = new CalendarDialog(this);
        dialog.setEventListener(new CalendarDialog.EventListener() {
            @Override
            public void onSelectTime(Calendar selectedTime) {
                // Only the calendar day changes: the hour, minute, second and millisecond of the
                // original creation time are copied over. For example, an entry created at
                // 14:05:09 moved to another day keeps 14:05:09.
                Calendar tempCal = Calendar.getInstance();
                long tempLong = mItem.getItemCreate();
                tempCal.setTimeInMillis(tempLong);
//                结合created cal  设置必选中的hour和min second
                selectedTime.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY));
                selectedTime.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE));
                selectedTime.set(Calendar.SECOND, tempCal.get(Calendar.SECOND));
                selectedTime.set(Calendar.MILLISECOND, tempCal.get(Calendar.MILLISECOND));
                long time = selectedTime.getTimeInMillis();
                setCreateTime(time, true);
                dialog.dismiss();
            }
        });
//        以mitem created时间作为日期弹出框的初始日期,没有则用当前时间
        Calendar calendar = Calendar.getInstance();
        // New entries always have a positive creation time from initDataOnCreate, so the fallback
        // to now only applies when a stored entry has none.
        if (mItem.getItemCreate() > 0) {
            calendar.setTimeInMillis(mItem.getItemCreate());
        }
        dialog.show(calendar);
    }

    /**
     * A logged-in user goes to EditCateActivity for the side now shown; anyone else gets the login
     * prompt instead.
     */
    public void clickAddCategoryButton() {
        if (UserSession.getInstance().isLoggedIn()) {
            EditCateActivity.invoke(this, mIsIncomeCate);
        } else {
            login();
        }
    }

    private void login() {
        LoginPromptDialog dialog = new LoginPromptDialog(this);
        dialog.show();
    }


    /**
     * 点击操作结束按钮后的操作,校验金额是否正确并保存
     */
    private void finishOperation() {
        // Only a negative amount is rejected, so zero can be saved; the money row shakes by moving
        // to 15, then -10, then 0 over 300 ms.
        if (mItem.getItemMoney() < 0) {
            toast("账目金额需要大于等于O");
            ObjectAnimator.ofFloat(mMoneyContainer, "translationX", 15, -10, 0).setDuration(300).start();
            return;
        } else {
            //记录编辑状态
            long localId = mItem.getID();
            BillManager.getInstance().addItem(mItem);
            // Credit handling runs only for a logged-in user saving a new entry; edits and
            // anonymous saves go straight to the widget broadcast.
            if (UserSession.getInstance().isLoggedIn() && localId<=0) {
                if (AppUtils.isNetworkAvailable()) {
                    // The pref key includes the user id, so each user has their own stored time.
                    String key_curdate = String.format("pop_account_%d_days_time", PrefsManager.getInstance().getUserId());
                    long time = PrefsManager.getInstance().getLongPref(key_curdate);
                    int datecounts = BillsBookItemDao.getInstance().countDistinctServerDays();
                    String currentdate = DateUtils.formatDay(System.currentTimeMillis());
                    String prefdate = UserSession.getInstance().getRecentAccountDate();
                    int launchcounts = UserSession.getInstance().getRecentAccountCount();
                    // The daily save counter starts again at 0 when the stored date is not today.
                    if (!currentdate.equals(prefdate)) {
                        launchcounts = 0;
                    }
                    // The bonus path is skipped when the day count is not a taskMap key, when the
                    // stored time is today, or when this count has already been credited. Example:
                    // 7 days, with credits recorded up to 5 and the stored time not today, calls
                    // addTotalDayCoin; otherwise the plain event is posted and daily credits are
                    // asked for only while the counter is 0 or 1.
                    if ((taskMap.get(Integer.valueOf(datecounts)) == null) || DateUtils.isSameDayStrict(time,System.currentTimeMillis())
                            || (UserSession.getInstance().getCoinTotalDays()==datecounts)) {
//                            当天累计天数已经弹出过或者没有该累计结果
                        RxBus.get().post("BUS_ADD_BOOKITEM","");
                        if(launchcounts<2){
                            addEveryDayCoin(currentdate,launchcounts);
                        }
                    } else {
//                            有该累计天数的奖励且当天未弹出过
                        addTotalDayCoin(datecounts,currentdate,launchcounts);
                    }
                } else {
                    // With no network, only the plain event is posted and no credits are
                    // requested.
                    RxBus.get().post("BUS_ADD_BOOKITEM","");
                }
            }
            // 通知widge ui 更新啦
            Intent intent = new Intent(this, TimiAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setAction("widgetUpdate");
            sendBroadcast(intent);
        finish();
        }
    }
     /**
      * Requests credits with 7 and, only on success, stores today's date and count + 1; after two
      * successes on one day the counter reaches 2 and finishOperation stops calling this. Errors
      * go only to the base subscriber, so the counter stays the same.
      */
     private void addEveryDayCoin(final String currentdate, final int refreshcount){
         BillApiClient.getInstance()
                 .collectCredits(UserSession.getInstance().getUserId(), 7L)
                 .subscribe(new EmptyResultSubscriber<ResponseBase>() {
                     @Override
                     public void onSuccess(ResponseBase result) {
                         super.onSuccess(result);
                         UserSession.getInstance().setRecentAccountDate(currentdate);
                         UserSession.getInstance().setRecentAccountCount(refreshcount + 1);
                     }
                     @Override
                     public void onErrorMessage(String message) {
                         super.onErrorMessage(message);
                     }
                 });
    }
     /**
      * Requests credits with the pair's first value for this day count. On success it records
      * coinTotalDays as the count, so the same count won't take this path again, and it posts the
      * pair's second value. On error it posts the plain event, like the non-bonus path.
      */
     private void addTotalDayCoin(final int datecounts, final String currentdate, final int launchcounts){
         BillApiClient.getInstance().collectCredits(UserSession.getInstance().getUserId(),
                 taskMap.get(Integer.valueOf(datecounts)).first)
                 .subscribe(new EmptyResultSubscriber<ResponseBase>() {
                     @Override
                     public void onSuccess(ResponseBase result) {
                         UserSession.getInstance().setRecentAccountDate(currentdate);
                         UserSession.getInstance().setRecentAccountCount(launchcounts + 1);
                         UserSession.getInstance().setCoinTotalDays(datecounts);
                         RxBus.get().post("ADD_COIN_HINT",taskMap.get(Integer.valueOf(datecounts)).second);
                     }
                     @Override
                     public void onErrorMessage(String message) {
                         super.onErrorMessage(message);
                         RxBus.get().post("BUS_ADD_BOOKITEM","");
                     }
                 });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any returned data is applied, and a missing REMARK extra
        // sets the remark to null.
        if (requestCode == REQUEST_TO_REMARK && data != null) {
            String remark = data.getStringExtra("REMARK");
            setRemark(remark);
            String imgUrl = data.getStringExtra("IMG_PATH");
            // Remote "http" URLs are skipped, so a remote picture stays as it is; a null path
            // still reaches setImg, which clears the picture.
            if (!(imgUrl != null && imgUrl.startsWith("http"))) {
                setImg(imgUrl);
            }
        }
    }

    /**
     * 账目名字修改
     *
     */
    private void showModifyNameDialog() {
        new ModifyTypeNameDialog(this).show();
    }

    /**
     * Inner, non-static class, so it can read mItem and update mItemTypeNameTv of the enclosing
     * activity.
     */
    class ModifyTypeNameDialog extends Dialog implements View.OnClickListener {

        private View okButton;
        private View cancelButton;
        private TextView typeNameTv;
        private CircleImageView typeIconView;
        private EditText inputEt;

        public ModifyTypeNameDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意，要在父类的super.oncreate之前
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 要在父类的onCreate之前
            super.onCreate(savedInstanceState);

            // The layout is inflated straight into the decor view and attached there, in place of
            // setContentView.
            LayoutInflater.from(AccountingActivity.this).inflate(R.layout.modfy_type_name_dialog, (ViewGroup) getWindow().getDecorView(), true);

            okButton = findView(R.id.bt_ok);
            cancelButton = findView(R.id.bt_cancle);
            typeNameTv = findView(R.id.tv_typeName);
            typeIconView = findView(R.id.iv_type);
            inputEt = findView(R.id.et_input);

            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            typeNameTv.setText(mItem.getItemTypeName());
            typeIconView.setImageResource(AppUtils.getTypeBigDrawableId(mItem.getItemType()));

            // Posting delays the keyboard request until the view's message queue runs, after the
            // dialog window has been set up.
            inputEt.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) inputEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputEt, 0);
                }
            });
        }

        /**
         * Unchecked cast: a view of the wrong type only fails with ClassCastException where the
         * result is assigned.
         */
        public <T extends View> T findView(@IdRes int resId) {
            return (T) findViewById(resId);
        }

        @Override
        public void show() {
            super.show();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_cancle:
                    dismiss();
                    break;
                case R.id.bt_ok:
//                    获取输入框的数据,不为空时同时修改textview内容
                    String inputText = inputEt.getText().toString().trim();

                    if (!TextUtils.isEmpty(inputText)) {
                        mItemTypeNameTv.setText(inputText);
                        mItem.setItemTypeName(inputText);
                    }
                    dismiss();
                    break;
            }
        }
    }
}
