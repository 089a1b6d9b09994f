/*
 * Shows a customer-service chat as a RecyclerView list of CustMessageBean rows of three kinds:
 * time rows, the user's own messages, and received messages. All rows read from one list, mDatas,
 * which setData replaces, insertData prepends to and addData appends to, each followed by a full
 * notifyDataSetChanged. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout, and each holder's bindData fills in text or image. Images come from a local
 * path, then a thumbnail URL, then Base64 content. Image taps pass the view's screen bounds to the
 * registered OnItemClickListener, and taps on a failure icon resend through CustService.
 */
package com.lanbelio.feedback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.algorithm.base64.Base64Utils;
import com.lanbelio.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CustServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on; the three values must stay distinct.
     */
    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_SELF = 1;
    private static final int TYPE_OTHER = 2;

    /**
     * Backing list for every position-based call; its order is display order, so index 0 is the
     * top row.
     */
    private final List<CustMessageBean> mDatas = new ArrayList<>();
    private Context mContext;

	/**
	 * Glide options for message images and for avatars, built once here and shared by all holders
	 * of this adapter.
	 */
	public RequestOptions options;
	public RequestOptions avatarOptions;

    /**
     * The avatar placeholder and error drawables default to avatar_default and are overridden with
     * CustService's defaultAvatar when that field is non-null at construction time.
     */
    public CustServiceAdapter(@NonNull Context context) {
        mContext = context;
		options = new RequestOptions().placeholder(R.drawable.image_placeholder)
				.error(R.drawable.image_placeholder).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
		avatarOptions = new RequestOptions().placeholder(R.drawable.avatar_default)
				.error(R.drawable.avatar_default).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
		if(CustService.getInstance(AndroidBaseLibrary.getContext()).defaultAvatar != null) {
			avatarOptions.placeholder(CustService.getInstance(AndroidBaseLibrary.getContext()).defaultAvatar);
			avatarOptions.error(CustService.getInstance(AndroidBaseLibrary.getContext()).defaultAvatar);
		}
    }

    /**
     * Returns the backing list itself, so changes made through it reach the screen only after a
     * later notify call.
     */
    public List<CustMessageBean> getmDatas() {
        return mDatas;
    }

    /**
     * Null or empty input leaves the list empty, and the view is still refreshed so old rows
     * disappear.
     */
    public void setData(List<CustMessageBean> data) {
        mDatas.clear();
        if (data != null && data.size() > 0) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the new messages ahead of all current ones in their given order; with null or empty
     * input nothing changes and no refresh is sent.
     */
    public void insertData(List<CustMessageBean> data) {
        if (data != null && data.size() > 0) {
            mDatas.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends one message at the bottom; the argument is not checked for null.
     */
    public void addData(CustMessageBean data) {
        mDatas.add(data);
        notifyDataSetChanged();
    }

    /**
     * The viewType comes from getItemViewType, so each layout here must match the holder class
     * that onBindViewHolder later casts to.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_SYSTEM:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_time, parent, false);
                holder = new SystemViewHolder(view);
                break;
            case TYPE_SELF:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_send, parent, false);
                holder = new SentViewHolder(view);
                break;
            case TYPE_OTHER:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_accept, parent, false);
                holder = new AcceptViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Looks the position's type up again and casts the holder to the class onCreateViewHolder made
     * for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CustMessageBean CustMessageBean;
        switch (getItemViewType(position)) {
            case TYPE_SYSTEM:
                CustMessageBean = mDatas.get(position);
                SystemViewHolder systemViewHolder = (SystemViewHolder) viewHolder;
                systemViewHolder.bindData(CustMessageBean);
                break;
            case TYPE_SELF:
                CustMessageBean = mDatas.get(position);
                SentViewHolder sentViewHolder = (SentViewHolder) viewHolder;
                sentViewHolder.bindData(CustMessageBean);
                break;
            case TYPE_OTHER:
                CustMessageBean = mDatas.get(position);
                AcceptViewHolder acceptViewHolder = (AcceptViewHolder) viewHolder;
                acceptViewHolder.bindData(CustMessageBean);
                break;
        }
    }

    /**
     * Example: msgType "system" gives TYPE_SYSTEM whatever the owner; msgType "text" with
     * ownerType "OwnerTypeSelf" gives TYPE_SELF; any other owner gives TYPE_OTHER.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        Object object = mDatas.get(position);
        if (object instanceof CustMessageBean) {
        	CustMessageBean message = (CustMessageBean)object;
        	if(message.getMsgType().equals("system")) {
        		viewType = TYPE_SYSTEM;
			} else {
				if (message.getOwnerType().equals("OwnerTypeSelf")) {
					viewType = TYPE_SELF;
				} else {
					viewType = TYPE_OTHER;
				}
			}
        }
        return viewType;
    }

	/**
	 * Callback for taps on a message image; it gets the tapped view's screen position and size
	 * plus the image source.
	 */
	public interface OnItemClickListener {
		void onImageClick(FullImageInfo info);
	}

	private OnItemClickListener listener;

    public void addListener(OnItemClickListener listener) {
		this.listener = listener;
	}

    /**
     * Row for a message sent by the current user, with a failure icon that resends the message
     * when tapped.
     */
    class SentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView headerImg;
        private TextView contentTv;
        private ImageView mBubbleImageView;
        CustMessageBean mData;
        private ImageView chatItemFailView;
        private RelativeLayout mImageRl;

        public SentViewHolder(View itemView) {
            super(itemView);
            headerImg = (ImageView) itemView.findViewById(R.id.chat_item_header);
            contentTv = (TextView) itemView.findViewById(R.id.chat_item_content_text);
            mBubbleImageView = (ImageView) itemView.findViewById(R.id.chat_item_content_image);
            chatItemFailView = (ImageView) itemView.findViewById(R.id.chat_item_fail);
			mImageRl = (RelativeLayout) itemView.findViewById(R.id.chat_item_rl_image);
        }

        void bindData(CustMessageBean data) {
            mData = data;
            // The avatar is the service's fromUserHeadImgUrl, not a field of the message, so every
            // sent row shows the same picture.
            Glide.with(mContext)
                .load(CustService.getInstance(AndroidBaseLibrary.getContext()).fromUserHeadImgUrl)
                .apply(avatarOptions)
                .into(headerImg);

    		if (data.getMsgType() != null && "image".equals(data.getMsgType())) {
    			mImageRl.setVisibility(View.VISIBLE);
    			contentTv.setVisibility(View.GONE);

                if(data.getMediaLocalPath() != null && data.getMediaLocalPath().length() > 0) {
                	// The local file is first loaded into a throwaway target as a check; only when
                	// that succeeds is it loaded again with the shared options into the bubble,
                	// and otherwise the thumbnail or Base64 fallback is used.
                	Glide.with(mContext).load(data.getMediaLocalPath()).into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							// The callback reads the mData field, not the data parameter, so if
							// the holder was rebound before the load finished it works on the
							// newer message.
							if(resource == null) {
								fillUpImage(mBubbleImageView, mData);
							} else {
								Glide.with(mContext).load(mData.getMediaLocalPath()).apply(options).into(mBubbleImageView);
							}
						}

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							fillUpImage(mBubbleImageView, mData);
						}
					});
				} else {
					fillUpImage(mBubbleImageView, data);
				}
			} else {
    			contentTv.setVisibility(View.VISIBLE);
    			mImageRl.setVisibility(View.GONE);
    			// Content is read as HTML, and the movement method set next is what makes its
    			// links respond to taps.
    			contentTv.setText(Html.fromHtml(data.getContent()));
				contentTv.setMovementMethod(HtmlDealLinkMovementMethod.getHtmlDeal(mContext));
				// Link full URLs as they are and bare domains with an http:// prefix
    			Pattern urlRegex = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
				Pattern domainRegex = Pattern.compile("[a-zA-Z][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]+\\.[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
    			Linkify.addLinks(contentTv, urlRegex, null);
				Linkify.addLinks(contentTv, domainRegex, "http://");
			}
            
            // The failure icon follows the message's exception flag, so a recycled row never keeps
            // the icon from an earlier message.
            if(data.isException()) {
            	chatItemFailView.setVisibility(View.VISIBLE);
            } else {
            	chatItemFailView.setVisibility(View.GONE);
            }
            
            // Both click listeners are set on every bind and handled by onClick below, which tells
            // the views apart by id.
            chatItemFailView.setOnClickListener(this);

            mBubbleImageView.setOnClickListener(this);
        }

        /**
         * For an image tap, location, width and height are the view's on-screen bounds; the image
         * source is, in order of preference, the local path, then the media URL, then the content.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.chat_item_content_image && listener != null) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				FullImageInfo info = new FullImageInfo();
				info.setLocationX(location[0]);
				info.setLocationY(location[1]);
				info.setWidth(view.getWidth());
				info.setHeight(view.getHeight());
				if ("image".equals(mData.getMsgType())) {
					if (mData.getMediaLocalPath() != null && mData.getMediaLocalPath().length() > 0) {
						info.setMediaLocalPath(mData.getMediaLocalPath());
					} else if(mData.getMediaUrl() != null && mData.getMediaUrl().length() > 0) {
						info.setImageUrl(mData.getMediaUrl());
					} else if(mData.getContent() != null && mData.getContent().length() > 0) {
						info.setContent(mData.getContent());
					}
				}
				listener.onImageClick(info);
            } else if (id == R.id.chat_item_fail) {
                // Resend a message that failed to send
                CustService.getInstance(AndroidBaseLibrary.getContext()).sendMessage(mData, false);
            }
        }
    }

    /**
     * Row for a message from the other side; it has no failure icon and no resend.
     */
    class AcceptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView headerImg;
        private TextView contentTv;
		private ImageView mBubbleImageView;
        CustMessageBean mData;
        private RelativeLayout mImageRl;

        public AcceptViewHolder(View itemView) {
            super(itemView);
            contentTv = (TextView) itemView.findViewById(R.id.chat_item_content_text);
            headerImg = (ImageView) itemView.findViewById(R.id.chat_item_header);
			mBubbleImageView = (ImageView) itemView.findViewById(R.id.chat_item_content_image);
			mImageRl = (RelativeLayout) itemView.findViewById(R.id.chat_item_rl_image);
        }

        void bindData(CustMessageBean data) {
            mData = data;
            // Unlike sent rows, the avatar comes from the message's own fromUserHeadImgUrl.
            Glide.with(mContext).load(data.getFromUserHeadImgUrl()).apply(avatarOptions).into(headerImg);
            if (data.getMsgType() != null && "image".equals(data.getMsgType())) {
                contentTv.setVisibility(View.GONE);
                mImageRl.setVisibility(View.VISIBLE);

				// Received images skip the local-path check and go straight to the thumbnail or
				// Base64 fallback.
				fillUpImage(mBubbleImageView, data);
			} else {
            	contentTv.setVisibility(View.VISIBLE);
                mImageRl.setVisibility(View.GONE);
				contentTv.setText(Html.fromHtml(data.getContent()));
				contentTv.setMovementMethod(HtmlDealLinkMovementMethod.getHtmlDeal(mContext));
				// Link full URLs as they are and bare domains with an http:// prefix
				Pattern urlRegex = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
				Pattern domainRegex = Pattern.compile("[a-zA-Z][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]+\\.[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
				Linkify.addLinks(contentTv, urlRegex, null);
				Linkify.addLinks(contentTv, domainRegex, "http://");
			}
			mBubbleImageView.setOnClickListener(this);
        }

		/**
		 * Same image-source order as the sent row: local path, then media URL, then content.
		 */
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.chat_item_content_image && listener != null) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				FullImageInfo info = new FullImageInfo();
				info.setLocationX(location[0]);
				info.setLocationY(location[1]);
				info.setWidth(view.getWidth());
				info.setHeight(view.getHeight());

				if ("image".equals(mData.getMsgType())) {
					if (mData.getMediaLocalPath() != null && mData.getMediaLocalPath().length() > 0) {
						info.setMediaLocalPath(mData.getMediaLocalPath());
					} else if(mData.getMediaUrl() != null && mData.getMediaUrl().length() > 0) {
						info.setImageUrl(mData.getMediaUrl());
					} else if(mData.getContent() != null && mData.getContent().length() > 0) {
						info.setContent(mData.getContent());
					}
				}

				listener.onImageClick(info);
			}
		}
	}

    /**
     * Row that shows only a message's creation time, formatted relative to today.
     */
    class SystemViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        CustMessageBean mData;

        public SystemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }

        void bindData(CustMessageBean data) {
            this.mData = data;
            // createTime is taken as epoch milliseconds.
            textView.setText(convert(new Date(data.getCreateTime())));
        }

        // Formats the time relative to the start of today
        String convert(Date date) {
            // Formatting today's date and parsing it back yields the epoch time of local midnight
            // at the start of today.
            SimpleDateFormat cheackFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = cheackFormat.format(new Date());
            long checkDate = 0L;
            try {
                Date formatDate = cheackFormat.parse(currentDate);
                // If parsing fails, checkDate stays 0, and any time after the epoch is then shown
                // as time of day only.
                if(formatDate != null) checkDate = formatDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String result = "yyyy年MM月dd日 ah:mm";
            // Example with midnight today at M: a time after M shows time only; one between M
            // minus 24 hours and M uses the day-prefixed pattern; one after M minus 144 hours
            // shows the weekday name; anything older shows the full date.
            if(date.getTime() > checkDate) {
                result = "ah:mm";
            } else if(date.getTime() > checkDate - 24 * 60 * 60 * 1000) {
                result = "昨天 ah:mm";
            } else if(date.getTime() > checkDate - 6 * 24 * 60 * 60 * 1000) {
                result = "EEEE ah:mm";
            }

            SimpleDateFormat formatResult = new SimpleDateFormat(result);
            return formatResult.format(date);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
    
    /**
     * Out-of-range indexes, negative ones included, return null instead of throwing.
     */
    public Object getItemAtIndex(int index) {
    	if(index >= 0 && index < mDatas.size()) {
    		return mDatas.get(index);
		}
    	return null;
	}

    /**
     * Used when there is no local file: the thumbnail URL is loaded with image placeholders,
     * otherwise the content is decoded as Base64 into a bitmap; if both are null or empty the view
     * is left unchanged.
     */
    private void fillUpImage(ImageView imageView, CustMessageBean data) {
		if(data.getMediaThumbUrl() != null && data.getMediaThumbUrl().length() > 0) {
			RequestOptions cOptions = new RequestOptions().placeholder(com.lanbelio.library.R.drawable.image_placeholder)
					.error(com.lanbelio.library.R.drawable.image_placeholder).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(mContext).load(data.getMediaThumbUrl()).apply(cOptions).into(imageView);
		} else if(data.getContent() != null && data.getContent().length() > 0) {
			imageView.setImageBitmap(Base64Utils.base64ToBitmap(data.getContent()));
		}
	}
}
