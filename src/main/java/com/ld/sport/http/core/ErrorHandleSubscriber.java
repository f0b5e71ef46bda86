package com.ld.sport.http.core;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer whose errors go to an RxErrorHandler (refusal toasts, line switching). Subclasses
 * implement onNext and onComplete. With showToast false, refusal messages are not toasted. Given
 * an owner (a screen, or a fragment's view), the answer is dropped once that owner is destroyed.
 */
public abstract class ErrorHandleSubscriber<T> implements Observer<T> {
    private final RxErrorHandler mErrorHandler;
    private final boolean mShowToast;
    private LifecycleOwner mOwner;

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler) {
        this(rxErrorHandler, true);
    }

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler, LifecycleOwner owner) {
        this(rxErrorHandler, true);
        mOwner = owner;
    }

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler, boolean showToast) {
        mErrorHandler = rxErrorHandler;
        mShowToast = showToast;
    }

    /**
     * Drops a finishing screen's request, so its late answer (a login event, say) never reaches a
     * finishing MainActivity.
     */
    @Override
    public void onSubscribe(Disposable d) {
        Context context = mErrorHandler == null ? null : mErrorHandler.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            d.dispose();
        }
        if (mOwner != null) {
            mOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) d.dispose();
            });
        }
    }

    @Override
    public void onError(Throwable t) {
        if (mErrorHandler != null) {
            mErrorHandler.handleError(t, mShowToast);
        }
    }
}
