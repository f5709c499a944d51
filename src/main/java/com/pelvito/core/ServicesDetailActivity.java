/*
 * Shows one service page in a WebView that the activity builds in code and adds to a placeholder
 * layout. onCreate reads a service id, an optional URL, a parse flag and a title from the intent
 * extras. initUI configures the WebView, reads the URL from the database by id when none was
 * passed, may append installation id and language path segments, and loads it only when a
 * connection is present. While the offline panel is visible, a network receiver is kept and
 * updateConnection reloads the page once connectivity returns. PDF links open a new instance of
 * this activity, file picks return through onActivityResult, and going back destroys the WebView
 * and reports RESULT_OK if the page was marked read.
 */
package com.pelvito.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.receivers.NetworkStateReceiver;
import com.pelvito.core.interfaces.UpdateConnectionInterface;

/**
 * Implements UpdateConnectionInterface so the NetworkStateReceiver created here can call
 * updateConnection when connectivity changes.
 */
public class ServicesDetailActivity extends ActivityBase implements UpdateConnectionInterface {

    public static final String __ID_SERVICE_EXTRA_PARA__="ServicesId";
    public static final String __URL_SERVICE_EXTRA_PARA__="Url";
    public static final String __PARSE_URL_SERVICE_EXTRA_PARA__="ParseUrl";
    /**
     * Two request codes keep the single-URI chooser callback apart from the URI-array callback, so
     * onActivityResult answers the callback that is actually waiting.
     */
    private static final int __FILECHOOSER_RESULT_CODE__ = 1;
    private static final int __FILECHOOSER_RESULT_CODE_API_21__ = 2;
    public static final String __TITLE_ACITIVITY_EXTRA_PARAM__="titleActivity";
    private Toolbar toolbar;
    private int id;
    private String url;
    /**
     * True when a non-empty URL came in the extras; the database is then not read and the page is
     * never marked as opened.
     */
    private boolean esURLCategoria;
    private boolean parseURL;

    /**
     * Set only after a database-backed page finishes loading at 100% progress; goBack returns
     * RESULT_OK only when it is true.
     */
    private boolean servicioLeido;
    /**
     * Pending upload callbacks, held until the chooser returns and cleared right after
     * onActivityResult hands them a value.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;

    public static final int REQUEST_CODE = 1;
    protected ProgressBar mProgress1;
    protected ProgressBar mProgress2;
    protected WebView desc;
    protected FrameLayout webViewPlaceholder;
    /**
     * The visibility of pageOffline also serves as the error state: VISIBLE means offline, which
     * onResume and updateConnection test.
     */
    private LinearLayout pageOffline, linearProgressBar;
    private NetworkStateReceiver networkStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.module_services_detail_activity);

        getReferencesLayout();

        Bundle extras = getIntent().getExtras();
        id = extras.getInt(__ID_SERVICE_EXTRA_PARA__, 0);
        url = extras.getString(__URL_SERVICE_EXTRA_PARA__, "");
        // Defaults to true; screens opened for a PDF pass false so their URL loads without the ia
        // and lng segments.
        parseURL = extras.getBoolean(__PARSE_URL_SERVICE_EXTRA_PARA__, true);
        // A missing or empty URL extra gives "" here, so esURLCategoria is false and initUI
        // fetches the URL for id instead.
        esURLCategoria = (url != null && !("".equals(url)));

        // Falls back to the back string resource when the caller passes no title.
        setTitle(extras.getString(__TITLE_ACITIVITY_EXTRA_PARAM__, getResources().getString(R.string.back)));

        // Must run after getReferencesLayout, because initUI uses the toolbar, progress bars and
        // placeholder found there.
        initUI();
    }

    private void getReferencesLayout() {
        pageOffline = findViewById(R.id.pageOffline);
        toolbar = findViewById(R.id.tool_bar);
        linearProgressBar = findViewById(R.id.progress_bar);
        mProgress1 = findViewById(R.id.progressBar1);
        mProgress2 = findViewById(R.id.progressBar2);
        webViewPlaceholder=findViewById(R.id.webViewPlaceholder);

    }

    protected void initUI() {
        // The stored color string has to be in a form Color.parseColor accepts, such as #RRGGBB,
        // or the call throws.
        toolbar.setBackgroundColor(Color.parseColor(HelpersPreference.getInstance().retrieveParamColor(getApplicationContext())));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on KitKat the toolbar is padded at the top by the status bar height, so its
        // contents sit below the status bar.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // desc is null on the first call for this instance; destroyWebView sets it back to null
        // when leaving.
        if (desc==null) {
            servicioLeido = false;
            desc = new WebView(this);
            desc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            final WebSettings pageSettings = desc.getSettings();
            pageSettings.setDomStorageEnabled(true);
            pageSettings.setAppCacheEnabled(false);
            pageSettings.setJavaScriptEnabled(true);
            pageSettings.setLoadsImagesAutomatically(true);
            // LOAD_CACHE_ELSE_NETWORK serves a cached copy, even a stale one, before going to the
            // network.
            pageSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            pageSettings.setBuiltInZoomControls(false);
            pageSettings.setSupportZoom(false);
            pageSettings.setDisplayZoomControls(false);
            // Local file access stays on, but file URLs get no access to other file URLs or to
            // other origins.
            pageSettings.setAllowFileAccess(true);
            pageSettings.setAllowFileAccessFromFileURLs(false);
            pageSettings.setAllowUniversalAccessFromFileURLs(false);
            desc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            desc.setBackgroundColor(getResources().getColor(R.color.background_app));

            desc.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Both progress bars track the same load progress, from 0 to 100.
                    mProgress1.setProgress(newProgress);
                    mProgress2.setProgress(newProgress);
                }

                // Not part of the public WebChromeClient API; older WebView versions look these
                // methods up by signature. acceptType is ignored, and any file type is offered.
                void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), __FILECHOOSER_RESULT_CODE__);
                }


                // Three-argument variant; it drops capture and delegates to the two-argument one.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    openFileChooser(uploadMsg, acceptType);
                }


                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 WebChromeClient.FileChooserParams fileChooserParams) {

                    // Returning true means the activity must call filePathCallback.onReceiveValue
                    // exactly once, which onActivityResult does, with null on cancel.
                    mUploadMessageArray = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), __FILECHOOSER_RESULT_CODE_API_21__);
                    return true;
                }
            });

            desc.setWebViewClient(new WebViewClient() {

                // Shared by both shouldOverrideUrlLoading overrides. A PDF URL is rewritten by
                // getPDFUrl and handled here, and true stops the WebView loading the original. Any
                // other URL is stored in the activity field, so a reload after going offline
                // returns to the latest page, and false lets the WebView load it.
                private boolean shouldOverrideUrlLoading(String url) {

                    if (Helpers.getInstance().isPDFUrl(url)) {
                        url =Helpers.getInstance().getPDFUrl(url);

                        // A hit-test type other than UNKNOWN_TYPE points to a tap on a page
                        // element; the PDF then opens in a new screen with parseURL false.
                        // Otherwise it loads in this WebView.
                        if (desc.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                            Intent intent = new Intent(ServicesDetailActivity.this, ServicesDetailActivity.class);
                            intent.putExtra(ServicesDetailActivity.__URL_SERVICE_EXTRA_PARA__, url);
                            intent.putExtra(ServicesDetailActivity.__PARSE_URL_SERVICE_EXTRA_PARA__, false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                        } else {
                            desc.loadUrl(url);
                        }

                        return true;
                    } else {
                        // The qualified name is needed because the parameter shadows the url
                        // field.
                        ServicesDetailActivity.this.url = url;
                        return false;
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideUrlLoading(url);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.N)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                   // Newer request-based variant; it passes the request URL as a string to the
                   // same helper.
                   return shouldOverrideUrlLoading(request.getUrl().toString());
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {

                    // PDFs requested from inside a frames page are opened in a new detail screen
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread through view.post. Lowercasing makes the check
                            // case-insensitive, so a page URL containing Frames also matches.
                            if (view.getUrl()!=null && view.getUrl().toLowerCase().contains("frames")) {
                                if (Helpers.getInstance().isPDFUrl(url)) {
                                    Intent intent = new Intent(ServicesDetailActivity.this, ServicesDetailActivity.class);
                                    intent.putExtra(ServicesDetailActivity.__URL_SERVICE_EXTRA_PARA__, Helpers.getInstance().getPDFUrl(url));
                                    intent.putExtra(ServicesDetailActivity.__PARSE_URL_SERVICE_EXTRA_PARA__, false);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                }
                            }
                        }
                    });

                    // The default response is returned in every case, so the request itself goes
                    // ahead; the new screen is opened in addition.
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                    // Request-based variant; it funnels into the string overload and its frames
                    // check.
                    return shouldInterceptRequest(view,request.getUrl().toString());
                 }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Shown at each page start and hidden in onPageFinished at full progress or in
                    // mostrarPaginaError.
                    linearProgressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    // Only a failure of the main page URL switches to the offline panel; failed
                    // images or scripts inside the page are ignored.
                    if (view.getUrl().equals(failingUrl))
                        mostrarPaginaError();
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
                    // Same rule for the API 23 callback: the failing request URL must equal the
                    // page URL.
                    if (view.getUrl().equals(request.getUrl().toString()))
                        mostrarPaginaError();
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPageFinished can fire before progress reaches 100; only a complete load
                    // hides the bar and, for a database service, records the opening for id.
                    if (view.getProgress()==100) {
                        if (!esURLCategoria) {
                            new SQLService(MainActivity.appContext).checkOpenService(id);
                            servicioLeido = true;
                        }
                        linearProgressBar.setVisibility(View.GONE);
                    }
                }


            });
                // Runs only the first time the WebView is built; a caller-supplied URL is kept as
                // is.
                if (!esURLCategoria)
                    url = new SQLService(MainActivity.appContext).readDetailService(id).getUrl();

                // A stored URL ending in service becomes service/ia:ID/lng:LANG, while one that
                // already ends in a slash gets no extra slash.
                if (parseURL)
                    url += (url.endsWith("/") ? "" : "/") + "ia:" + HelpersPreference.getInstance().retrieveInstallationId(getApplicationContext()) + "/lng:" +
                            HelpersPreference.getInstance().retrieveInstallationLanguage(getApplicationContext());

                checkConnectionAndLoadURL(url);

        }
        // The WebView is added to the placeholder on every initUI call, and initUI is called only
        // from onCreate.
        webViewPlaceholder.addView(desc);

    }

    /**
     * Stores the URL first, because mostrarPaginaCorrecta loads the field and not a parameter.
     */
    private void checkConnectionAndLoadURL(String url) {

        this.url = url;
        if (Helpers.getInstance().isConnectedToInternet(this))
            mostrarPaginaCorrecta();
        else
            mostrarPaginaError();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Returns 0 when the system dimension is not found, so no padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    private void registerNetworkStateReceiver() {
        // The null check keeps at most one receiver. unRegisterNetworkStateReceiver releases it
        // and clears the field, so a later call creates a new one.
        if (networkStateReceiver == null)
            networkStateReceiver = new NetworkStateReceiver(getApplicationContext(), this, true);
    }

    private void unRegisterNetworkStateReceiver() {
        // Called from both onPause and onStop; the second call finds the field null and does
        // nothing. Exceptions are swallowed.
        try {
            if (networkStateReceiver != null) {
                networkStateReceiver.unRegisterNetworkStateReceiver();
                networkStateReceiver = null;
            }
        } catch (Exception e) {
            Log.e("", "");

        }
    }

    /**
     * Shows the offline panel, hides the progress bar and waits for updateConnection to report a
     * connection.
     */
    private void mostrarPaginaError() {
        pageOffline.setVisibility(View.VISIBLE);
        linearProgressBar.setVisibility(View.GONE);

        registerNetworkStateReceiver();
    }

    private void mostrarPaginaCorrecta() {
        // INVISIBLE rather than GONE, yet it still differs from VISIBLE, so the page counts as
        // online again.
        pageOffline.setVisibility(View.INVISIBLE);
        desc.loadUrl(url);
         }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause dropped the receiver; it is recreated only if the page is still offline.
        if (pageOffline.getVisibility() == View.VISIBLE)
            registerNetworkStateReceiver();
    }

    @Override
    protected void onPause() {
        unRegisterNetworkStateReceiver();
        super.onPause();
    }


    @Override
    public void updateConnection(boolean availableConnection) {
        // Reloads only while the offline panel is visible, so connectivity events during normal
        // browsing do not reload the page.
        if (availableConnection && pageOffline.getVisibility() == View.VISIBLE)
            mostrarPaginaCorrecta();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stores the WebView history in the bundle, which onRestoreInstanceState hands back to
        // restoreState.
        desc.saveState(outState);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Failures while restoring the WebView state are caught and only logged.
            desc.restoreState(savedInstanceState);
        } catch (Exception e) {
            Log.e("", "");
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goBack() {
        // The WebView is destroyed before finish. The result is set only if the page was read;
        // otherwise the caller gets the default result.
        destroyWebView();
        if (servicioLeido) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
        }
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onBackPressed() {
         goBack();

    }

    @Override
    protected void onStop() {
        unRegisterNetworkStateReceiver();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == __FILECHOOSER_RESULT_CODE__) {
            if (mUploadMessage != null) {
                // A cancelled pick or a missing intent gives null. The callback must still receive
                // a value, or the page keeps waiting.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == __FILECHOOSER_RESULT_CODE_API_21__) {
            if (mUploadMessageArray != null) {
                // The chosen URI is wrapped in a one-element array; on cancel null is passed, as
                // the API 21 callback expects.
                if (resultCode == RESULT_OK && intent != null) {
                    Uri[] results = {intent.getData()};
                    mUploadMessageArray.onReceiveValue(results);
                } else {
                    mUploadMessageArray.onReceiveValue(null);
                }
                mUploadMessageArray = null;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void destroyWebView() {
        // Detaches the WebView from the layout, destroys it and clears the field, so desc is null
        // after goBack.
        webViewPlaceholder.removeAllViews();
        if (desc!=null) {
            // The WebView is hidden, then destroyed, and the field is cleared, so no later call
            // can reach the destroyed view.
            desc.setVisibility(View.INVISIBLE);
            desc.destroy();
            desc=null;
        }

    }
}
