/*
 * Shows one discover article in a WebView, with a like button, a share dialog and, for articles
 * tied to a shop item, a product strip that opens the item's link in another app. onGetBundle
 * takes the article from the "Dto" extra and keeps its link and id. init then fills the header,
 * builds the share dialog, applies the WebView settings and loads the link. onViewClicked routes
 * clicks to finishing, sharing, opening the shop link or posting a like.
 */
package com.melbelia.kinshipmachine.ui.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.DiscoverApi;
import com.melbelia.kinshipmachine.dialog.ShareDialog;
import com.melbelia.kinshipmachine.dto.ArticleDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.widget.NoScrollWebView;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.glide.GlideUtil;

public class FindDetailsActivity extends BaseActivity {
    @BindView(R.id.ll_layout)
    LinearLayout llLayout;
    @BindView(R.id.web_view)
    NoScrollWebView webView;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.iv_dig)
    ImageView ivDig;
    @BindView(R.id.tv_digNum)
    TextView tvDigNum;
    /**
     * Article passed in under "Dto"; when it is null, init draws nothing and loads nothing.
     */
    private ArticleDto.ArticleListBean articleListBean;
    private ShareDialog dialog;
    /**
     * Both URLs start empty and change only when set from the article.
     */
    private String url = "";
    private String shopUrl = "";
    private long articleId = 0;


    private DiscoverApi api = Http.http.createApi(DiscoverApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_finddetails;
    }

    @Override
    protected void init(Bundle savedInstanceState) {


        // Everything below needs the article, so a missing extra leaves the views as the layout
        // draws them.
        if (articleListBean != null) {
            // The liked flag picks one of the two heart images; setLike later switches to the
            // liked one.
            if (articleListBean.isIsThumbsUp()){
                ivDig.setImageResource(R.mipmap.d_ic_58);
            }else{
                ivDig.setImageResource(R.mipmap.d_ic_59);
            }
            tvDigNum.setText(articleListBean.getThumbsUpNum());
            // Non-shop articles hide the whole product strip, and shopUrl stays empty for them.
            if (articleListBean.getShopGoodsArt()) {
                GlideUtil.load(articleListBean.getShopGoodsImage(), ivPhoto);
                tvTitle.setText(articleListBean.getShopGoodsTitle());
                tvPrice.setText("￥" + articleListBean.getShopGoodsPrice());
                shopUrl = articleListBean.getShopGoodsUrl();
            } else {
                llLayout.setVisibility(View.GONE);
            }
            // Built once per activity instance from the article's title, summary, share link and
            // image, then reused for every share click.
            if (dialog == null) {
                dialog = new ShareDialog(context, articleListBean.getTitle(), articleListBean.getSummary(), articleListBean.getShareUrl(), articleListBean.getImage());
            }
            // Settings are applied before loadUrl so the first page load already uses them.
            defaultSetting();
            webView.loadUrl(url);
        }

    }

    @Override
    protected void initListener() {
        // Keeps each followed link inside this WebView; returning true tells the WebView the app
        // has handled the navigation itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The tip layout switches to its content view only when the page reports full
                // progress.
                if (newProgress == 100) {
                    tipLayout.showContent();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }


    /**
     * Posts a like for the article; on success only the icon and a toast change, and the count in
     * tvDigNum keeps its old value. Failures go to OfflineUtil with the server's code and text.
     */
    private void setLike(long articleId){
        api.setLike(articleId).compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        ivDig.setImageResource(R.mipmap.d_ic_58);
                        showMessage(getString(R.string.like_succeed));
                    }
                    @Override
                    public void fail(int errCode, String errStr) {
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // The cast throws ClassCastException if "Dto" holds any Serializable other than an
        // ArticleListBean.
        articleListBean = (ArticleDto.ArticleListBean) bundle.getSerializable("Dto");
        if (articleListBean != null) {
            url = articleListBean.getLink();
            articleId = articleListBean.getArticleId();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity's views.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, R.id.iv_share, R.id.bg_gotoTB,R.id.iv_dig})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_share:
                dialog.show();
                break;
            case R.id.bg_gotoTB:
                startView(shopUrl);
                break;
            case R.id.iv_dig:
                setLike(articleId);
                break;
        }
    }

    /**
     * Hands the URL to whichever app accepts ACTION_VIEW for it, such as a browser.
     */
    private void startView(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void defaultSetting() {
        WebSettings settings = webView.getSettings();
        // JavaScript, and windows opened by script, are turned on for the article page.
        webView.getSettings().setJavaScriptEnabled(true);//设置支持javascript脚本
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        // Raises the minimum font size by 8 over the value the WebView reports; for example, 8
        // becomes 16.
        int minimumFontSize = settings.getMinimumFontSize();
        settings.setMinimumFontSize(minimumFontSize + 8);
        // LOAD_NO_CACHE fetches every resource from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        // Mixed content mode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // A WebView holds a single client, so whichever of this client and the one in initListener
        // is set last decides how links and certificate errors are handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate cannot be verified
                handler.cancel();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

}
