package com.ld.sport.http.core;

import android.app.Activity;
import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose errors go to an RxErrorHandler (refusal toasts, line switching). Subclasses
 * implement onNext and onComplete. With showToast false, refusal messages are not toasted.
 */
public abstract class ErrorHandleSubscriber<T> implements Observer<T> {
    private final RxErrorHandler mErrorHandler;
    private final boolean mShowToast;

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler) {
        this(rxErrorHandler, true);
    }

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler, boolean showToast) {
        mErrorHandler = rxErrorHandler;
        mShowToast = showToast;
    }

    /**
     * Drops a finishing screen's request: its late answer crashed the home tab (a login event
     * reached a finishing MainActivity).
     */
    @Override
    public void onSubscribe(Disposable d) {
        Context context = mErrorHandler == null ? null : mErrorHandler.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            d.dispose();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (mErrorHandler != null) {
            mErrorHandler.handleError(t, mShowToast);
        }
    }
}
