/*
 * Shows one notice in a WebView. The notice comes as a NoticeDto under "dto" in the incoming
 * bundle, and it supplies both the page title and the URL to load. init sets the title, applies
 * defaultSetting, and puts TipLayout into its loading state before loading the URL. The chrome
 * client set in initListener switches TipLayout to content once the page reports full progress.
 * The back button just finishes the activity.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.NoticeDto;
import com.melbelia.kinshipmachine.widget.NoScrollWebView;
import com.library.activity.BaseActivity;
import com.library.widget.TipLayout;

public class NotificationDetailActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.web_view)
    NoScrollWebView webView;
    @BindView(R.id.tipLayout)
    TipLayout tipLayout;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    /**
     * Both title and url stay null if the bundle has no NoticeDto under "dto".
     */
    private String url;
    private String title;
    private NoticeDto dto;

    @Override
    protected int getViewId() {
        return R.layout.activity_notification_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // title and url are read here, so they must already have been filled from the bundle by
        // onGetBundle.
        tvTitle.setText(title);
        defaultSetting();
        tipLayout.showLoading();
        webView.loadUrl(url);
    }


    @Override
    protected void initListener() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // TipLayout stays in its loading view until the WebView reports progress 100, then
                // shows the page.
                if (newProgress == 100) {
                    tipLayout.showContent();
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        dto = (NoticeDto) bundle.getSerializable("dto");
        if (dto != null) {
            title = dto.getTitle();
            url = dto.getUrl();
        }
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void defaultSetting() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setSupportZoom(true);
        webSetting.setSupportMultipleWindows(true);
        // Raises the minimum font size by 8 above the WebView's current value, rather than setting
        // a fixed size.
        webSetting.setMinimumFontSize(webSetting.getMinimumFontSize() + 8);
        // With LOAD_NO_CACHE each visit fetches the notice from the network instead of showing a
        // cached copy.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setBlockNetworkImage(false);

        // setMixedContentMode exists only from API 21 (LOLLIPOP), so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate fails validation
                handler.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick back handler to this activity's views.
        ButterKnife.bind(this);
    }
}
