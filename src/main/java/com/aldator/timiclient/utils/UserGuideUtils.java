/*
 * Shows one-time hint bubbles that point at views, and remembers in preferences which ones were
 * dismissed. showGuides drops hints already seen, lays a full-size FrameLayout over the container,
 * and inflates one bubble per remaining hint into it. Each bubble starts invisible, is placed
 * relative to its target after layout, and then blinks. A tap anywhere on the overlay marks every
 * bubble as seen and removes the overlay. Seen hints are stored as one "|"-joined string of
 * "~index~" tags.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.manager.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class UserGuideUtils {
    /**
     * index feeds the seen tag and content is the bubble text. position picks both the layout and
     * the placement rule in createGuideView. Positions 0 and 3 have no layout case and fall back
     * to guide_middle; 3 also has no placement case, so only the offsets apply.
     */
    public enum GuideContent {
        BILL_BOOK(1, "长按编辑&删除", 1),
        TIME_LINE_TURN_LEFT(2, "左滑查看收支分析", 4),
        TIME_LINE_TAKE_PIC(3, "长按进入快拍记账", 0),
        CLICK_TO_SHOW_BILL_CATE(10, "点击查看分类账目", 1),
        CLICK_TO_SHOW_BILL_OUTCOME(11, "点击查看账本支出", 5),
        CLICK_TO_SHOW_XCOME_DETAIL(12, "点击查看详情", 0);

        public int index;
        public String content;
        public int position;

        GuideContent(int index, String content, int position) {
            this.index = index;
            this.content = content;
            this.position = position;
        }
    }

    public static class GuideData {
        GuideContent guideContent;
        View target;
        /**
         * Extra pixel shifts added after placement; the two-argument constructor leaves them at 0.
         */
        public int offsetX;
        public int offsetY;

        public GuideData(GuideContent guideContent, View target) {
            this.guideContent = guideContent;
            this.target = target;
        }
        public GuideData(GuideContent guideContent, View target, int offsetX, int offsetY) {
            this.guideContent = guideContent;
            this.target = target;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    /**
     * Returns null and adds nothing when container or target is null or the hint was already seen.
     * Otherwise the bubble is added to container before the method returns, and placed later.
     */
    private static View createGuideView(Context context, ViewGroup container, final View target,
                                        GuideContent guideContent, final int offsetX, final int offsetY) {
        View guideView = null;
        int layoutId = R.layout.guide_middle;
        if (container == null || target == null) {
            return guideView;
        }
        final String tag = guideTag(guideContent);
        if (isGuideSeen(tag)) {
            return guideView;
        }
        final int position = guideContent.position;
        switch (position) {
            case 1:
                layoutId = R.layout.guide_left;
                break;

            case 2:
                layoutId = R.layout.guide_right;
                break;

            case 4:
                layoutId = R.layout.guide_right_horizontal;
                break;

            case 5:
                layoutId = R.layout.guide_left_vertical_at_top;
                break;
        }

        guideView = LayoutInflater.from(context).inflate(layoutId, container, false);
        guideView.setTag(tag);
        guideView.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) guideView.findViewById(R.id.guide);
        textView.setText(guideContent.content);
        container.addView(guideView);
        final View guide = guideView;
        // Posted so it runs after layout, when the bubble and target have real sizes. Subtracting
        // the container's window position from the target's gives coordinates inside the
        // container. Example for position 0: a target at (100,400) sized 200x80, a container at
        // (0,100) and a bubble 120 wide give x = 100 + 100 - 60 = 140 and y = 300 + 40 = 340.
        guideView.post(new Runnable() {
            @Override
            public void run() {
                int[] pos = new int[2];
                target.getLocationInWindow(pos);
                int x = pos[0];
                int y = pos[1];
                int w = target.getWidth();
                int h = target.getHeight();
                container.getLocationInWindow(pos);
                int px = pos[0];
                int py = pos[1];
                x = x - px;
                y = y - py;
                switch (position) {
                    case 0:
                        x = x + (w / 2) - guide.getWidth() / 2;
                        y = y + (h / 2);
                        break;

                    case 1:
                        x = x + (w / 2) - AppUtils.dpToPx(30);
                        y = y + (h / 2) - AppUtils.dpToPx(10);
                        break;

                    case 2:
                        x = x + (w / 2) - guide.getWidth() + AppUtils.dpToPx(30);
                        y = y + (h / 2) + AppUtils.dpToPx(10);
                        break;

                    case 4:
                        x = x + w - guide.getWidth();
                        y = y + h / 2 - guide.getHeight() / 2;
                        break;

                    case 5:
                        x = x + w / 2;
                        y = y + h / 2 - guide.getHeight();
                        break;
                }
                x = x + offsetX;
                y = y + offsetY;
                guide.setX(x);
                guide.setY(y);
                guide.setVisibility(View.VISIBLE);
                startBlinkAnimation(guide);
            }
        });
        return guideView;
    }

    public static void showGuides(Context context, final ViewGroup container, List<GuideData> guides) {
        if (container == null || guides == null) {
            return;
        }
        // Filtered first so that no overlay is added when every hint was already seen.
        List<GuideData> unSeenGuides = new ArrayList<>();
        for (GuideData guideData : guides) {
            if (!isGuideSeen(guideTag(guideData.guideContent))) {
                unSeenGuides.add(guideData);
            }
        }
        if (unSeenGuides.size() == 0) {
            return;
        }
        FrameLayout holder = new FrameLayout(context);
        container.addView(holder);
        // The layout params are non-null because addView gave the holder default params; they are
        // then set to fill the container.
        ViewGroup.LayoutParams params = holder.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.setLayoutParams(params);
        // Every child of the holder is a bubble whose tag is its String seen tag, which
        // dismissGuide relies on.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = ((ViewGroup)view).getChildCount();
                for (int i = 0; i < count; i++) {
                    dismissGuide(((ViewGroup)view).getChildAt(i));
                }
                ViewGroup parent = (ViewGroup)view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        });
        for (GuideData guideData : unSeenGuides) {
            createGuideView(context, holder, guideData.target, guideData.guideContent, guideData.offsetX, guideData.offsetY);
        }
    }

    private static void dismissGuide(View guide) {
        guide.clearAnimation();
        String tag = (String) guide.getTag();
        // This check stops the same tag from being appended twice to the stored string.
        if (isGuideSeen(tag)) {
            return;
        }
        markGuideSeen(tag);
    }

    private static String guideTag(GuideContent guideContent) {
        // The tildes keep the contains check in isGuideSeen exact: "~1~" is not found inside
        // "~10~".
        return "~" + guideContent.index + "~";
    }

    private static void markGuideSeen(String guideKey) {
        String values = PrefsManager.getInstance().getGuide();
        if (!TextUtils.isEmpty(values)) {
            // Example: a stored "~1~" plus "~10~" becomes "~1~|~10~".
            PrefsManager.getInstance().setGuide(values + "|" + guideKey);
        } else {
            PrefsManager.getInstance().setGuide(guideKey);
        }
    }

    private static boolean isGuideSeen(String tag) {
        String values = PrefsManager.getInstance().getGuide();
        if (!TextUtils.isEmpty(values)) {
            return values.contains(tag);
        }
        return false;
    }

    private static void startBlinkAnimation(View view) {
        // Fades between half and full opacity, 1500 ms each way. The repeat count keeps it running
        // until dismissGuide clears it.
        Animation blink = new AlphaAnimation(0.5f, 1.f);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setDuration(1500);
        blink.setRepeatCount(Integer.MAX_VALUE);
        view.startAnimation(blink);
    }
}
