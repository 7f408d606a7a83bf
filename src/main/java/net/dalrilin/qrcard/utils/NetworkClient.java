package net.dalrilin.qrcard.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the API once and hands the same instance to every screen. The
 * base URL is Config.URL_MAIN_WEB unless the system property "qrcard.api.url" names another
 * server, such as a stand-in on this machine.
 */
public class NetworkClient {

    private static Retrofit retrofit;

    public static Retrofit getRetrofitGson() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("qrcard.api.url", Config.URL_MAIN_WEB))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
