/*
 * A bottom sheet for sharing one item (title, introduction, link and image URL, all given at
 * construction) through four ShareSDK platforms. Each button builds a Platform.ShareParams in that
 * platform's shape, attaches the shared platformActionListener, calls share and then dismisses the
 * sheet. Results arrive later through that listener, which reports to the user through the owning
 * BaseActivity and writes to the log. Because the callbacks use the activity rather than the
 * dialog's views, they still work after the sheet has closed.
 */
package com.melbelia.kinshipmachine.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melbelia.kinshipmachine.R;
import com.library.activity.BaseActivity;
import com.library.utils.LogUtil;

import java.util.HashMap;

public class ShareDialog extends Dialog {


    @BindView(R.id.share_wechat)
    TextView shareWechat;
    @BindView(R.id.share_quan)
    TextView shareQuan;
    @BindView(R.id.share_webo)
    TextView shareWebo;
    @BindView(R.id.share_qq)
    TextView shareQq;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;


    /**
     * These "" defaults are overwritten by the constructor with whatever it is passed, null
     * included.
     */
    private String title = "";
    private String introduction = "";
    private String link = "";
    private String imageUrl = "";
    /**
     * Owning activity, used to show messages and to read string resources in the share callbacks.
     */
    private BaseActivity activity;

    public ShareDialog(@NonNull BaseActivity context, String title, String introduction, String link, String imageUrl) {
        super(context, R.style.DialogStyle);

        setContentView(R.layout.dialog_share_item);
        ButterKnife.bind(this);
        this.activity = context;
        this.title = title;
        this.introduction = introduction;
        this.link = link;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Stretches the window to the full screen width, keeps the layout's height, makes the
            // background transparent and docks the window at the bottom.
            window.setLayout(dm.widthPixels, window.getAttributes().height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the sheet cancels it without sharing anything.
        setCanceledOnTouchOutside(true);
    }


    private void qqZone(String title, String introduction, String link, String imageUrl) {

    }

    /**
     * This share has no separate URL field, so the link is appended straight to the text. For
     * example, an introduction of "Hi " and a link of "L" give the text "Hi L".
     */
    private void weibo(String title, String introduction, String link, String imageUrl) {

        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setTitle(title);
        sp.setText(introduction + link);
        sp.setImageUrl(imageUrl);

        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(platformActionListener);
        sinaWeibo.share(sp);
    }

    /**
     * Shared as a web page: the link goes into setUrl, and the introduction stays plain text.
     */
    private void wechatMoments(String title, String introduction, String link, String imageUrl) {
        Platform.ShareParams wechat = new Platform.ShareParams();

        wechat.setShareType(Platform.SHARE_WEBPAGE);
        wechat.setTitle(title);
        wechat.setText(introduction);
        wechat.setImageUrl(imageUrl);
        wechat.setUrl(link);

        Platform pf = ShareSDK.getPlatform(WechatMoments.NAME);
        pf.setPlatformActionListener(platformActionListener);
        pf.share(wechat);
    }

    /**
     * Here the link is passed as the title URL rather than as a page URL with a share type.
     */
    public void qq(String title, String introduction, String link, String imageUrl) {
        Platform.ShareParams qq = new Platform.ShareParams();

        qq.setTitle(title);
        qq.setText(introduction);
        qq.setImageUrl(imageUrl);
        qq.setTitleUrl(link);

        Platform pf = ShareSDK.getPlatform(QQ.NAME);
        pf.setPlatformActionListener(platformActionListener);
        pf.share(qq);
    }

    /**
     * Uses the same web-page parameters as wechatMoments but sends them to the Wechat platform.
     */
    private void wechat(String title, String introduction, String link, String imageUrl) {
        Platform.ShareParams wechat = new Platform.ShareParams();

        wechat.setShareType(Platform.SHARE_WEBPAGE);

        wechat.setTitle(title);
        wechat.setText(introduction);
        wechat.setImageUrl(imageUrl);
        wechat.setUrl(link);

        Platform pf = ShareSDK.getPlatform(Wechat.NAME);
        // When the client check fails, a message is shown, and the share is still attempted
        // afterwards.
        if (!pf.isClientValid()) {
            activity.showMessage("没有安装微信");
        }
        pf.setPlatformActionListener(platformActionListener);
        pf.share(wechat);
    }

    /**
     * Every share branch dismisses right after calling share. The cancel branch only dismisses.
     */
    @OnClick({R.id.btn_cancel, R.id.share_wechat, R.id.share_quan, R.id.share_webo, R.id.share_qq})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                //取消
                break;
            case R.id.share_qq:
                qq(title, introduction, link, imageUrl);
                dismiss();
                break;
            case R.id.share_quan:
                wechatMoments(title, introduction, link, imageUrl);
                dismiss();
                break;

            case R.id.share_webo:
                weibo(title, introduction, link, imageUrl);
                dismiss();
                break;

            case R.id.share_wechat:
                wechat(title, introduction, link, imageUrl);
                dismiss();
                break;
        }
    }


    /**
     * A single listener serves all four platforms. Its messages come from the ssdk_oks string
     * resources.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

            // Success shows the completed text and logs it.
            activity.showMessage(activity.getString(R.string.ssdk_oks_share_completed));

            LogUtil.e("share", "成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // Converting the throwable with "" + keeps a null throwable from failing here. A
            // missing-client error shows the failure text only. Other errors also log the message
            // and the action code.
            if (("" + throwable).contains("WechatClientNotExistException")) {
                activity.showMessage(activity.getString(R.string.ssdk_oks_share_failed));

            } else {
                activity.showMessage(activity.getString(R.string.ssdk_oks_share_failed));

                LogUtil.e("share", throwable.getMessage());
                LogUtil.e("share", action + "");
            }

            LogUtil.e("share", "失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // A cancelled share shows the cancelled text and logs it.
            activity.showMessage(activity.getString(R.string.ssdk_oks_share_canceled));
            LogUtil.e("share", "取消");
        }
    };
}
