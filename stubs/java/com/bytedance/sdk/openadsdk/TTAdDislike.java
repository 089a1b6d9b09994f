/*
 * Stand-in for the Pangle (ByteDance) ad network SDK, which is not on any registry here.
 * com.bytedance.sdk.openadsdk.TTAdDislike: the "not interested" choice on a template ad.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
