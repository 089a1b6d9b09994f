/*
 * Shows each item of the current book that has an image in a swipeable pager, with the item's
 * month, day, amount and remark below the picture. loadData queries BillsBookDao on a background
 * thread, stores the list in items and sends message 1. Only then does the handler on the main
 * thread create the adapter, so getCount never runs before the list exists. The pager opens on the
 * item whose ID matches the LocalId extra, and page changes refresh the bottom text. The
 * HackyViewPager lock state is saved and restored across recreation.
 */
package com.aldator.timiclient.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.db.dao.BillsBookDao;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.view.HackyViewPager;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.ImageUtils;
import com.aldator.timiclient.utils.StringUtils;

import java.io.FileInputStream;
import java.util.List;

public class PhotoViewActivity extends BaseActivity {
    private TextView mMouth;
    private TextView mDay;
    private TextView mMoney;
    private TextView mRemark;
    /**
     * Created on the main thread in onCreate, so its messages are handled there and may touch
     * views.
     */
    private Handler handler;

    private ViewPager mViewPager;
    private List<Item> items;
    private static final String ISLOCKED_ARG = "isLocked";

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_photo_view);

        initView();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // If no item's ID matches (LocalId defaults to 0), the pager stays on the first
                // page and the bottom text stays empty until the user swipes.
                if (msg.what == 1) {
                    mViewPager.setAdapter(new SamplePagerAdapter());
                    long id = getIntent().getLongExtra("LocalId", 0L);
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getID() == id) {
                            mViewPager.setCurrentItem(i);
                            // When the match is at index 0 the pager is already there and
                            // onPageSelected does not fire, so the text is set directly.
                            setBottomText(i);
                            break;
                        }
                    }
                }
            }
        };
        loadData();

        // Restores the lock saved in onSaveInstanceState; on a fresh start nothing is restored.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }

    }

    private void setBottomText(int position) {
        Item item = items.get(position);
        mMouth.setText(DateUtils.formatTime(item.getItemCreate(), "MM月"));
        mDay.setText(DateUtils.formatTime(item.getItemCreate(), "dd"));
        mMoney.setText(StringUtils.formatMoney(item.getItemMoney()));
        // A remark stored as the literal text "null" shows as blank, just like a real null.
        if (item.getRemark() != null && !"null".equals(item.getRemark())) {
            mRemark.setText(item.getRemark());
        } else {
            mRemark.setText("");
        }
    }

    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; items is written here and read by the handler and
                // adapter only after message 1 arrives.
                items = new BillsBookDao(getApplicationContext()).getItemsWithImages(BookService
                        .getInstance().getCurrentBookId());
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void initView() {
        mMouth = (TextView) findViewById(R.id.mouth);
        mDay = (TextView) findViewById(R.id.day);
        mMoney = (TextView) findViewById(R.id.money);
        mRemark = (TextView) findViewById(R.id.remark);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // 20 pixels of gap between pages.
        mViewPager.setPageMargin(20);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setBottomText(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private boolean isViewPagerActive() {
        // The cast in onSaveInstanceState depends on this check, since mViewPager is declared as
        // ViewPager.
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }


    class SamplePagerAdapter extends PagerAdapter {


        public SamplePagerAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setBackgroundColor(Color.BLACK);
            String localPath = items.get(position).getLocalImage();
            // A non-empty getItemPic is shown through ImageUtils ahead of the local file.
            // localPath is used only when getItemPic is empty and the path is longer than four
            // characters.
            if (!TextUtils.isEmpty(items.get(position).getItemPic())) {
                ImageUtils.displayImage(photoView, items.get(position).getItemPic());
            } else if (localPath != null && localPath.length() > 4) {
                // Decodes through the file descriptor with a 32 KB scratch buffer; the stream is
                // closed in finally whether or not decoding works. If it fails, the page is an
                // empty black view.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inDither = false;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                opt.inTempStorage = new byte[32 * 1024];
                FileInputStream fs = null;
                try {
                    fs = new FileInputStream(localPath);
                    Bitmap bmp = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
                    if (bmp != null) {
                        photoView.setImageBitmap(bmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // The view is added to the container and returned as the page key, which is why
            // isViewFromObject can compare by identity and destroyItem can remove it directly.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
