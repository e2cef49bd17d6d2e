package com.sytator.cemanager.repository.remote;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one YqService client, built on first use against YqService.PROD_URL with a Gson
 * converter. Callbacks are posted to the main thread (the screens update views in them), named
 * here rather than left to Retrofit's platform detection.
 */
public class RetrofitManager {

    private static YqService _yqService;

    public static synchronized YqService yqService() {
        if (_yqService == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(YqService.PROD_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
            _yqService = retrofit.create(YqService.class);
        }
        return _yqService;
    }
}
