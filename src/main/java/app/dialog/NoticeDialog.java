/*
 * Once the data has loaded and the player is on the main game screen, either opens the mini-game
 * web page or requests notices, which are then shown one at a time as dialogs. enterGame and
 * onDataLoaded each call tryShow, which acts only after both have run. showNoticeAt walks the
 * static notices list through the shared cursor noticeIndex and builds a fresh instance for each
 * notice. The instance shows either a picture dialog or a text dialog. Its buttons, day-based
 * skipping and stored check times move the cursor on.
 */
package app.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.SdkApiClient;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Date;
import java.util.List;

public class NoticeDialog {
    /**
     * Shared cursor into notices. Each skip, close or exit moves it forward, whichever instance
     * handles it.
     */
    public static int noticeIndex = 0;
    public static List<NoticeBean.DataBean> notices;
    public static NoticeBean.DataBean current;
    /**
     * isImageNotice is set by showNoticeAt before any instance is built. isCommonNotice is set in
     * showNotice, and only when the type is non-empty.
     */
    public static volatile boolean isImageNotice, isCommonNotice;
    public static String picUrl;
    public static volatile boolean blocked = false;

    /**
     * 进入游戏主界面后调用，之后才检查数据
     */
    public static void enterGame(String roleId, String gameServerId) {
        NoticeDialog.roleId = roleId;
        NoticeDialog.serverId = gameServerId;
        Constants.IS_ENTER_GAME_MAIN = true;
        tryShow();
    }

    public static void onDataLoaded() {
        dataLoaded = true;
        tryShow();
    }

    public static volatile boolean loading = false;
    /**
     * The second gate in tryShow, next to Constants.IS_ENTER_GAME_MAIN.
     */
    public static volatile boolean dataLoaded = false;

    /**
     * 数据已加载且已进入游戏主界面时，决定显示小游戏或继续处理公告
     */
    public static void tryShow() {
        // Whichever of enterGame and onDataLoaded runs second passes both checks and does the
        // work.
        if (!dataLoaded) return;
        if (!Constants.IS_ENTER_GAME_MAIN) return;
        if (blocked) {
            SdkApiClient.fetchRanking();
            return;
        }
        // When the mini-game opens, notices are not requested on this pass.
        if (isMiniGameAvailable() && MMKVUtils.isAutoShowMiniGame(true)) {
            GameWebDialog.show(FloatBallHelper.getUrl("minigame", false), serverId, roleId, true);
            return;
        }
        SdkApiClient.fetchNotice();
    }

    /**
     * Empty until enterGame runs. isMiniGameAvailable needs a non-empty serverId, so the mini-game
     * can only be offered after enterGame.
     */
    public static String roleId = "", serverId = "";

    public static boolean isMiniGameAvailable() {
        String url = FloatBallHelper.getUrl("minigame", false);
        return GameWebDialog.active && !Kits.Empty.check(url) && !Kits.Empty.check(serverId);
    }

    public final Activity activity;
    public BaseDialog dialog;
    public ImageView selectIcon;
    public boolean showEveryTime;

    public static void showNoticeAt(int index) {
        if (index < 0) return;
        if (Kits.Empty.check(notices)) return;
        // The chain ends when the index runs past the list: with 3 notices, index 3 returns here.
        if (notices.size() <= index) return;
        current = notices.get(index);
        if (current == null) return;
        String type = current.type;
        // Types other than IMAGE, ACT, COMMON and CLOSESERVER stop the chain without moving
        // noticeIndex.
        isImageNotice = type.equals("IMAGE") || type.equals("ACT");
        if (!isImageNotice && !type.equals("COMMON") && !type.equals("CLOSESERVER"))
            return;
        picUrl = current.pic;
        if (isImageNotice && Kits.Empty.check(picUrl)) {
            // Skipping uses ++noticeIndex, not index, so callers should pass noticeIndex to keep
            // the two in step.
            showNoticeAt(++noticeIndex);
            return;
        }
        // While another prompt is showing, this returns without moving noticeIndex, so a later
        // call with noticeIndex retries this notice.
        if (IndulgeHintDialog.hintShowing) return;
        if (RealNameAuthHelper.isAuthShowing || RealNameAuthHelper.pendingAuthDialog)
            return;
        // Marked as shown before showNotice runs, even if showNotice then skips the notice.
        current.isShow = true;
        new NoticeDialog().showNotice();
    }

    public NoticeDialog() {
        // The dialog is bound to whatever activity the SDK holds when the instance is built.
        this.activity = AwSDK.mActivity;
    }

    public final void showNotice() {
        // On a fresh instance dialog is still null, so this does nothing.
        dismiss();
        if (ContextUtil.isDestroy(activity)) return;
        final String type = current.type;
        final String link = Kits.Empty.check(current.jump_menu) ? current.jump_link : current.jump_menu;
        if (!Kits.Empty.check(type)) isCommonNotice = type.equals("COMMON");
        final String freq = current.freq;
        if (!Kits.Empty.check(freq)) showEveryTime = isCommonNotice && freq.equals("EVERY_TIME");
        // COMMON reads the text time and IMAGE reads the image time. ACT and CLOSESERVER get 0, so
        // the today check never skips them.
        final long lastCheckedTime = isCommonNotice ? MMKVUtils.getTextLastCheckedTime() : (type.equals("IMAGE") ? MMKVUtils.getImageLastCheckedTime() : 0);
        if (lastCheckedTime > 0) {
            Date date = new Date(lastCheckedTime);
            // A notice of the same kind already checked today is skipped, and the next one is
            // tried.
            if (Kits.isToday(date)) {
                showNoticeAt(++noticeIndex);
                return;
            }
        }

        // Recorded before the link check below, so an image notice skipped for having no link
        // still logs this event.
        MMKVUtils.saveEventData("app_show_banner_notice");
        if (isImageNotice) {
            // An image notice with nothing to open, by menu or by link, is skipped like one with
            // no picture.
            if (Kits.Empty.check(link)) {
                showNoticeAt(++noticeIndex);
                return;
            }
            // Landscape gives 400dp and portrait gives 280dp.
            int width = Constants.IS_LANDSCAPE ? 400 : 280;
            dialog = new BaseDialog.Builder(activity, "aw_dialog_rank", NoticeDialog.class.getName())
                    .widthDp(width)
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_rank"), v -> openWebPage(link, v))
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_close"), v -> onNextClick(v))
                    .build();
            // Image notices store their check time when shown. Text notices store theirs only in
            // onExitClick.
            if ("ONCE_PER_DAY".equals(freq)) {
                MMKVUtils.setImageLastCheckedTime(System.currentTimeMillis());
            }
        } else {
            dialog = new BaseDialog.Builder(activity, "aw_dialog_notice", NoticeDialog.class.getName())
                    .widthDp(320)
                    .addViewOnclick(ResourceUtil.getId(activity, "tv_exit"), v -> onExitClick(freq, type, link, v))
                    .addViewOnclick(ResourceUtil.getId(activity, "iv_select"), v -> toggleSelect(v))
                    .build();
        }
        dialog.show();
        // Returning true for Back consumes it, so only the dialog's own buttons can close it.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Each dismissal requests the ranking, including the dismiss() calls made by the click
        // handlers.
        dialog.setOnDismissListener(dialog -> SdkApiClient.fetchRanking());

        if (isImageNotice) {
            ImageView img = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
            Glide.with(activity).load(picUrl).into(img);
        } else {
            final TextView tvTitle = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
            final EditText tvContent = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            final TextView tvButton = dialog.findViewById(ResourceUtil.getId(activity, "tv_exit"));
            final LinearLayout layoutNotShow = dialog.findViewById(ResourceUtil.getId(activity, "layout_not_show"));
            // The "don't show" row appears only for COMMON notices whose freq is EVERY_TIME.
            layoutNotShow.setVisibility(showEveryTime ? View.VISIBLE : View.GONE);
            selectIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
            tvTitle.setText(current.title);
            // The CLOSESERVER check runs after the COMMON one, so its title wins when the title is
            // empty.
            if (Kits.Empty.check(current.title)) {
                if (isCommonNotice) tvTitle.setText(ResourceUtil.getString("aw_notice"));
                if (!Kits.Empty.check(type) && type.equals("CLOSESERVER")) {
                    tvTitle.setText(ResourceUtil.getString("aw_close_server_notice"));
                }
            }
            // Content is read as HTML, not plain text.
            tvContent.setText(Html.fromHtml(current.content));
            tvButton.setText(current.button_text);
            if (Kits.Empty.check(current.button_text)) {
                if (isCommonNotice) tvButton.setText(ResourceUtil.getString("aw_know"));
                if (!Kits.Empty.check(type) && type.equals("CLOSESERVER")) {
                    tvButton.setText(ResourceUtil.getString("aw_exit_game"));
                }
            }
        }
    }

    public final void dismiss() {
        if (this.dialog != null) this.dialog.dismiss();
    }

    private void toggleSelect(View v) {
        selectIcon.setSelected(!selectIcon.isSelected());
    }

    private void openWebPage(String url, View v) {
        if (!Kits.Empty.check(url)) {
            MMKVUtils.saveEventData("app_banner_notice");
            dismiss();
            FloatBallHelper.get().showWebDialog(url);
            // Advances the cursor but shows no next notice. The chain resumes only when
            // showNoticeAt is called again.
            noticeIndex++;
        }
    }

    private void onNextClick(View v) {
        dismiss();
        showNoticeAt(++noticeIndex);
    }

    private void onExitClick(String freq, String type, String link, View v) {
        dismiss();
        // getTextLastCheckedTime takes no notice, so saving here makes the today check in
        // showNotice skip every COMMON notice for the rest of the day.
        if ("ONCE_PER_DAY".equals(freq) || (showEveryTime && selectIcon.isSelected()))
            MMKVUtils.setTextLastCheckedTime(System.currentTimeMillis());
        noticeIndex++;
        // Exiting a server-closure notice ends the process.
        if (type.equals("CLOSESERVER")) System.exit(0);
        else if (isCommonNotice && !Kits.Empty.check(link)) {
            MMKVUtils.saveEventData("app_banner_notice");
            FloatBallHelper.get().showWebDialog(link);
        } else showNoticeAt(noticeIndex);
    }
}
