/*
 * Builds one shared ConfigApi on first use and returns that same instance afterwards. The OkHttp
 * client applies one timeout value to connect, read and write, and keeps cookies in a
 * PersistentCookieJar. Retrofit wraps this client with the base URL from resources, the custom
 * Gson converter and an RxJava 2 call adapter, so interface methods can return Rx types.
 */
package com.fenberia.coffice.net;

import android.content.Context;

import com.fenberia.coffice.R;
import com.fenberia.coffice.ZhongLiangApplication;
import com.fenberia.coffice.config.Config;
import com.fenberia.coffice.net.api.ConfigApi;
import com.fenberia.coffice.net.converter.GsonConverterFactoryCustom;
import com.fenberia.coffice.net.cookie.PersistentCookieJar;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 接口提供者：地址取自 R.string.api_base_url
 */
public class ApiProvider {

    private static ConfigApi configApi;

    /**
     * Synchronized so that concurrent first calls build only one client; every later call returns
     * the cached instance.
     */
    public static synchronized ConfigApi getConfigApi() {
        if (configApi == null) {
            // The application context is used so that neither the client nor its cookie jar holds
            // on to a screen.
            Context context = ZhongLiangApplication.getAppContext();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(Config.TIME_OUT_SECOND, TimeUnit.SECONDS)
                    .readTimeout(Config.TIME_OUT_SECOND, TimeUnit.SECONDS)
                    .writeTimeout(Config.TIME_OUT_SECOND, TimeUnit.SECONDS)
                    .cookieJar(new PersistentCookieJar(context))
                    .build();
            // Retrofit rejects a base URL that does not end with a slash, so the api_base_url
            // resource must end with one.
            configApi = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactoryCustom.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ConfigApi.class);
        }
        return configApi;
    }
}
