/*
 * Bottom dialog that shows how long remains before timed stop and lets the user either cancel the
 * timer or pause playback now. The text is drawn from TimeCloser's remaining time at setup, then
 * redrawn from each OBSERVER_TIME_CLOSE progress detail while the view exists. Either button
 * closes the dialog.
 */
package cn.zenrevik.boom.ui.musicplay.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.musicplay.TimeCloser;
import cn.zenrevik.common.dialog.BaseBottomDialog;
import cn.zenrevik.player.callback.ProgressListener2;
import cn.zenrevik.player.messagemgr.MessageCenter;
import cn.zenrevik.player.messagemgr.MessageItem;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.modulemgr.ModuleManager;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;

public class TimeCloseConfirmDialog extends BaseBottomDialog {

    @BindView(R.id.time_confirm_content)
    TextView tvContent;

    @BindView(R.id.time_confirm_cancel)
    View cancelBtn;

    @BindView(R.id.time_confirm_ok)
    TextView okBtn;

    /**
     * Formats only the seconds field; it is built in initView before the first countdown is drawn.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Only the left-time detail is used; ratio and range updates are ignored.
     */
    private MessageItem progressObserver = new ProgressListener2() {
        @Override
        public void onProgressDetail(int songid, int currentTime, int leftTime) {
            showCountdown(leftTime);
        }

        @Override
        public void onProgress(int ratio) {

        }

        @Override
        public void onProgressRange(int minValue, int maxValue) {

        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only stops the timer, while OK pauses playback first and then stops it; any
            // click closes the dialog.
            switch (v.getId()) {
                case R.id.time_confirm_cancel:
                    TimeCloser.getInstance().stop();
                    break;
                case R.id.time_confirm_ok:
                    ModuleManager.getPlayControl().pause();
                    TimeCloser.getInstance().stop();
                    break;
            }
            dismiss();
        }
    };


    public static TimeCloseConfirmDialog newInstance() {
        return new TimeCloseConfirmDialog();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        bindClicks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        unbinder = ButterKnife.bind(this, getDialog());
        dateFormat = new SimpleDateFormat("ss");
        // Draws the starting value so the text is not blank before the first update; it must
        // follow both the bind and the format setup.
        showCountdown(TimeCloser.getInstance().getRemaining());
    }


    private void bindClicks() {
        // 确认按钮事件绑定
        okBtn.setOnClickListener(clickListener);

        // 取消按钮事件绑定
        cancelBtn.setOnClickListener(clickListener);
    }


    private void showCountdown(int seconds) {
        // Updates can arrive from the observer before initView binds the view or after it is
        // unbound, so a null view is skipped.
        if (tvContent != null) {
            // Only the seconds within the minute are shown: for example, 75 seconds is 75000 ms,
            // formatted as 15 and drawn as 15S in the highlight colour between the two fixed
            // phrases.
            SpanUtils spanUtils = new SpanUtils()
                    .append("BOOM将在 ")
                    .append(TimeUtils.millis2String(seconds * 1000, dateFormat) + "S")
                    .setForegroundColor(Color.parseColor("#FF4D6A"))
                    .append(" 后停止播放");
            tvContent.setText(spanUtils.create());
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subscribes before the view is returned and unsubscribes in onDestroyView, so updates
        // stop once the view is gone.
        MessageCenter.attachMessage(MsgID.OBSERVER_TIME_CLOSE, progressObserver);
        return inflater.inflate(R.layout.dialog_play_time_close_confirm, container, false);
    }


    @Override
    public void onDestroyView() {
        MessageCenter.detachMessage(MsgID.OBSERVER_TIME_CLOSE, progressObserver);
        super.onDestroyView();
    }

}
