package com.zalnovio.app.core.services;

import android.os.Handler;

import org.json.JSONObject;

import java.util.Map;

public interface IServices {

    enum ExecType {
        FORCE_NETWORK
    }

    /**
     * Posts jsonParams' and params' fields (a File is uploaded) to the URL that the settings map to serviceName,
     * and hands the answer's JSONObject to the callback on resultHandler (the main thread when null).
     */
    void executeService(String serviceName, JSONObject jsonParams, CallBack callback, Map<String, ?> params,
                        ExecType execType, Handler resultHandler);
}
