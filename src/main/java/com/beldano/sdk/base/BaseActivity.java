package com.beldano.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.beldano.sdk.util.ResourceUtil;

/**
 * SDK Activity 基类: sets the layout named by getLayoutName() (none when null), then calls
 * initData().
 */
public class BaseActivity extends Activity {

    /** Layout resource name, or null for no layout. */
    public String getLayoutName() {
        return null;
    }

    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String layoutName = getLayoutName();
        if (layoutName != null) {
            setContentView(ResourceUtil.getLayoutId(this, layoutName));
        }
        initData();
    }
}
