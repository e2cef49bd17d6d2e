/*
 * Shows a fixed authorization page from the server in a WebView, with a progress bar that stays
 * visible while the page loads and hides once progress reaches 100. Links clicked on the page load
 * in the same WebView instead of opening elsewhere.
 */
package com.sybetro;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.BaseActivity;

public class LicenceActivity extends BaseActivity {

    private ProgressBar pb_licence;


    private WebView web_licence;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up the views, and initView must run before
        // initData uses web_licence.
        setContentLayout(R.layout.activity_licence);


        setTitle("支付授权书");
        showBackImage(true);

        initView();
        initData();
    }


    private void initView() {


        pb_licence = findViewById(R.id.pb_licence);
        web_licence = findViewById(R.id.web_licence);
    }

    private void initData() {

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        WebSettings settings = web_licence.getSettings();

        //允许缩放
        settings.setSupportZoom(true);
        //启用内置缩放机制
        settings.setBuiltInZoomControls(true);
        //设置是否显示缩放按钮
        settings.setDisplayZoomControls(false);

        web_licence.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //newProgress为当前进度，范围是0到100
                pb_licence.setProgress(newProgress);
                // Showing the bar again for any value below 100 brings it back when a new page
                // starts loading after one has finished.
                if (newProgress == 100) {
                    pb_licence.setVisibility(View.GONE);
                }else{
                    pb_licence.setVisibility(View.VISIBLE);
                }
            }
        });
        //设置在不跳出应用的情况下打开网页
        web_licence.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理
            }
        });

        String url = "http://m.payserver.example/zpay/info/free/payAuth.htm";
        web_licence.loadUrl(url);

    }
}
