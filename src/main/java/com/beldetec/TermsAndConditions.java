/*
 * Shows one of three server pages in a WebView, chosen by the LOAD_HTML_FOR extra: "HowItWorks",
 * "TermsCondition" or "PrivacyPolicy". Each choice also sets the toolbar title. setToolBar must
 * run before that choice because it assigns headerTextview. Load progress flows from the chrome
 * client into progressBar1, which is hidden at 100. The system Back and the toolbar back controls
 * finish the activity with a slide transition.
 */
package com.beldetec;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.beldetec.helper.MyTextView;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.ServerAddress;

public class TermsAndConditions extends Activity implements View.OnClickListener {
    /**
     * BASE_URL is a static constant, so it is already set when these instance fields are
     * initialised, even though it is declared below them.
     */
    private final String url_HowItWorks = ServerAddress.of(BASE_URL + "site/how-it-work");
    private final String url_TermsCondition = ServerAddress.of(BASE_URL + "site/terms-and-condition");
    private final String url_PrivacyPolicy = ServerAddress.of(BASE_URL + "site/privacy");
    public static final String BASE_URL = "https://shop.example/";

    ProgressBar progressBar1 = null;
    private MyTextView headerTextview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        // Any value other than the three handled strings loads no page and keeps the placeholder
        // title from setToolBar.
        String loadHTMLFor = getIntent().getStringExtra("LOAD_HTML_FOR");
        // Must run before the title is set below, because it assigns headerTextview.
        setToolBar();
        final WebView mwebView = (WebView) findViewById(R.id.webView_terms);

        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
        progressBar1.setMax(100);

        // Progress callbacks from this client drive progressBar1 through setValue.
        mwebView.setWebChromeClient(new MyWebViewClient());

        mwebView.getSettings().setJavaScriptEnabled(true);

        if (loadHTMLFor.equals("HowItWorks")) {
            mwebView.loadUrl(url_HowItWorks);
            headerTextview.setText( ResourceUtils.getString(R.string.how_it_works));
        } else if (loadHTMLFor.equals("TermsCondition")) {
            mwebView.loadUrl(url_TermsCondition);
            headerTextview.setText(ResourceUtils.getString(R.string.terms_conditions));
        } else if (loadHTMLFor.equals("PrivacyPolicy")) {
            mwebView.loadUrl(url_PrivacyPolicy);
            headerTextview.setText( ResourceUtils.getString(R.string.privacy_policy));
        }
        // The bar starts at zero, and the chrome client raises it as the page loads.
        progressBar1.setProgress(0);
    }

    /**
     * Shows the back icon and hides the menu icon and the right area. It sets a placeholder title
     * that onCreate replaces for known page types. Both the left area and the back icon route to
     * onClick.
     */
    private void setToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_terms);
        ImageView imageViewMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView iconActionBack = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        headerTextview = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        ImageView imagviewTool =(ImageView)toolbar.findViewById(R.id.imageView_right);
        imagviewTool.setImageResource(R.mipmap.star);
        toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        imagviewTool =(ImageView)toolbar.findViewById(R.id.imageView_right);
        imagviewTool.setImageResource(R.mipmap.star);
        headerTextview.setText(getResources().getString(R.string.add_address));
        iconActionBack.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.VISIBLE);
        iconActionBack.setOnClickListener(this);
        toolBarRight.setVisibility(View.GONE);
        toolBarLeft.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Either toolbar control closes the screen with the right_slide pair whatever the
        // language, unlike onBackPressed.
        if (id == R.id.toolBarLeft) {
            finish();
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }

        if (id == R.id.toolbarbackpress) {
            finish();
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }

    public void setValue(int progress) {
        this.progressBar1.setProgress(progress);
    }

    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, but setValue still records the value, so the bar's
            // progress stays current.
            if (newProgress >= 100) {
                progressBar1.setVisibility(View.GONE);
            }
            TermsAndConditions.this.setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
    /**
     * The system Back chooses the transition by language: English gets the right_slide pair, the
     * reverse of the slide_for pair SignIn uses to open this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        if (MainApplication.getLanguage().equals("en")) {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } else {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }
    }

}
