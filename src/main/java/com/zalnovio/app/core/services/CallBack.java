/*
 * Receives a service call's outcome: the result, or failure details.
 */
package com.zalnovio.app.core.services;

import java.util.List;

public interface CallBack {

    void onResultsSucceeded(Object results);

    void onResultsFail(List<String> results, String errorMessage, Boolean rejected);

    default void cancel() {
    }
}
