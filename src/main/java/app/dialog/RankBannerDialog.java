/*
 * Shows ranking banners from the static rankingList one at a time, starting at currentIndex.
 * Closing a banner moves on to the next index. Each step uses a new instance through showBannerAt,
 * so the position is kept in static state, not in the instance. A banner is skipped entirely while
 * an indulge hint or a real-name auth dialog is pending or showing, when the activity is gone,
 * with no login token, when the index is past the list, or when it has no image. Each display
 * records a show event. Clicking a banner that has a jump URL records a click event and opens that
 * URL in a web dialog. Every dismissal triggers the bind-phone prompt check.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 排行榜弹窗
 */

public class RankBannerDialog {
    public BaseDialog dialog;

    /** 当前显示的排行榜下标 */
    public static volatile int currentIndex;

    public static List<RankingBean.DataBean> rankingList;

    public static volatile boolean suppressed;

    public static void showBannerAt(int index) {
        new RankBannerDialog().showBanner(index);
    }

    public void showBanner(int index) {
        // A negative index keeps the stored position, so showBanner(-1) shows the current banner
        // again.
        if (index >= 0) currentIndex = index;
        if (currentIndex < 0) {
            return;
        }
        dismissDialog();
        // Any of these dialogs takes priority. The banner is dropped, not queued, and the index
        // stays where it was set.
        if (IndulgeHintDialog.hintShowing || RealNameAuthHelper.pendingAuthDialog || RealNameAuthHelper.isAuthShowing) {
            return;
        }
        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        if (Kits.Empty.check(MMKVUtils.getToken())) return;
        if (Kits.Empty.check(rankingList)) return;
        // This ends the sequence. With 3 entries, closing index 2 calls showBannerAt(3), which
        // stops here.
        if (rankingList.size() <= currentIndex) return;
        RankingBean.DataBean rankingBean = rankingList.get(currentIndex);
        if (rankingBean == null) return;
        if (Kits.Empty.check(rankingBean.img_normal)) return;
        // Marks the entry as shown in the shared list.
        rankingBean.isShow = true;
        rankingList.set(currentIndex, rankingBean);

        // 横屏用更宽的排行榜图片显示
        int width = 280;
        // Width is 280dp in portrait and 400dp in landscape.
        if (Constants.IS_LANDSCAPE) width = 400;

        String banner_id = rankingBean.banner_id;
        // 展示事件,点击时复用该对象
        final EventData.EventsBean ev = new EventData.EventsBean();
        ev.event = "app_show_banner_rank";
        if (!Kits.Empty.check(banner_id)) {
            ev.properties.put("banner_id", banner_id);
        }
        MMKVUtils.saveEventData(ev);
        dialog = new BaseDialog.Builder(activity, "aw_dialog_rank", RankBannerDialog.class.getName())
                .widthDp(width)//宽度
                .addViewOnclick(ResourceUtil.getId(activity, "iv_rank"), v -> onBannerClick(rankingBean, ev, v))
                .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), this:: onCloseClick)
                .build();
        dialog.show();
        // The back key is consumed; the banner closes through its close view or a click with a
        // jump URL.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    //屏蔽返回键
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                    return false;
                }
        );

        // Fires on any dismissal, including the close button, a banner click, and the dismissal
        // done before a re-show.
        dialog.setOnDismissListener(dialogInterface -> {
            //在dialog关闭时要进行的操作
            BindPhoneDialog.checkBindPrompt();
        });
        ImageView rankIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
        Glide.with(activity).load(rankingBean.img_normal).into(rankIcon);
    }

    private void onBannerClick(RankingBean.DataBean rankingBean, EventData.EventsBean ev, View v) {
        // 复用展示事件对象,覆盖事件名
        if (!Kits.Empty.check(rankingBean.jump_url)) {
            ev.event = "app_banner_rank";
            MMKVUtils.saveEventData(ev);
            dismissDialog();
            FloatBallHelper.get().showWebDialog(rankingBean.jump_url);
        }

    }


    private void onCloseClick(View v) {
        dismissDialog();
        // 关闭后显示下一个
        RankBannerDialog.showBannerAt(currentIndex + 1);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
