package com.pelvito.core.modules.urlmenu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPreference;
import com.pelvito.core.core.receivers.NetworkStateReceiver;
import com.pelvito.core.interfaces.UpdateConnectionInterface;

/**
 * Shows the menu page in a WebView and swaps to an offline layout when there is no connection. It
 * listens for connectivity only while that offline layout is visible.
 */
public class UrlMenuFragment extends Fragment implements UpdateConnectionInterface {

    public static final String TAG = "UrlMenu";


    /**
     * Layout que se muestra si no hay internet.
     */
    private LinearLayout pageOffline;

    /**
     * Layout con el loading de la web.
     */
    private LinearLayout linearProgressBar;

    /**
     * ProgressBar con el progreso de carga de la web.
     */
    protected ProgressBar mProgress1;

    /**
     * ProgressBar con el loading de la web.
     */
    protected ProgressBar mProgress2;

    /**
     * Referencia del WebView que se encarga de cargar la web.
     */
    private WebView desc;

    /**
     * Referencia al escuchador de cambios de conexion.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * URL actual que se está mostrando.
     */
    private String url;

    /**
     * Este fragment puede cargar, a traves de un webview, subida de ficheros.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Only one of the two upload callbacks is used per chooser, depending on which WebChromeClient
     * entry point the WebView called.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Request codes tell onActivityResult which pending callback to complete: 2 for the Uri[]
     * callback and 1 for the single-Uri one.
     */
    private static final int __FILECHOOSER_RESULT_CODE_API_21__ = 2;
    private static final int __FILECHOOSER_RESULT_CODE__ = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_urlmenu_fragment, container, false);
    }

    /**
     * Referencia a objetos del layout.
     *
     * @param view
     */
    private void getReferencesLayout(View view) {
        this.linearProgressBar = view.findViewById(R.id.linearProgressBar);
        this.mProgress1 = view.findViewById(R.id.progressBar1);
        this.mProgress2 = view.findViewById(R.id.progressBar2);

        // The WebView and offline layout are looked up in the activity's view hierarchy, not in
        // the inflated fragment view, so these ids must be reachable from the activity.
        this.desc = getActivity().findViewById(R.id.module_urlmenu_detail_desc);
        this.pageOffline = getActivity().findViewById(R.id.pageOffline);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getReferencesLayout(view);

        // Obtenemos las opciones del WebView.
        final WebSettings webSettings = this.desc.getSettings();

        // Permitimos que en el WebView se puedan ejecutar scripts.
        webSettings.setJavaScriptEnabled(true);

        // DOM
        webSettings.setDomStorageEnabled(true);

        // Deshabilitamos el uso de la cache.
        webSettings.setAppCacheEnabled(false);

        // Activamos los imagenes automaticas.
        webSettings.setLoadsImagesAutomatically(true);

        // Usamos la cache si existe, si no la red.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Deshabilitar el zoom.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        // Permitir acceso a ficheros.
        webSettings.setAllowFileAccess(true);
        // Local files may be loaded, but scripts on file URLs get no access to other files or
        // origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Barra de scroll superpuesta dentro del contenido.
        this.desc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Llamadas que necesita el webview para poder actualizar la progress bar y que aparezca el seleccionador de fichero.
        this.desc.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                mProgress1.setProgress(progress);
                mProgress2.setProgress(progress);
            }

            // This is not an override. Older WebViews find it by name and parameters, so its
            // signature must stay as it is. The acceptType value is ignored and any file type is
            // offered.
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), __FILECHOOSER_RESULT_CODE__);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadMessageArray = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), __FILECHOOSER_RESULT_CODE_API_21__);
                // Returning true means this fragment now owns filePathCallback and must complete
                // it once, in onActivityResult.
                return true;
            }
        });

        final String urlFixed = MainActivity.urlToShow;
        // When urlToShow is empty, no WebViewClient is installed and nothing is loaded.
        if (!"".equals(urlFixed)) {
            // Añadir clase que gestione el progress bar.
            this.desc.setWebViewClient(new WebViewClient() {

                /**
                 * Este metodo es independiente de version de android, es el que comprueba si la url es pdf o no. En caso de que lo sea
                 * lanza la act de detalle con la url pdf o la carga en el webview.
                 * @param url Url a comprobar.
                 * @return boolean True si es pdf, False si es una web.
                 */
                private boolean shouldOverrideUrlLoading(String url) {
                    if (Helpers.getInstance().isPDFUrl(url)) {
                        String urlPDF = Helpers.getInstance().getPDFUrl(url);
                        // UNKNOWN_TYPE means the navigation did not come from a tap on the page,
                        // such as a redirect or script. In that case the PDF URL is loaded in
                        // place instead of opening the detail screen.
                        if (desc.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                            Intent servicesDetailIntent = new Intent(getActivity(), ServicesDetailActivity.class);
                            servicesDetailIntent.putExtra(ServicesDetailActivity.__URL_SERVICE_EXTRA_PARA__, urlPDF);
                            servicesDetailIntent.putExtra(ServicesDetailActivity.__PARSE_URL_SERVICE_EXTRA_PARA__, false);
                            startActivity(servicesDetailIntent);
                            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                        }
                        else {
                            desc.loadUrl(urlPDF);
                        }
                        // Returning true cancels the WebView's own navigation for every PDF URL.
                        return true;
                    }
                    // Remembered so that mostrarPaginaCorrecta reloads the last page reached after
                    // reconnecting.
                    UrlMenuFragment.this.url = url;
                    return false;
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both overloads route to the same check, so behaviour does not depend on the
                    // Android version.
                    return shouldOverrideUrlLoading(url);
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoading(request.getUrl().toString());
                }

                /**
                 * Si la web actual contiene frames y la peticion es de un pdf, lanza la act de detalle con la url pdf.
                 */
                @SuppressWarnings("deprecation")
                @Override
                public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                    // The WebView calls this method off the UI thread. Reading view.getUrl() and
                    // starting an activity are posted to the view's thread instead.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is opened once the fragment has left its activity.
                            if (view.getUrl() != null && getActivity() != null) {
                                if (view.getUrl().toLowerCase().contains("frames")) {
                                    if (Helpers.getInstance().isPDFUrl(url)) {
                                        Intent servicesDetailIntent = new Intent(getActivity(), ServicesDetailActivity.class);
                                        servicesDetailIntent.putExtra(ServicesDetailActivity.__URL_SERVICE_EXTRA_PARA__, Helpers.getInstance().getPDFUrl(url));
                                        servicesDetailIntent.putExtra(ServicesDetailActivity.__PARSE_URL_SERVICE_EXTRA_PARA__, false);
                                        startActivity(servicesDetailIntent);
                                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                    }
                                }
                            }
                        }
                    });
                    // The request is never replaced, so the frame still loads normally even when
                    // the detail screen is opened.
                    return super.shouldInterceptRequest(view, url);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // This overload reduces to the string version, so the frames/PDF check runs
                    // once per request.
                    return shouldInterceptRequest(view, request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Activamos el progress bar.
                    linearProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Mostramos el contenedor de error.
                    // Before any page is committed the WebView has no URL, and the failing page is
                    // the one asked for.
                    if (view.getUrl() == null || view.getUrl().equals(failingUrl)){
                        mostrarPaginaError();
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Mostramos el contenedor de error.
                    if (view.getUrl() == null || view.getUrl().equals(request.getUrl().toString())) {
                        mostrarPaginaError();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Desactivamos el progress bar.
                    linearProgressBar.setVisibility(View.GONE);
                    // Resetear notificaciones leidas si venimos de una.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).resetearNotificaciones();
                    }
                }

            });

            // Cargamos la URL dinamica del contenido menú.
            this.url = MainActivity.urlToShow + (!MainActivity.urlToShow.endsWith("/") ? "/" : "") + "ia:" + HelpersPreference.getInstance().retrieveInstallationId(getActivity().getApplicationContext()) + "/lng:" + HelpersPreference.getInstance().retrieveInstallationLanguage(getActivity().getApplicationContext());

            // When offline, the URL is not loaded yet. It is loaded later by updateConnection once
            // the receiver reports a connection.
            if (Helpers.getInstance().isConnectedToInternet(getActivity())) {
                this.mostrarPaginaCorrecta();
            }
            else {
                this.mostrarPaginaError();
            }
        }
    }

    /**
     * Registramos el Intent para que enviar un evento si no hay cobertura de red.
     */
    private void registerNetworkStateReceiver() {
        // The null check keeps repeated errors from creating and registering a second receiver.
        if (this.networkStateReceiver == null) {
            this.networkStateReceiver = new NetworkStateReceiver(getActivity(), this, true);
        }
    }

    /**
     * Desregistramos el Intent.
     */
    private void unRegisterNetworkStateReceiver() {
        try {
            if (this.networkStateReceiver != null) {
                // The reference is cleared only after unregistering succeeds. If it throws, the
                // exception is logged and the reference is kept.
                this.networkStateReceiver.unRegisterNetworkStateReceiver();
                this.networkStateReceiver = null;
            }
        } catch (Exception e){
            Log.e("UrlMenu", "");
        }
    }

    /**
     * Metodo que oculta el progress bar y muestra la pagina offline. Registramos el intent.
     */
    private void mostrarPaginaError() {
        this.pageOffline.setVisibility(View.VISIBLE);
        this.linearProgressBar.setVisibility(View.GONE);
        this.registerNetworkStateReceiver();
    }

    /**
     * Metodo que oculta la pagina offline y cargamos la url y desregistramos el intent.
     */
    private void mostrarPaginaCorrecta() {
        this.pageOffline.setVisibility(View.INVISIBLE);
        // this.url must already be built before this call, which onViewCreated guarantees on first
        // display.
        this.desc.loadUrl(this.url);
        // Once the page is loading, connectivity changes no longer matter.
        this.unRegisterNetworkStateReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop drops the receiver, so it is registered again here when the fragment returns with
        // the offline layout still showing.
        if (this.pageOffline.getVisibility() == View.VISIBLE) {
            // Si se muestra la pagina offline, escuchamos los cambios de conexion.
            this.registerNetworkStateReceiver();
        }
    }

    @Override
    public void onStop() {
        // Remove BroadcastReceiver
        this.unRegisterNetworkStateReceiver();
        super.onStop();
    }

    @Override
    public void updateConnection(boolean isInternetDetected) {
        if (isInternetDetected) {
            // Only the first connectivity event while offline triggers a reload. Later events
            // while the page is shown are ignored.
            if (this.pageOffline.getVisibility() == View.VISIBLE) {
                // Mostramos el contenedor del webview.
                this.mostrarPaginaCorrecta();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On every path the pending callback is completed and then cleared. A WebView left with an
        // uncompleted callback will not open another chooser.
        if (resultCode == MainActivity.RESULT_OK) {
            if (requestCode == __FILECHOOSER_RESULT_CODE__) {
                if (null != mUploadMessage) {
                    // A missing result intent is passed on as null.
                    mUploadMessage.onReceiveValue(intent == null ? null : intent.getData());
                    mUploadMessage = null;
                }
            } else if (requestCode == __FILECHOOSER_RESULT_CODE_API_21__) {
                if (null != mUploadMessageArray) {
                    if (intent != null) {
                        // Only the single URI in getData() is delivered, since the chooser intent
                        // does not ask for multiple selection.
                        mUploadMessageArray.onReceiveValue(new Uri[]{intent.getData()});
                    } else {
                        mUploadMessageArray.onReceiveValue(null);
                    }
                    mUploadMessageArray = null;
                }
            }
        } else {
            // A cancelled or failed pick still answers with null, so the page's file input can be
            // used again.
            if (requestCode == __FILECHOOSER_RESULT_CODE__) {
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            } else if (requestCode == __FILECHOOSER_RESULT_CODE_API_21__) {
                if (null != mUploadMessageArray) {
                    mUploadMessageArray.onReceiveValue(null);
                    mUploadMessageArray = null;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
