/*
 * Picks the base URL for web pages and stores it in Constants.webUrl. selectVipFastestLineUrl
 * seeds ResponseLineInterceptor.h5UrlMap with a zero for each candidate's /assets/test.json and
 * probes them all. After the last probe ends, getVipFasttestLineUrl takes the entry with the
 * smallest nonzero value. Like GetBaseUrl, isFirst allows one selection per instance.
 */
package com.ld.sport.ui.utils;

import com.ld.sport.config.Constants;
import com.ld.sport.http.SplashLoader;
import com.ld.sport.http.core.ResponseLineInterceptor;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class GetBaseWebUrl {

    private GetBaseUrlListener getBaseUrlListener;

    private int failCount = 0;
    /**
     * Counts finished probes. Selection starts when it equals the number of lines.
     */
    private int LineCount = 0;
    private boolean isFirst = true;
    private SplashLoader splashLoader = new SplashLoader();


    public void selectVipFastestLineUrl(List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            String url = lines.get(i);
            // Zero marks the line as untimed, and selection skips it.
            ResponseLineInterceptor.h5UrlMap.put(url + "/assets/test.json", 0L);
            splashLoader.testSpareUrl(url + "/assets/test.json").subscribe(baseResponse -> {
                LineCount++;
                // Success and failure both count toward the total, so selection waits for every
                // probe to end.
                if (lines.size() == LineCount) {
                    getVipFasttestLineUrl();
                }
            }, throwable -> {
                LineCount++;
                if (lines.size() == LineCount) {
                    if (lines.size() == LineCount) {
                        getVipFasttestLineUrl();
                    }
                }
            }, () -> {
            });
        }
    }


    public void getVipFasttestLineUrl() {

        // Only the first call on an instance selects. Later calls return at once.
        if (isFirst) {
            isFirst = false;
        } else {
            return;
        }

        long now = System.currentTimeMillis();
        long min = now;
        Collection<Long> values = ResponseLineInterceptor.h5UrlMap.values();
        for (Long time : values) {
            if (time != 0) {
                if (time < min) {
                    min = time;
                }
            }
        }

        // No nonzero value was found, so the listener gets an empty code.
        if (min == now) {
            getBaseUrlListener.onFail("");
            return;
        } else {
            Set<String> keys = ResponseLineInterceptor.h5UrlMap.keySet();
            for (String key : keys) {
                if (ResponseLineInterceptor.h5UrlMap.get(key) == min) {
                    String url = key.replaceAll("/assets/test.json", "");

                    // A line given as "host/" gives the key "host//assets/test.json". Stripping
                    // leaves "host/", and this step trims it to "host".
                    if (url.charAt(url.length() - 1) == '/') {
                        url = url.substring(0, url.length() - 1);
                    }
                    Constants.webUrl = url;
                    if (getBaseUrlListener != null) {
                        ResponseLineInterceptor.h5UrlMap.clear();
                        getBaseUrlListener.onSuccess();
                    }
                    break;
                }
            }
        }
    }


    public void setGetBaseUrlListener(GetBaseUrlListener getBaseUrlListener) {
        this.getBaseUrlListener = getBaseUrlListener;
    }

    public interface GetBaseUrlListener {
        void onSuccess();

        void onFail(String code);
    }
}
