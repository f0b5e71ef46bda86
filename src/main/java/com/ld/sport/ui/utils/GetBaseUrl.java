/*
 * Chooses which server the app's Retrofit calls go to. getUrl fetches line lists from several URLs
 * at once, and the first list that arrives goes to selectFastestLineUrlNew. That method seeds the
 * shared static ResponseLineInterceptor.urlMap with a zero per probe URL, records each line's
 * position in indexMap and probes every line. getFasttestLineUrl then switches to the entry with
 * the smallest nonzero value, or falls back to enableSpareLine. The isFirst flag lets only one
 * selection run per instance. Each outcome goes to the listener as onSuccess or onFail(code), so
 * set the listener before calling getUrl.
 */
package com.ld.sport.ui.utils;

import android.content.Context;

import com.ld.sport.R;
import com.ld.sport.config.Constants;
import com.ld.sport.http.RetrofitServiceManager;
import com.ld.sport.http.SplashLoader;
import com.ld.sport.http.bean.SpareUrlBean;
import com.ld.sport.http.core.ResponseLineInterceptor;
import com.luck.picture.lib.tools.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Picks the API base URL. It fetches line lists, probes each line's /notice/queryHotline and
 * points RetrofitServiceManager at the line with the smallest nonzero value in
 * ResponseLineInterceptor.urlMap. If that fails it tries the two spare hosts. The line lists and
 * spare hosts are settings of RetrofitServiceManager.
 */
public class GetBaseUrl {


    /**
     * Callbacks arrive asynchronously from the subscriptions. Most paths check this for null, so
     * set it before starting.
     */
    private GetBaseUrlListener getBaseUrlListener;

    /**
     * In getUrl(List) both successes and errors raise this. The spare fallback fires only when an
     * error is the last of all responses.
     */
    private int failCount = 0;
    /**
     * Counts finished probes plus lines skipped as invalid. It is compared with lines.size() to
     * detect that every probe has ended.
     */
    private int LineCount = 0;
    /**
     * Shared by getFasttestLineUrl and getVipFasttestLineUrl, so only the first of these calls on
     * an instance does anything. A new selection needs a new GetBaseUrl.
     */
    private boolean isFirst = true;

    //线路id
    private HashMap<String, Integer> indexMap = new HashMap<>();


    /**
     * The targets handed to SwitchBaseUrlUtils.switchBaseUrl. It holds only the
     * RetrofitServiceManager singleton.
     */
    private List<Object> objects = new ArrayList<>();
    private SplashLoader splashLoader = new SplashLoader();
    /**
     * Sent with onFail. It stays "" until a stage sets "10001" (every line-list fetch failed) or
     * "10002" (no line had a nonzero value).
     */
    private String code = "";


    public GetBaseUrl() {
        objects.add(RetrofitServiceManager.getInstance());
    }


    /**
     * Every error after the first retries with the first line-list URL, whatever url was passed.
     * Errors 1 to 3 retry and the fourth moves to the spare hosts.
     */
    @Deprecated
    private void getUrl(String url) {
        splashLoader.getSpareUrl(url).subscribe(baseResponse -> selectFastestLineUrlNew(baseResponse.data.getLines()), throwable -> {
            failCount++;
            if (failCount <= 3) {
                getUrl(RetrofitServiceManager.getInstance().getLineListUrls()[0]);
            } else {
                enableSpareLine();
            }
        });

    }


    /**
     * Starts all fetches at once, and duplicate URLs give concurrent duplicate requests. The first
     * success disposes the rest, so only one line list is ever probed.
     */
    public void getUrl(List<String> urls) {
        failCount = 0;
        List<Disposable> disposables = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            splashLoader.getSpareUrl(urls.get(i))
                    .subscribe(baseResponse -> {
                                ++failCount;
                                // Cancels the fetches still running so their later errors can't
                                // push failCount to urls.size() and start the spare path.
                                for (Disposable disposable : disposables) {
                                    disposable.dispose();
                                }
                                selectFastestLineUrlNew(baseResponse.data.getLines());
                            },
                            throwable -> {
                                ++failCount;
                                // With four URLs that all fail, the fourth error makes failCount
                                // 4, sets "10001" and tries the spare hosts.
                                if (failCount == urls.size()) {
                                    code = "10001";
                                    enableSpareLine();
                                }
                            }, () -> {
                            }, disposable -> {
                                disposables.add(disposable);
                            });
        }
    }


    /**
     * 选择最优线路
     * <p>
     * 测速
     */
    private void selectFastestLineUrlNew(List<SpareUrlBean.SpareUrlLineBean> lines) {
        // With no lines, selection runs on whatever urlMap holds. If nothing there is nonzero, it
        // ends in the spare hosts with "10002".
        if (lines == null || lines.size() == 0) {
            getFasttestLineUrl();
            return;
        }
        List<Disposable> disposables = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            //为了防止收到无效的ip
            if (Constants.errorIps.contains(lines.get(i).getUrl())) {
                // Skipped lines still count, so the all-failed check against lines.size() can be
                // met.
                LineCount++;
                continue;
            }
            String url = lines.get(i).getUrl();
            // Zero marks an untimed line, and selection ignores zeros.
            ResponseLineInterceptor.urlMap.put(url + "/notice/queryHotline", 0L);
            indexMap.put(url + "/notice/queryHotline", i + 1);
            // The first probe to succeed disposes the others and starts selection at once. The
            // choice uses the urlMap values present at that moment.
            splashLoader.testSpareUrl(url + "/notice/queryHotline").subscribe(baseResponse -> {
                LineCount++;
                for (Disposable disposable : disposables) {
                    disposable.dispose();
                }
                getFasttestLineUrl();
            }, throwable -> {
                LineCount++;
                // Every probe failed. Selection runs and, finding no nonzero value, falls back to
                // the spare hosts.
                if (lines.size() == LineCount) {
                    if (lines.size() == LineCount) {
                        getFasttestLineUrl();
                    }
                }
            }, () -> {

            }, disposable -> {
                disposables.add(disposable);
            });

        }
        // Every line was in Constants.errorIps and nothing was subscribed, so no callback would
        // ever start selection.
        if (disposables.size() == 0) {
            getFasttestLineUrl();
        }
    }


    /**
     * Unlike selectFastestLineUrlNew, this waits until every probe has succeeded or failed before
     * selecting. It skips the errorIps filter and indexMap, and it never tries the spare hosts.
     */
    public void selectVipFastestLineUrl(List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            String url = lines.get(i);
            ResponseLineInterceptor.urlMap.put(url + "/notice/queryHotline", 0L);
            splashLoader.testSpareUrl(url + "/notice/queryHotline").subscribe(baseResponse -> {
                LineCount++;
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

    /**
     * 切换线路
     */
    public void getVipFasttestLineUrl() {

        if (isFirst) {
            isFirst = false;
        } else {
            return;
        }

        // The current time is the sentinel. Any nonzero value below it replaces min, so {0, 120,
        // 85} gives 85. If min still equals now, no line was timed.
        long now = System.currentTimeMillis();
        long min = now;
        Collection<Long> values = ResponseLineInterceptor.urlMap.values();
        for (Long time : values) {
            if (time != 0) {
                if (time < min) {
                    min = time;
                }
            }
        }

        // No nonzero value was found. The failure goes straight to the listener, with no
        // spare-host attempt.
        if (min == now) {
            code = "10002";
            getBaseUrlListener.onFail(code);
            return;
        } else {
            Set<String> keys = ResponseLineInterceptor.urlMap.keySet();
            for (String key : keys) {
                if (ResponseLineInterceptor.urlMap.get(key) == min) {
                    // Stripping the probe path turns the key back into the line's base URL.
                    SwitchBaseUrlUtils.switchBaseUrl(objects, key.replaceAll("/notice/queryHotline", ""));
                    // The switch happens even without a listener. The map is cleared and success
                    // reported only when one is set.
                    if (getBaseUrlListener != null) {
                        ResponseLineInterceptor.urlMap.clear();
                        getBaseUrlListener.onSuccess();
                    }
                    break;
                }
            }
        }
    }


    /**
     * 选择最优线路
     * <p>
     * 测速
     */
    private void selectFastestLineUrl(List<SpareUrlBean.SpareUrlLineBean> lines) {
        // Like the VIP variant, it waits for all probes to finish. It does not filter invalid IPs
        // or record line indexes.
        for (int i = 0; i < lines.size(); i++) {
            String url = lines.get(i).getUrl();
            ResponseLineInterceptor.urlMap.put(url + "/notice/queryHotline", 0L);
            splashLoader.testSpareUrl(url + "/notice/queryHotline").subscribe(baseResponse -> {
                LineCount++;
                if (lines.size() == LineCount) {
                    getFasttestLineUrl();
                }
            }, throwable -> {
                LineCount++;
                if (lines.size() == LineCount) {
                    if (lines.size() == LineCount) {
                        getFasttestLineUrl();
                    }
                }
            }, () -> {
            });
        }
    }


    /**
     * 切换线路
     */
    public void getFasttestLineUrl() {

        if (isFirst) {
            isFirst = false;
        } else {
            return;
        }

        long now = System.currentTimeMillis();
        long min = now;
        Collection<Long> values = ResponseLineInterceptor.urlMap.values();
        for (Long time : values) {
            if (time != 0) {
                if (time < min) {
                    min = time;
                }
            }
        }

        // No line was timed, so the spare hosts are tried with code "10002".
        if (min == now) {
            code = "10002";
            enableSpareLine();
        } else {
            Set<String> keys = ResponseLineInterceptor.urlMap.keySet();
            for (String key : keys) {
                if (ResponseLineInterceptor.urlMap.get(key) == min) {
                    // Keys not added by selectFastestLineUrlNew have no index, and for them
                    // lineIndex becomes -1.
                    Integer lineId = indexMap.get(key);
                    if (lineId != null) {
                        Constants.lineIndex = lineId;
                    } else {
                        Constants.lineIndex = -1;
                    }
                    SwitchBaseUrlUtils.switchBaseUrl(objects, key.replaceAll("/notice/queryHotline", ""));
                    if (getBaseUrlListener != null) {
                        ResponseLineInterceptor.urlMap.clear();
                        getBaseUrlListener.onSuccess();
                    }
                    break;
                }
            }
        }
    }


    /**
     * 启用备用线路
     */
    private void enableSpareLine() {
        // Tries spare host one, then two. Success sets lineIndex to 99. If both fail, onFail gets
        // whatever code was set before.
        splashLoader.testSpareUrl(RetrofitServiceManager.getInstance().getSpareUrls()[0] + "/notice/queryHotline").subscribe(baseResponse -> {
            // The spare host is used as the base URL without the probe path.
            SwitchBaseUrlUtils.switchBaseUrl(objects, RetrofitServiceManager.getInstance().getSpareUrls()[0]);
            if (getBaseUrlListener != null) {
                ResponseLineInterceptor.urlMap.clear();
                Constants.lineIndex = 99;
                getBaseUrlListener.onSuccess();
            }
        }, throwable -> {
            splashLoader.testSpareUrl(RetrofitServiceManager.getInstance().getSpareUrls()[1] + "/notice/queryHotline").subscribe(baseResponse -> {
                SwitchBaseUrlUtils.switchBaseUrl(objects, RetrofitServiceManager.getInstance().getSpareUrls()[1]);
                if (getBaseUrlListener != null) {
                    ResponseLineInterceptor.urlMap.clear();
                    Constants.lineIndex = 99;
                    getBaseUrlListener.onSuccess();
                }
            }, throwable1 -> {
                if (getBaseUrlListener != null) {
                    getBaseUrlListener.onFail(code);
                }
            });
        });
    }


    public void setGetBaseUrlListener(GetBaseUrlListener getBaseUrlListener) {
        this.getBaseUrlListener = getBaseUrlListener;
    }

    /**
     * onFail receives the code field, or "" when no stage set one.
     */
    public interface GetBaseUrlListener {
        void onSuccess();

        void onFail(String code);
    }


    /**
     * 非正常返回结果的异常处理
     */
    public static void isRestartException(Throwable throwable, Context context, GetBaseUrlListener listener) {
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException
                || throwable instanceof HttpException || throwable instanceof ConnectException
                || throwable instanceof IOException) {
            //Base_url域名无法解析异常 or 请求超时 or IO请求超时
            if (CheckNetwork.isNetworkConnected(context)) {
                ToastUtils.s(context, context.getString(R.string.line_switching));
                GetBaseUrl baseUrl = new GetBaseUrl();
                baseUrl.setGetBaseUrlListener(listener);
                baseUrl.getUrl(Arrays.asList(
                        RetrofitServiceManager.getInstance().getLineListUrls()[0],
                        RetrofitServiceManager.getInstance().getLineListUrls()[1],
                        RetrofitServiceManager.getInstance().getLineListUrls()[0],
                        RetrofitServiceManager.getInstance().getLineListUrls()[1]
                ));
            }
        }
    }


}
