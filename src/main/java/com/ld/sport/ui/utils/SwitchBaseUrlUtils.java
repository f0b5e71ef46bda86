package com.ld.sport.ui.utils;

import com.ld.sport.http.RetrofitServiceManager;

import java.util.List;

/** Points every API client in the list (RetrofitServiceManager instances) at a new base URL. */
public class SwitchBaseUrlUtils {
    public static void switchBaseUrl(List<Object> targets, String baseUrl) {
        for (Object target : targets) {
            if (target instanceof RetrofitServiceManager) {
                ((RetrofitServiceManager) target).setBaseUrl(baseUrl);
            }
        }
    }
}
