/*
 * An in-app browser screen that opens a fixed search page, lets the user load a typed address,
 * step back through history, and either return the page now shown to the launching activity or
 * close without choosing. The nested client keeps followed links inside the same WebView, so the
 * returned address reflects wherever the user browsed.
 */
package com.quadevo.mymovies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

public class ActivityWebSearch extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private EditText editTextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_web_search);


        webView = (WebView) findViewById(R.id.webViewWebSearchAct);
        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        findViewById(R.id.btnGoWebSearchAct).setOnClickListener(this);
        findViewById(R.id.btnChooseWebSearchAct).setOnClickListener(this);
        findViewById(R.id.btnBackWebSearchAct).setOnClickListener(this);
        findViewById(R.id.btnCancelWebSearchAct).setOnClickListener(this);

        editTextUrl = (EditText) findViewById(R.id.editTxtUrlWebSearchAct);

        webView.loadUrl("https://www.google.co.il/");
        // The field is filled only here and on typing, never on link navigation, so Go reloads the
        // last typed address rather than the current page.
        editTextUrl.setText("https://www.google.co.il/");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackWebSearchAct:
                // WebView does nothing here when there is no earlier page in its history.
                webView.goBack();
                break;
            case R.id.btnGoWebSearchAct:
                String url = editTextUrl.getText().toString();
                webView.loadUrl(url);
                break;
            case R.id.btnChooseWebSearchAct:
                // Return the currently shown page's URL to the caller
                String urlS = webView.getUrl();
                // Reusing the launching intent as the result means any extras the caller sent come
                // back alongside "url".
                Intent callingIntent = getIntent();
                callingIntent.putExtra("url", urlS);
                setResult(Activity.RESULT_OK, callingIntent);
                finish();
                break;

            case R.id.btnCancelWebSearchAct:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
                break;
            default:
                break;
        }
    }

    // Keeps link navigation inside this WebView instead of an external browser
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true tells WebView the load was handled here, so it does not start its own
            // handling of the same URL.
            return true;
        }
    }
}
