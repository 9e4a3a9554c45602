package com.zalrebex.lordedex.screens.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.R;

/**
 * Shows a web page inside the app: the page of "WEB_VIEW_LINK" under the title "WEB_VIEW_TITLE".
 * Links on the page open in the same view.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("WEB_VIEW_TITLE"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        String link = getIntent().getStringExtra("WEB_VIEW_LINK");
        if (link != null) {
            webView.loadUrl(link);
        }
    }
}
