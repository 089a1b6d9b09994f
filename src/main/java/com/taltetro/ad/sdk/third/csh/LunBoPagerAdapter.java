/*
 * Pager adapter that shows ad images as a rotating carousel. With two or more items it reports
 * Integer.MAX_VALUE pages and maps each page to an item by modulo, so the pager can keep
 * scrolling; a single item gives one page and an empty list none. Each page loads its image
 * asynchronously, and only once a bitmap arrives does it count a show, capture touch positions and
 * install a click handler that opens the ad. Image failures, shows and clicks are passed to an
 * optional PagerItemListener.
 */
package com.taltetro.ad.sdk.third.csh;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.http.bean.csh.callback.ClickInfoCallback;
import com.taltetro.ad.sdk.third.csh.callback.PagerItemListener;
import com.taltetro.ad.sdk.util.AdClickHandler;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.ActivityUtils;
import com.taltetro.ad.sdk.util.ClickInfoBinder;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.imageload.IImageLoader;
import com.taltetro.ad.sdk.util.imageload.ImageLoader;

import java.util.List;

public class LunBoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<AdItem> items;
    /**
     * Slot index sent with every click; it is not the pager page position that instantiateItem
     * receives.
     */
    private int position;
    private String codeId;
    /**
     * Last touch position captured on any page image; all pages share it, and it is sent with the
     * next click.
     */
    private ClickPosition clickInfo;

    /**
     * Counts reported shows across all pages; reporting stops after items.size() loaded pages
     * whichever items they show, e.g. with 3 items only the first 3 bitmaps that load are
     * reported.
     */
    private int shownCount;
    private ImageLoader imageLoader;
    private PagerItemListener listener;

    public LunBoPagerAdapter(Context context, List<AdItem> items, int p, String codeId) {
        this.context = context;
        this.items = items;
        this.position = p;
        this.codeId = codeId;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // More than one item pages endlessly
        return CollectionUtils.isEmpty(items) ? 0 : (items.size() == 1 ? 1 : Integer.MAX_VALUE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Maps the endless page number onto an item, e.g. page 7 with 3 items shows item 1.
        final int index = position % items.size();
        final View itemView = View.inflate(context, R.layout.csh_page_adapter_item, null);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        imageLoader.loadImage(context, getImageUrl(items.get(index)), new IImageLoader.ImageLoadListener() {

            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    final AdItem item = items.get(index);
                    if (shownCount < items.size()) {
                        shownCount++;
                        onItemShown(itemView, item, imageView);
                    }
                    ClickInfoBinder.bind(imageView, new ClickInfoCallback() {
                        @Override
                        public void onClickInfo(ClickPosition clickPosition) {
                            clickInfo = clickPosition;
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no network the click only shows a toast; with network only
                            // items that have a click URL are handled.
                            if (!ActivityUtils.isNetworkAvailable(context)) {
                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            } else {
                                if (item != null && !TextUtils.isEmpty(item.getClcUrl())) {
                                    // Uses the adapter's position field, which the page-position
                                    // parameter otherwise shadows.
                                    AdClickHandler.handleClick(context, item, "", LunBoPagerAdapter.this.position, codeId, clickInfo, AdConstants.CLICK_SOURCE_CSH, imageView);
                                    onItemClicked(itemView, item);
                                }

                            }

                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    // A failed image leaves the page attached but blank; only the listener learns
                    // of it.
                    listener.onItemError(itemView, 2017, "");
                }
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Prefers imgSrc, falls back to the first entry of imgs, and returns an empty string for a
     * null item or when neither is set.
     */
    public static String getImageUrl(final AdItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.getImgSrc())) {
                return item.getImgSrc();
            } else {
                List<String> list = item.getImgs();
                if (!CollectionUtils.isEmpty(list)) {
                    return list.get(0);
                }
            }
        }
        return "";
    }

    public void setListener(PagerItemListener listener) {
        this.listener = listener;
    }


    private void onItemClicked(View v, AdItem item) {
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

    /**
     * The listener is told first, then show tracking is sent for the item's notice URLs along with
     * the image view.
     */
    protected void onItemShown(View v, AdItem item, ImageView imageView) {
        if (item != null) {
            if (listener != null) {
                listener.onItemShow(v);
            }
            AdClickHelper.reportShow(context, item.getCallbackNoticeUrls(), imageView);

        }
    }

}
