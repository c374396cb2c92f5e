/*
 * Activity that shows the "title" extra above a WebView and loads the "url" extra inside that
 * view, with JavaScript enabled.
 */
package ir.ixvaRel.App;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Web view destination: shows the "title" argument and loads the "url" argument inside the app.
 */
public class webviewAct extends AppCompatActivity {

    public TextView titleView;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        titleView = findViewById(R.id.webview_title);
        // String.valueOf turns a missing title extra into the text "null" instead of throwing.
        titleView.setText(FaNum.toPersianDigits(String.valueOf(getIntent().getStringExtra("title"))));
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
