/*
 * Shows a full-screen splash image whose URL comes from the intent extra named by normalTagKey,
 * loaded into iv_splash with Glide. Tapping skip just closes the screen, while tapping the image
 * closes it and opens the ranking page in the float-ball web dialog. The skip label is stored in
 * FullScreenTimingUtil's static field before send(this) is called with this activity.
 */
package com.beldano.sdk.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.base.BaseActivity;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.FullScreenTimingUtil;
import com.beldano.sdk.util.ResourceUtil;

public class FullScreenActivity extends BaseActivity {
    public static String normalTagKey ="normal_tag";

    @Override
    public String getLayoutName() {
        return "aw_dialog_splash";
    }

    @Override
   public   void initData(){
        String imageUrl = getIntent().getStringExtra(normalTagKey);
        ImageView iv_splash =  findViewById( ResourceUtil.getId(this, "iv_splash"));
        Glide  .with(this).load(imageUrl).into(iv_splash);
        TextView   tv_skip = findViewById(ResourceUtil.getId(this, "tv_skip"));
        tv_skip.setOnClickListener(this::onSkipClicked);
        iv_splash.setOnClickListener(this::onImageClicked);
        FullScreenTimingUtil.tvSkip = tv_skip;
        FullScreenTimingUtil.send(this);
    }

    private void onImageClicked(View v) {
        finish();
        FloatBallHelper.get().showWebDialog(FloatBallHelper.RANKING_URL);
    }

    private void onSkipClicked(View v) {
        finish();
    }

}
