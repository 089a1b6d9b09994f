/*
 * Forwards each ShareDialog choice to ShareUtils with a single shared ShareInfo, setting the
 * target platform first and using KDFReceiver's listener for the result. All four fields must be
 * set before any method runs.
 */
package com.aldator.timiclient.recever;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanbelio.share.ShareUtils;
import com.lanbelio.view.webpage.ShareInfo;
import com.aldator.timiclient.domain.KDFShareInfo;
import com.aldator.timiclient.ui.view.ShareDialog;

class KdfShareListener implements ShareDialog.ShareListener {
    /**
     * The object is changed in place, so the platform and, after a Weibo share, the icon from the
     * last call stay on it for later calls.
     */
    ShareInfo shareInfo;
    Context context;
    KDFShareInfo kdfShareInfo;
    KDFReceiver receiver;

    @Override
    public void share2QQ() {
        shareInfo.setPlatform(QQ.NAME);
        ShareUtils.share(context, shareInfo, receiver.createShareListener(context));

    }

    @Override
    public void share2Wechat() {
        shareInfo.setPlatform(Wechat.NAME);
        ShareUtils.share(context, shareInfo, receiver.createShareListener(context));

    }

    @Override
    public void share2Weibo() {
        shareInfo.setPlatform(SinaWeibo.NAME);
        // Weibo is the only target that swaps the icon, here to the QR picture from kdfShareInfo.
        shareInfo.setIcon(kdfShareInfo.qrPic) ;
        ShareUtils.share(context, shareInfo, receiver.createShareListener(context));

    }

    @Override
    public void share2Wechatmoments() {
        shareInfo.setPlatform(WechatMoments.NAME);
        ShareUtils.share(context, shareInfo, receiver.createShareListener(context));

    }
}
