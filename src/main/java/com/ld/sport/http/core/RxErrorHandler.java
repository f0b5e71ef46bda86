package com.ld.sport.http.core;

import android.content.Context;
import android.widget.Toast;

import com.ld.sport.R;
import com.ld.sport.ui.language.LanguageManager;
import com.ld.sport.ui.utils.CheckNetwork;
import com.ld.sport.ui.utils.GetBaseUrl;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.IOException;

/**
 * Handles request errors: a refusal (ApiException) shows its message as a toast; a network
 * failure (IOException family, HTTP error status) starts the line switch of GetBaseUrl, at most
 * one at a time; anything else shows a generic toast.
 */
public class RxErrorHandler {
    private static boolean switching;
    private final Context context;

    private RxErrorHandler(Context context) {
        this.context = context;
    }

    public static RxErrorHandler newInstance(Context context) {
        return new RxErrorHandler(context);
    }

    /** The given context, else the application context LanguageManager holds (may be null). */
    public Context getContext() {
        return context != null ? context : LanguageManager.mContext;
    }

    public void handleError(Throwable t, boolean showToast) {
        Context ctx = getContext();
        if (ctx == null) return;
        if (t instanceof ApiException) {
            String message = t.getMessage();
            if (showToast && message != null && !message.isEmpty()) ToastUtils.s(ctx, message);
        } else if (t instanceof IOException || t instanceof retrofit2.HttpException) {
            // GetBaseUrl knows the RxJava 1 adapter's HttpException, a subclass of retrofit2's.
            if (t instanceof retrofit2.HttpException && !(t instanceof retrofit2.adapter.rxjava.HttpException)) {
                t = new retrofit2.adapter.rxjava.HttpException(((retrofit2.HttpException) t).response());
            }
            startLineSwitch(t, ctx);
        } else if (showToast) {
            ToastUtils.s(ctx, ctx.getString(R.string.http_request_failed));
        }
    }

    private static synchronized void startLineSwitch(Throwable t, Context ctx) {
        if (switching) return;
        switching = true;
        // GetBaseUrl re-points RetrofitServiceManager itself; the listener only ends the switch.
        GetBaseUrl.isRestartException(t, ctx, new GetBaseUrl.GetBaseUrlListener() {
            @Override
            public void onSuccess() {
                endLineSwitch();
            }

            @Override
            public void onFail(String code) {
                endLineSwitch();
                // Not through ToastUtils: it drops a toast within 1.5 s of "Switching line…".
                Toast.makeText(ctx, ctx.getString(R.string.http_line_failed, code), Toast.LENGTH_SHORT).show();
            }
        });
        // Without a network GetBaseUrl starts nothing, so no listener call will end the switch.
        if (!CheckNetwork.isNetworkConnected(ctx)) endLineSwitch();
    }

    private static synchronized void endLineSwitch() {
        switching = false;
    }
}
