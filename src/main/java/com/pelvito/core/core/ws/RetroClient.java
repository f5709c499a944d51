package com.pelvito.core.core.ws;

import android.content.Context;

import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPreference;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Cliente Retrofit para consumir webservices
 * **************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
 */
public class RetroClient {
    /**
     * Created on the first getInstance call. The context and server URL seen then stay fixed for
     * the life of the process.
     */
    private static RetroClient instance;
    private RestService restService;

    /**
     * Obtiene la instancia del cliente Retrofit
     *
     * @param context
     * @return Devuelve la instancia
     */
    public static RetroClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetroClient(context);
        }
        return instance;
    }

    /**
     * Constructor de la clase Retrofit con interceptor de headers, converter y endpoint
     */
    private RetroClient(final Context appContext) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setConverter(new JsonConverter())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The token is read from preferences on every request, so a token saved
                        // after startup is sent without rebuilding the client.
                        request.addHeader("Autorization", HelpersPreference.getInstance().retrieveTokenAutentificacion(appContext));
                    }
                })
                .setEndpoint(Helpers.getInstance().getUrlServer());
        restService = builder.build().create(RestService.class);
    }

    /**
     * Retorna la clase {@link RestService} con las peticiones ya configuradas
     */
    public RestService getRestService() {
        return restService;
    }
}
