/*
 * Turns long presses and drags on a RecyclerView of BookView items into a reorder-or-merge editor.
 * The constructor registers the instance as both the item touch listener and an item decoration. A
 * long press on an unfinished book starts a looping shake, shrinks the pressed book and pins its
 * holder; later moves translate it and pick the nearest book whose bounds contain its centre.
 * Hovering over that book for more than 300 ms either asks the adapter to move the dragged book
 * there or raises a merge prompt, depending on whether the shrunk book fits inside the target's
 * decorated bounds. On release, a merge animation shrinks the book away and a confirmation dialog
 * completes the merge locally or through the server; otherwise a recover animation slides it back.
 * The touch handlers, decoration and animators share the selected, overlapped and operation
 * holders, the merge flag and the drag deltas, and the decoration draws from whatever state the
 * last touch event left.
 */
package com.aldator.timiclient.drawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseError;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.BookView;
import com.aldator.timiclient.utils.AppUtils;

public class BookItemTouchListener implements RecyclerView.OnItemTouchListener {

    private static final String TAG = "BookItemTouchListener";
    private static final boolean DEBUG = false;

    /**
     * Scale of the dragged book while it is held; set in onLongPress and reset to 1 in
     * clearTouchData. The 0.19999999f and 1.8f factors in operateIfNecessary equal 1 - 0.8 and 1 +
     * 0.8, so they compute the visual box of a view shrunk by this much around its centre.
     */
    private final float SELECT_VIEW_SCALE = 0.8f;
    /**
     * 是否接受RecyclerView拦截事件,由子代控件负责设置拦截,在子代拦截之后,将不会触发当前类相关事件处理
     * true-停止接受RecyclerView分发的事件,可防止接受到不需要拦截的事件
     * false-接受RecyclerView分发的事件
     */
    protected boolean mChildDisallowIntercept;

    protected RecyclerView mRecyclerView;
    protected GestureDetectorCompat mGestureDetector;

    /**
     * True from startShake until stopShake. While set, onInterceptTouchEvent claims UP and CANCEL,
     * and onLongPress goes straight to dragging.
     */
    protected boolean mIsOperationStatus = false;
    /**
     * Whether the merge prompt is showing over mOverlapVH. ItemTouchDecoration draws the highlight
     * only while it is set, and setOverlapVH clears it, calling endMergePrompt, whenever the
     * target changes.
     */
    protected boolean mMerge;

    /**
     * -1 means no hover is being timed. Otherwise it holds the time the current target came under
     * the dragged book, or the time of the last move or prompt; this is measured against the 300
     * ms threshold.
     */
    protected long mOperationWattingStartTime = -1;
    /**
     * The book that gets the operation bitmap drawn over it. It is kept non-recyclable so the flag
     * stays on the same view, and stopShake clears it.
     */
    protected RecyclerView.ViewHolder mOperationVH;

    // 被拖动的view
    protected RecyclerView.ViewHolder mSelectedVH;
    // 源View预备合并的view
    protected RecyclerView.ViewHolder mOverlapVH;
    // 复位动画
    protected RecoverAnimator mRecoverAnimator;
    // 合并动画
    protected MergeAnimator mMergeAnimator;
    // 抖动动画
    protected ShakeAnim mShakeAnim;
    // 操作图片
    protected Bitmap mOperationBitmap;

    private Rect mTmpRect = new Rect();

    /**
     * Where the finger went down; onLongPress uses it to find the pressed child.
     */
    protected float mStartX;
    protected float mStartY;
    /**
     * Touch point that maps to zero translation of the dragged view. mDeltaX and mDeltaY are the
     * current touch minus this point and are applied as the view's translation.
     */
    protected float mTouchOriginalX;
    protected float mTouchOriginalY;
    float mDeltaX;
    float mDeltaY;

    /**
     * Size of the operation bitmap before it is multiplied by the operation view's scale.
     */
    int mOperationFlagWidth = AppUtils.dpToPx(20);
    int mOperationFlagHeigh = AppUtils.dpToPx(20);
    protected boolean mIsSlipping = false;

    protected RecyclerView.ItemDecoration mItemDecoration;

    protected EventCallback mEventCallback;

    /**
     * Helpers, animators and the decoration are built before the two registrations, so the
     * decoration passed to addItemDecoration is not null. A null list is rejected at once.
     */
    public BookItemTouchListener(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("RecyclerView cant not be null");
        }
        this.mRecyclerView = recyclerView;
        initOperationBitmap();
        mRecoverAnimator = new RecoverAnimator();
        mMergeAnimator = new MergeAnimator();
        mShakeAnim = new ShakeAnim();
        initGestureListener();
        initItemTouchDecoration();
        this.mRecyclerView.addOnItemTouchListener(this);
        this.mRecyclerView.addItemDecoration(mItemDecoration);
    }

    private void initOperationBitmap() {
        // The cast requires the drawable resource to be a BitmapDrawable; otherwise a
        // ClassCastException is thrown during construction.
        mOperationBitmap = ((BitmapDrawable)ResourcesCompat.getDrawable(mRecyclerView.getResources(), R.drawable.book_operation_select, null)).getBitmap();
    }

    private void initGestureListener() {
        mGestureDetector = new GestureDetectorCompat(mRecyclerView.getContext(), new ItemTouchGestureListener());
    }

    private void initItemTouchDecoration() {
        mItemDecoration = new ItemTouchDecoration();
    }

    /**
     * Every event is fed to the gesture detector here, so its long-press timer runs before this
     * listener owns the gesture. Returning true on a MOVE once dragging has begun makes
     * RecyclerView route the rest of the gesture to onTouchEvent. Claiming UP or CANCEL while
     * shaking makes ViewGroup send ACTION_CANCEL to the touched child, so a release in operation
     * mode does not reach the books as a click.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // While a child has asked not to be intercepted, the whole gesture is left to the children
        // and no drag state is touched.
        if (mChildDisallowIntercept) {
            return false;
        }

        boolean result = false;
        mGestureDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the down point that onLongPress looks up later.
                initTouchData(e);
                break;
            case MotionEvent.ACTION_MOVE:
                updateDxDy(e);
                if (mIsSlipping) {
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets drag data when the gesture ends without this listener having claimed it.
                clearTouchData();
                if (mIsOperationStatus) {
                    result = true;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Reached only after onInterceptTouchEvent returned true, so MOVE, UP and CANCEL here belong
     * to a drag in progress.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mChildDisallowIntercept) {
            clearTouchData();
        }

        mGestureDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 该事件不会被消费
                break;
            case MotionEvent.ACTION_MOVE:
                updateDxDy(e);
                // Hover timing and the swap-or-merge decision run on each move. The invalidate
                // makes onDrawOver redraw the dragged book at its new translation.
                operateIfNecessary(e);
                mRecyclerView.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both animators must start before clearTouchData, which nulls mSelectedVH and,
                // through setOverlapVH(null), clears mMerge. startMerge also reads the 0.8 scale
                // before clearTouchData resets it to 1.
                if (mMerge && mSelectedVH != null && mOverlapVH != null) {
                    mMergeAnimator.startMerge(mSelectedVH, mOverlapVH);
                }

                if (!mMerge && mSelectedVH != null) {
                    mRecoverAnimator.recover(mSelectedVH);
                }

                clearTouchData();
                // The disallow request lasts for one gesture only.
                mChildDisallowIntercept = false;
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mChildDisallowIntercept = disallowIntercept;
    }

    /**
     * After setOverlapVH the stored target always equals the one just found, so the timer measures
     * how long the same book has stayed under the dragged one. Once that exceeds 300 ms the code
     * acts and restarts the timer, so actions fire at most once per 300 ms of hovering. Example: a
     * target first found at t=1000 is ignored by a move at 1200; a move at 1310 swaps or prompts
     * and sets the timer to 1310.
     */
    private void operateIfNecessary(MotionEvent e) {
        RecyclerView.ViewHolder overlapVHs = findOverLapVHs();
        setOverlapVH(overlapVHs);

        if (mOverlapVH !=null) {
            if (mOperationWattingStartTime ==-1) {
                mOperationWattingStartTime = System.currentTimeMillis();
            } else if (mOverlapVH == overlapVHs) {
                //非空的prev 非空的current
                if (System.currentTimeMillis() - mOperationWattingStartTime > 300) {
                    // Positions are read before move(), so the adapter receives the pre-move
                    // indices.
                    int srcPos = mSelectedVH.getAdapterPosition();
                    int dstPos = mOverlapVH.getAdapterPosition();

                    // Fills mTmpRect with the offsets that decorations add around the target, such
                    // as 7dp left and right and 5dp top and bottom from ItemTouchDecoration, so
                    // the target box below includes that spacing.
                    mRecyclerView.getLayoutManager().calculateItemDecorationsForChild(overlapVHs.itemView, mTmpRect);

                    float targetLeft = overlapVHs.itemView.getLeft() - mTmpRect.left;
                    float targetTop = overlapVHs.itemView.getTop() - mTmpRect.top;
                    float targetRight = overlapVHs.itemView.getLeft() + overlapVHs.itemView.getWidth() + mTmpRect.right;
                    float targetBottom = overlapVHs.itemView.getTop() + overlapVHs.itemView.getHeight() + mTmpRect.bottom;

                    // Visual box of the dragged book at scale 0.8. getX and getY include the
                    // translation, and the inset is a tenth of the size on each side. Example:
                    // width 100 at x 210 gives 220 to 300; a target at left 200, width 100, with
                    // 7px offsets spans 193 to 307, so this axis passes.
                    float currentLeft = mSelectedVH.itemView.getX() + mSelectedVH.itemView.getWidth() * 0.19999999f / 2;
                    float currentTop = mSelectedVH.itemView.getY() + mSelectedVH.itemView.getHeight() * 0.19999999f / 2;
                    float currentRight = mSelectedVH.itemView.getX() + mSelectedVH.itemView.getWidth() * 1.8f / 2;
                    float currentBottom = mSelectedVH.itemView.getY() + mSelectedVH.itemView.getHeight() * 1.8f / 2;

                    // If the box is fully inside the target's decorated bounds, a merge is prompted;
                    // otherwise the two books swap places.
                    if (checkRectInclude(targetLeft, targetTop, targetRight, targetBottom, currentLeft, currentTop, currentRight, currentBottom)) {
                        // 插入合并提示

                        if (!mMerge) {
                            // beginMergePrompt fires once per target; mMerge stops it repeating on
                            // later moves over the same book.
                            if (mEventCallback !=null) {
                                mEventCallback.beginMergePrompt();
                            }
                            mMerge = true;
                        }
                    } else {
                        // 插入移动动画
                        BookAdapter adapter = (BookAdapter) mRecyclerView.getAdapter();
                        // Only a non-null result from move() rebases the drag; a null result
                        // leaves the deltas unchanged.
                        Object o = adapter.move(srcPos, dstPos);
                        if (o!=null) {
                            // Rebases the translation onto the overlapped view's current left/top,
                            // keeping the same screen position if the dragged view is laid out in
                            // that slot. Example: dragged left 0 with delta 150 over a target at
                            // left 200 gives a new delta of -50, still 150 on screen. The touch
                            // origin is then recomputed so later moves continue from the new
                            // delta.
                            mDeltaX = mSelectedVH.itemView.getLeft() + mDeltaX - mOverlapVH.itemView.getLeft();
                            mDeltaY = mSelectedVH.itemView.getTop() + mDeltaY - mOverlapVH.itemView.getTop();
                            mTouchOriginalX = e.getX() - mDeltaX;
                            mTouchOriginalY = e.getY() - mDeltaY;
                        }
                    }

                    // Restarts the wait, so another prompt or move needs 300 ms more hovering.
                    mOperationWattingStartTime = System.currentTimeMillis();
                }
            } else if (mOperationWattingStartTime!=-1) {
                mOperationWattingStartTime = -1;
            }
        }
    }

    /**
     * A change of target restarts the timer at now, or stops it for null, and withdraws any merge
     * prompt, so a prompt never stays on a book the drag has left. Passing the same target again
     * changes nothing.
     */
    private void setOverlapVH(RecyclerView.ViewHolder overlapVH) {
        if (mOverlapVH != overlapVH) {
            if (overlapVH != null) {
                mOperationWattingStartTime = System.currentTimeMillis();
            } else {
                mOperationWattingStartTime = -1;
            }
            if (mMerge) {
                // 清理合并提示
                if (mEventCallback !=null) {
                    mEventCallback.endMergePrompt();
                }
                mMerge = false;
            }
        }

        mOverlapVH = overlapVH;
    }

    private boolean scrollIfNecessary(MotionEvent e) {
        int dy = 0;
        if (mRecyclerView.getLayoutManager().canScrollVertically()) {
            dy = (int) (mSelectedVH.itemView.getTop() + mDeltaY - mRecyclerView.getPaddingTop());
            if (dy >= 0) {
                // 向下滑动
                dy = (int) (mSelectedVH.itemView.getTop() + mDeltaY + mSelectedVH.itemView.getHeight() - (mRecyclerView.getHeight() - mRecyclerView.getPaddingBottom()));
                dy = dy > 0 ? dy : 0;
            }
        }

        if (dy !=0) {
            mRecyclerView.scrollBy(0, dy);
            return true;
        }

        return false;
    }

    /**
     * Asks the RecyclerView's parent not to intercept, so an enclosing scrolling container does
     * not take over the drag that onLongPress starts.
     */
    private void disallowEvent(boolean isDisallow) {
        ViewGroup parent = (ViewGroup) mRecyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(isDisallow);
        }
    }

    /**
     * Applies the drag deltas as translation and draws the item a second time on top of the list,
     * so the dragged book appears above its neighbours. Nothing is drawn once dragging stops.
     */
    private void drawSelectedView(Canvas c) {
        if (mIsSlipping && mSelectedVH != null) {
            View itemView = mSelectedVH.itemView;
            itemView.setTranslationX(mDeltaX);
            itemView.setTranslationY(mDeltaY);
            mRecyclerView.drawChild(c, itemView, 0);
        }
    }

    /**
     * Centres the bitmap on the view's visual centre and scales it with the view, so it shrinks
     * with the book. Example: x 0, width 100, scale 0.8 and a 40px flag give a left of 50 - 20*0.8
     * = 34 and a drawn width of 32, spanning 34 to 66 around 50. The halves use integer division,
     * and the canvas state is saved and restored around the translate and scale.
     */
    private void drawOperationFlag(Canvas c) {
        if (mOperationVH !=null) {
            float flagTargetX = mOperationVH.itemView.getX() + mOperationVH.itemView.getWidth() / 2 - mOperationFlagWidth / 2 * mOperationVH.itemView.getScaleX();
            float flagTargetY = mOperationVH.itemView.getY() + mOperationVH.itemView.getHeight() / 2 - mOperationFlagHeigh / 2 * mOperationVH.itemView.getScaleY();
            float sx = (float)mOperationFlagWidth / mOperationBitmap.getWidth() * mOperationVH.itemView.getScaleX();
            float sy = (float)mOperationFlagHeigh / mOperationBitmap.getHeight() * mOperationVH.itemView.getScaleY();
            int save = c.save();
            c.translate(flagTargetX, flagTargetY);
            c.scale(sx, sy);
            c.drawBitmap(mOperationBitmap, 0, 0, null);
            c.restoreToCount(save);
        }
    }

    /**
     * Callbacks fire only on a real change, so repeated false calls from clearTouchData send
     * endSlipping once.
     */
    private void setIsSlipping(boolean isSlipping) {
        if (isSlipping != mIsSlipping) {
            mIsSlipping = isSlipping;
            if (mEventCallback !=null) {
                if (mIsSlipping) {
                    mEventCallback.beginSlipping();
                } else {
                    mEventCallback.endSlipping();
                }
            }
        }
    }

    /**
     * 获取中心点与被拖动View中心距离最近的一个ViewHolder
     */
    protected RecyclerView.ViewHolder findOverLapVHs() {
        // Skips the dragged book, finished books, and any child with a non-zero translation, such
        // as one still being recovered. The dragged book's visual centre, taken from getX/getY so
        // it includes translation, must lie inside the child's layout bounds, edges included.
        // Among those, the smallest squared centre distance wins, and the first child found keeps
        // a tie. Every child must be a BookView or the cast throws.
        RecyclerView.ViewHolder result = null;

        if (mSelectedVH != null) {
            int min = -1;
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            int count = layoutManager.getChildCount();

            for (int i=0; i<count; i++) {
                BookView childAt = (BookView) layoutManager.getChildAt(i);
                if (childAt == mSelectedVH.itemView) {
                    continue;
                }

                // 过滤维持状态
                if (childAt.get().finished || childAt.getTranslationX() != 0 || childAt.getTranslationY() != 0) {
                    continue;
                }

                float selectX = mSelectedVH.itemView.getX() + mSelectedVH.itemView.getWidth() / 2;
                float selectY = mSelectedVH.itemView.getY() + mSelectedVH.itemView.getHeight() / 2;

                if (!(selectX >= childAt.getLeft() && selectX <= childAt.getRight() && selectY >= childAt.getTop() && selectY <= childAt.getBottom())) {
                    continue;
                }

                int dx = (int) (mSelectedVH.itemView.getX() + mSelectedVH.itemView.getWidth()/2 - (childAt.getRight() + childAt.getLeft())/2);
                int dy = (int) (mSelectedVH.itemView.getY() + mSelectedVH.itemView.getHeight()/2 - (childAt.getTop() + childAt.getBottom())/2);
                int dis = dx*dx + dy*dy;

                if (min == -1) {
                    min = dis;
                    result = mRecyclerView.getChildViewHolder(childAt);
                }
                if (dis < min) {
                    min = dis;
                    result = mRecyclerView.getChildViewHolder(childAt);
                }
            }
        }

        return result;
    }

    protected boolean checkRectIntersect(float l1, float t1, float r1, float b1, float l2, float t2, float r2, float b2) {
        return !((l1 > l2 ? l1 : l2) > (r1 < r2 ? r1 : r2)
                || (t1 > t2 ? t1 : t2) > (b1 < b2 ? b1 : b2));
    }


    /**
     * True when the second rectangle lies inside the first; shared edges count as inside.
     */
    protected boolean checkRectInclude(float l1, float t1, float r1, float b1, float l2, float t2, float r2, float b2) {
        return l1 <= l2
                && t1 <= t2
                && r1 >= r2
                && b1 >= b2;
    }

    /**
     * Delta is measured from the touch origin, not the previous event, so it is the full
     * translation of the dragged view.
     */
    protected void updateDxDy(MotionEvent e) {
        mDeltaX = e.getX() - mTouchOriginalX;
        mDeltaY = e.getY() - mTouchOriginalY;
    }

    protected void initTouchData(MotionEvent event) {
        mStartX = event.getX();
        mStartY = event.getY();
    }

    /**
     * Ends any drag. endSlipping and endMergePrompt fire through the setters. The dragged book
     * returns to scale 1 and is released for recycling unless it is the operation book, which
     * stays non-recyclable while its flag is drawn. Translation is not reset here, so the view
     * keeps its offset until a recover animation moves it. Every attached child is then marked
     * recyclable again.
     */
    protected void clearTouchData() {
        // 对各种数据进行清理
        mStartX = 0;
        mStartY = 0;

        mDeltaX = 0;
        mDeltaY = 0;

        mTouchOriginalX = 0;
        mTouchOriginalY = 0;

        setIsSlipping(false);

        setOverlapVH(null);

        if (mSelectedVH !=null) {
            // 操作界面被点击 不会被回收
            if (mSelectedVH != mOperationVH) {
                mSelectedVH.setIsRecyclable(true);
            }

            mSelectedVH.itemView.setScaleX(1);
            mSelectedVH.itemView.setScaleY(1);
            mSelectedVH = null;
        }

        for (int i=0, count = mRecyclerView.getChildCount(); i<count; i++) {
            View child = mRecyclerView.getChildAt(i);
            mRecyclerView.getChildViewHolder(child).setIsRecyclable(true);
        }
    }

    /**
     * Starts the shake, which also turns on operation mode.
     */
    protected void beginOperation() {
        mShakeAnim.startShake();
    }

    /**
     * Leaves operation mode. stopShake clears the operation book and ends the shake, whose end
     * listener zeroes rotations, and the invalidate removes the flag on the next draw. The merge
     * flow also calls this after every outcome.
     */
    public void completeOperation() {
        // 移除 指示图标 停止摇晃
        if (mShakeAnim != null) {
            mShakeAnim.stopShake();
        }
        mRecyclerView.invalidate();

        if (mEventCallback != null) {
            mEventCallback.complete();
        }
    }

    public void setEventCallback(EventCallback eventCallback) {
        this.mEventCallback = eventCallback;
    }

    /**
     * Null when no book is in operation.
     */
    public BookView getOperationView() {
        return mOperationVH != null ? (BookView) mOperationVH.itemView : null;
    }

    /**
     * Passing null releases the current operation book. A new unfinished book replaces the old
     * one, which is made recyclable again unless it is the one being dragged; clearTouchData
     * releases that one. A finished book is never stored.
     */
    private void setOperationVH(RecyclerView.ViewHolder operationVH) {
        if (operationVH != null) {
            operationVH.setIsRecyclable(false);
            // 已完结的账本不作为操作对象
            if (((BookView) operationVH.itemView).get().finished) {
                return;
            }
        }

        if (mOperationVH != null && mOperationVH != operationVH && mOperationVH != mSelectedVH) {
            mOperationVH.setIsRecyclable(true);
        }
        mOperationVH = operationVH;
    }

    /**
     * Notifications to the caller. beginSlipping/endSlipping and beginMergePrompt/endMergePrompt
     * come in pairs from setIsSlipping and setOverlapVH. onBeginOperation fires once per shake
     * start, and completeMerge reports the dialog's outcome.
     */
    public interface EventCallback {
        void complete();
        void beginMergePrompt();
        void endMergePrompt();
        void beginSlipping();
        void endSlipping();
        void completeMerge(boolean isSuccess);

        void onBeginOperation();
    }

    class ItemTouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Looks up the book under the recorded down point; finished books and empty space only
         * trigger a redraw. The pressed holder is pinned, made the operation book and shrunk. The
         * touch origin is set to this event, so the first delta is zero.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            LocalStatsLogger.logBPageLongPressBook();
            BookView childAt = (BookView) mRecyclerView.findChildViewUnder(mStartX, mStartY);

            if (childAt != null && !childAt.get().finished) {
                AppUtils.vibrate(mRecyclerView.getContext(), 30);
                mSelectedVH = mRecyclerView.getChildViewHolder(childAt);
                // 被拖动的View不会被回收
                mSelectedVH.setIsRecyclable(false);
                setOperationVH(mSelectedVH);
                mSelectedVH.itemView.setScaleX(SELECT_VIEW_SCALE);
                mSelectedVH.itemView.setScaleY(SELECT_VIEW_SCALE);

                mTouchOriginalX = e.getX();
                mTouchOriginalY = e.getY();
                updateDxDy(e);

                // beginOperation sets mIsOperationStatus, so the following check is true on a
                // first long press too, and dragging starts at once.
                if (!mIsOperationStatus) {
                    beginOperation();
                }

                if (mIsOperationStatus) {
                    setIsSlipping(true);
                }

                // 不拦截事件
                disallowEvent(true);
            }

            mRecyclerView.invalidate();
        }
    }

    /**
     * Rotates every unfinished on-screen book back and forth while in operation mode.
     */
    class ShakeAnim implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private ValueAnimator mShakeAnimator;
        private int mRotationScale = 2;

        ShakeAnim() {
            // Values run from -0.5 to 0.5 over 80 ms, reversing forever. Multiplied by
            // mRotationScale 2, this gives a swing of ±1 degree; for example, 0.25 gives 0.5
            // degrees.
            mShakeAnimator = ObjectAnimator.ofFloat(-0.5f, 0.5f).setDuration(80);
            mShakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mShakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mShakeAnimator.addUpdateListener(this);
            mShakeAnimator.addListener(this);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Ending or cancelling the loop puts every child back to zero rotation.
            resetRotation();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            resetRotation();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        /**
         * The dragged book and the merge target are held level so they do not wobble under the
         * finger; finished books are not touched. Children are read on each frame, so newly bound
         * views join the shake.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float animateValue = (Float) animation.getAnimatedValue();
            float rotation = animateValue * mRotationScale;
            int childCount = mRecyclerView.getChildCount();
            for (int i=0; i<childCount; i++) {
                BookView childAt = (BookView) mRecyclerView.getChildAt(i);
                // 已完结的账本不摇晃
                if (childAt.get().finished) {
                    continue;
                }

                if (mSelectedVH !=null && mSelectedVH.itemView == childAt) {
                    childAt.setRotation(0);
                } else if (mOverlapVH !=null && mOverlapVH.itemView == childAt) {
                    childAt.setRotation(0);
                } else {
                    childAt.setRotation(rotation);
                }
            }
        }

        /**
         * Every child is reset, finished ones included; all must be BookView for the cast.
         */
        private void resetRotation() {
            int childCount = mRecyclerView.getChildCount();
            for (int i=0; i<childCount; i++) {
                BookView childAt = (BookView) mRecyclerView.getChildAt(i);
                childAt.setRotation(0);
            }
        }

        /**
         * The status flag is set on every call, but the animator and onBeginOperation start only
         * once until stopShake.
         */
        public void startShake() {
            mIsOperationStatus = true;
            if (!mShakeAnimator.isStarted()) {
                mShakeAnimator.start();
                if (mEventCallback != null) {
                    mEventCallback.onBeginOperation();
                }
            }
        }

        /**
         * Clears the operation book before ending. Ending a running animator delivers
         * onAnimationEnd, which resets rotations.
         */
        public void stopShake() {
            mIsOperationStatus = false;
            setOperationVH(null);
            mShakeAnimator.end();
        }
    }

    /**
     * Slides a released book from its current translation back to zero.
     */
    class RecoverAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private RecyclerView.ViewHolder mViewHolder;
        private float mStartTranslationX;
        private float mStartTranslationY;

        private float mCurrentTranslationX;
        private float mCurrentTranslationY;

        private ValueAnimator mAnimator;
        private boolean mHasPendingTranslation = false;

        /**
         * The animated value is a fraction from 1 down to 0 that multiplies the starting
         * translation.
         */
        RecoverAnimator() {
            // scale mCurrentTranslationX
            mAnimator = ValueAnimator.ofFloat(1, 0);
            mAnimator.addUpdateListener(this);
            mAnimator.addListener(this);
        }

        /**
         * While an animation is running, the holder already being recovered is kept and the passed
         * one is ignored; the animation then restarts from that view's current translation. The
         * holder is pinned until the animation ends or is cancelled.
         */
        public void recover(RecyclerView.ViewHolder selectedVH) {
            if (!mAnimator.isStarted()) {
                mViewHolder = selectedVH;
                mViewHolder.setIsRecyclable(false);
            }

            if (mViewHolder !=null) {
                mStartTranslationX = mViewHolder.itemView.getTranslationX();
                mStartTranslationY = mViewHolder.itemView.getTranslationY();
                mAnimator.start();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mViewHolder !=null) {
                mViewHolder.setIsRecyclable(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (mViewHolder !=null) {
                mViewHolder.setIsRecyclable(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        /**
         * Only records the new translation and invalidates; onDrawOver applies it just before
         * drawing. Example: a start of 120 and a value of 0.25 give 30.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mCurrentTranslationX = ((Float) animation.getAnimatedValue()).floatValue() * mStartTranslationX;
            mCurrentTranslationY = ((Float) animation.getAnimatedValue()).floatValue() * mStartTranslationY;
            mHasPendingTranslation = true;
            mRecyclerView.invalidate();
        }

        /**
         * Consumes the pending values once, so a frame without a new animation update leaves the
         * translation alone.
         */
        public void applyPendingTranslation() {
            if (mHasPendingTranslation && mViewHolder !=null) {
                View selectView = mViewHolder.itemView;
                selectView.setTranslationX(mCurrentTranslationX);
                selectView.setTranslationY(mCurrentTranslationY);
                mHasPendingTranslation = false;
            }
        }
    }

    /**
     * Shrinks the released book into the merge target, then removes it from the list and asks the
     * user to confirm.
     */
    class MergeAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private RecyclerView.ViewHolder mSrcViewHolder;
        private RecyclerView.ViewHolder mDstViewHolder;
        private float mStartScaleX = 1;
        private float mStartScaleY = 1;
        /**
         * Fraction from 1 to 0 that multiplies the scale captured in startMerge.
         */
        private ValueAnimator mAnimator = ValueAnimator.ofFloat(1, 0);

        MergeAnimator() {
            mAnimator.addUpdateListener(this);
            mAnimator.addListener(this);
        }


        @Override
        public void onAnimationStart(Animator animation) {

        }

        /**
         * srcPos is taken before remove(), so the cancel and failure paths can reAdd the book at
         * its old index. A null from remove() ends the flow with no dialog. The dialog's listener
         * resolves the merge: books with different currencies are refused through onCancel. If
         * both ids are positive, the server transfer runs first and local data changes only on
         * success; otherwise the local delete runs directly.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            final BookAdapter adapter = (BookAdapter) mRecyclerView.getAdapter();
            mSrcViewHolder.setIsRecyclable(true);
            final int srcPos = mSrcViewHolder.getAdapterPosition();

            final BookView.Data remove = adapter.remove(srcPos);

            if (remove != null) {
                final BookView.Data srcData = ((BookView) mSrcViewHolder.itemView).get();
                final BookView.Data dstData = ((BookView) mDstViewHolder.itemView).get();
                String srcName = srcData.name;
                String dstName = dstData.name;

                final BookMergeDialog dialog = new BookMergeDialog(mRecyclerView.getContext(), srcName, dstName);
                dialog.setDialogEventListener(new BookMergeDialog.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        // 弹出确认窗 如果确认则更新本地数据和服务器数据
                        if (!TextUtils.equals(srcData.currency, dstData.currency)) {
                            onCancel();
                            Toast.makeText(mRecyclerView.getContext(), "不同币种账本不能合并!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // When both ids are positive, the transfer goes to the server and true is
                        // passed to deleteBookWithItems; otherwise only the local call runs, with
                        // false.
                        if (srcData.id > 0 && dstData.id > 0) {
                            BillApiClient.getInstance().transferBook(UserSession.getInstance().getUserId(), srcData.id, dstData.id).subscribe(new EmptyResultSubscriber<ResponseError>() {
                                @Override
                                public void onSuccess(ResponseError responseError) {
                                    Toast.makeText(mRecyclerView.getContext(), responseError.message, Toast.LENGTH_SHORT).show();
                                    BillManager.getInstance().deleteBookWithItems(srcData.ownerId, dstData.ownerId, true);

                                    if (mEventCallback != null) {
                                        mEventCallback.complete();
                                    }

                                    // The target's count absorbs the source's count before its row
                                    // is redrawn.
                                    dstData.count += srcData.count;
                                    adapter.notifyItemChanged(mDstViewHolder.getAdapterPosition());
                                    completeOperation();

                                    if (mEventCallback != null) {
                                        mEventCallback.completeMerge(true);
                                    }
                                }

                                @Override
                                public void onErrorMessage(String s) {
                                    showError(s);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    showError("无网络连接，请稍候重试");
                                }

                                // Shared by both error callbacks: it shows the message and puts
                                // the removed book back at its old index before ending operation
                                // mode with completeMerge(false).
                                private void showError(String errMsg) {
                                    Toast.makeText(mRecyclerView.getContext(), errMsg, Toast.LENGTH_SHORT).show();
                                    if (mEventCallback != null) {
                                        mEventCallback.complete();
                                    }

                                    adapter.reAdd(srcPos, remove);
                                    completeOperation();
                                    if (mEventCallback != null) {
                                        mEventCallback.completeMerge(false);
                                    }
                                }
                            });
                        } else {
                            // 直接更新
                            BillManager.getInstance().deleteBookWithItems(srcData.ownerId, dstData.ownerId, false);
                            if (mEventCallback != null) {
                                mEventCallback.complete();
                            }

                            dstData.count += srcData.count;
                            adapter.notifyItemChanged(mDstViewHolder.getAdapterPosition());
                            completeOperation();

                            if (mEventCallback != null) {
                                mEventCallback.completeMerge(true);
                            }
                        }
                    }

                    // Restores the removed book at srcPos and ends operation mode; onConfirm also
                    // uses it when currencies differ.
                    @Override
                    public void onCancel() {
                        if (mEventCallback != null) {
                            mEventCallback.complete();
                        }

                        adapter.reAdd(srcPos, remove);
                        completeOperation();
                        if (mEventCallback != null) {
                            mEventCallback.completeMerge(false);
                        }
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        /**
         * Scales only the source book, from its captured start scale toward 0, and invalidates on
         * each frame.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float animateValue = (Float) animation.getAnimatedValue();
            if (mSrcViewHolder!=null) {
                View itemView = mSrcViewHolder.itemView;
                float sx = mStartScaleX * animateValue;
                float sy = mStartScaleY * animateValue;
                itemView.setScaleX(sx);
                itemView.setScaleY(sy);
                mRecyclerView.invalidate();
            }
        }

        /**
         * While running, the current pair is kept and the animation restarts from the source's
         * present scale. On a normal release the start scale is 0.8, because onTouchEvent calls
         * this before clearTouchData resets the scale.
         */
        public void startMerge(RecyclerView.ViewHolder selectVH, RecyclerView.ViewHolder childVH) {
            if (!mAnimator.isStarted()) {
                mSrcViewHolder = selectVH;
                mDstViewHolder = childVH;
            }

            if (mSrcViewHolder !=null && mDstViewHolder !=null) {
                mStartScaleX = mSrcViewHolder.itemView.getScaleX();
                mStartScaleY = mSrcViewHolder.itemView.getScaleY();
                mAnimator.start();
            }
        }
    }

    /**
     * Spaces the items and draws the drag visuals: onDraw paints beneath the children, and
     * onDrawOver paints above them.
     */
    class ItemTouchDecoration extends RecyclerView.ItemDecoration {

        /**
         * mVerticalSpacing is used for the left and right offsets, and mHorizontalSpacing for the
         * top and bottom.
         */
        private int mHorizontalSpacing = AppUtils.dpToPx(5);
        private int mVerticalSpacing = AppUtils.dpToPx(7);
        private Rect mTmpRect = new Rect();
        private RectF mDrawSpace = new RectF();
        private Paint mPaint = new Paint();

        public ItemTouchDecoration() {
            mPaint.setAntiAlias(true);
        }

        /**
         * While a merge prompt shows, fills and outlines the target's decorated bounds (item plus
         * offsets) with 3dp rounded corners beneath the book.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // 绘制合并提示的背景和边框
            if (mOverlapVH !=null) {
                if (mMerge) {
                    final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                    View itemView = mOverlapVH.itemView;
                    layoutManager.calculateItemDecorationsForChild(itemView, mTmpRect);
                    mDrawSpace.left = itemView.getLeft() - mTmpRect.left;
                    mDrawSpace.top = itemView.getTop() - mTmpRect.top;
                    mDrawSpace.right = itemView.getRight() + mTmpRect.right;
                    mDrawSpace.bottom = itemView.getBottom() + mTmpRect.bottom;

                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setARGB(255, 248, 247, 248);
                    c.drawRoundRect(mDrawSpace, AppUtils.dpToPx(3), AppUtils.dpToPx(3), mPaint);

                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(2.0f);
                    mPaint.setColor(Color.parseColor("#F5A623"));
                    c.drawRoundRect(mDrawSpace, AppUtils.dpToPx(3), AppUtils.dpToPx(3), mPaint);
                }
            }
        }

        /**
         * The recover translation is applied first, then the dragged book is drawn over the list,
         * then the flag over everything.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // 应用复位动画的位移后再绘制拖动的View和操作图标
            mRecoverAnimator.applyPendingTranslation();
            drawSelectedView(c);
            drawOperationFlag(c);
        }

        /**
         * operateIfNecessary and onDraw read these offsets back through
         * calculateItemDecorationsForChild.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(mVerticalSpacing, mHorizontalSpacing, mVerticalSpacing, mHorizontalSpacing);
        }
    }

    /**
     * Confirmation dialog for a merge; it only reports the choice to its listener and leaves the
     * work to the caller.
     */
    public static class BookMergeDialog extends Dialog implements View.OnClickListener {
        private static final String TITLE_TEMPLATE = "合并到<font color=\"#4A90E2\">\"%s\"</font>";
        private static final String CONTENT_TEMPLATE = "账本合并后不能撤销";

        private View mCancelView;
        private View mConfirmView;
        private TextView mTitleTv;

        private String mSrcBookName;
        private String mDstBookName;

        private DialogEventListener mDialogEventListener;

        public BookMergeDialog(Context context, String src, String dst) {
            super(context);
            mSrcBookName = src;
            mDstBookName = dst;
        }

        /**
         * requestWindowFeature has to run before the content is set, so it comes before
         * setContentView. Touching outside does not close the dialog.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.dialog_book_merge);
            mTitleTv = (TextView) this.findViewById(R.id.tv_title);
            mConfirmView = this.findViewById(R.id.view_confirm);
            mCancelView = this.findViewById(R.id.view_cancel);

            mConfirmView.setOnClickListener(this);
            mCancelView.setOnClickListener(this);
            mTitleTv.setText(getTitleText());
            setCanceledOnTouchOutside(false);
        }

        /**
         * Back reports a cancel before the default handling closes the dialog.
         */
        @Override
        public void onBackPressed() {
            if (mDialogEventListener !=null) {
                mDialogEventListener.onCancel();
            }
            super.onBackPressed();
        }

        /**
         * For both buttons, the listener runs before dismiss.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_cancel:
                    if (mDialogEventListener !=null) {
                        mDialogEventListener.onCancel();
                    }
                    dismiss();
                    break;
                case R.id.view_confirm:
                    if (mDialogEventListener !=null) {
                        mDialogEventListener.onConfirm();
                    }
                    dismiss();
                    break;
            }
        }

        /**
         * The destination name is HTML-escaped before it goes into the markup, so names containing
         * characters such as < or & show as typed. Only the destination name appears in the title.
         */
        private Spanned getTitleText() {
            String format = String.format(TITLE_TEMPLATE, TextUtils.htmlEncode(mDstBookName));
            return Html.fromHtml(format);
        }

        public void setDialogEventListener(DialogEventListener dialogEventListener) {
            mDialogEventListener = dialogEventListener;
        }

        /**
         * One of the two is called for each button press or back press.
         */
        public interface DialogEventListener {
            void onConfirm();
            void onCancel();
        }
    }
}
