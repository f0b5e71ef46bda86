package com.ld.sport.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ld.sport.R;

/**
 * Screen with a title bar (back button + title) above the subclass's layout
 * ({@link #getLayoutId()}), which is inflated into the content frame.
 */
public abstract class BaseCustomerServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);
        findViewById(R.id.iv_base_back).setOnClickListener(v -> finish());
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.fl_base_content), true);
    }

    public abstract int getLayoutId();

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_base_title)).setText(title);
    }

    /** True unless the screen currently shows the night theme. */
    public boolean isDay() {
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode != Configuration.UI_MODE_NIGHT_YES;
    }
}
