package com.ld.sport.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity whose layout ({@link #getLayoutId()}) carries the coin picker title bar. It registers
 * itself with EventBus for its subscriber methods; the subclass unregisters in onDestroy.
 */
public abstract class BaseCoinDrawerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        EventBus.getDefault().register(this);
    }

    public abstract int getLayoutId();
}
