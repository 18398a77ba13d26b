/*
 * Bottom dialog that offers a timed stop after 15, 30, 60 or 90 minutes, or turns the timer off.
 * The seconds passed to newInstance choose which option starts highlighted. Tapping an option
 * starts or stops TimeCloser and then closes the dialog, and the cancel button only closes it.
 */
package cn.zenrevik.boom.ui.musicplay.dialog;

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

public class TimeCloseSelectDialog extends BaseBottomDialog {

    /**
     * Points at the option highlighted in initSelection.
     */
    private TextView selectedView = null;
    /**
     * Timer length the dialog opens with, in seconds; only 900, 1800, 3600 and 5400 match an
     * option.
     */
    private int selectedSeconds;


    @BindView(R.id.time_confirm_content)
    TextView tvUnselect;


    @BindView(R.id.time_select_15)
    TextView tvTime15;


    @BindView(R.id.time_select_30)
    TextView tvTime30;


    @BindView(R.id.time_select_60)
    TextView tvTime60;


    @BindView(R.id.time_select_90)
    TextView tvTime90;


    @BindView(R.id.time_select_cancel)
    View cancelBtn;


    private MessageItem progressObserver = new ProgressListener2() {

        @Override
        public void onProgress(int ratio) {

        }

        @Override
        public void onProgressRange(int minValue, int maxValue) {

        }

        @Override
        public void onProgressDetail(int songid, int currentTime, int leftTime) {

        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Minutes are passed as seconds, so 15 minutes is 900. The off option stops the timer,
            // and the cancel button matches no case, so it only dismisses.
            switch (v.getId()) {
                case R.id.time_confirm_content:
                    TimeCloser.getInstance().stop();
                    break;
                case R.id.time_select_15:
                    TimeCloser.getInstance().start(1, 900, false);
                    break;
                case R.id.time_select_30:
                    TimeCloser.getInstance().start(1, 1800, false);
                    break;
                case R.id.time_select_60:
                    TimeCloser.getInstance().start(1, 3600, false);
                    break;
                case R.id.time_select_90:
                    TimeCloser.getInstance().start(1, 5400, false);
                    break;
            }
            dismiss();
        }
    };


    public static TimeCloseSelectDialog newInstance(int selectedSeconds) {
        TimeCloseSelectDialog dialog = new TimeCloseSelectDialog();
        dialog.setSelectedSeconds(selectedSeconds);
        return dialog;
    }


    private void setSelectedSeconds(int selectedSeconds) {
        this.selectedSeconds = selectedSeconds;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initSelection binds the views, so it must run before initListeners sets listeners on
        // them.
        initSelection();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initSelection() {
        unbinder = ButterKnife.bind(this, getDialog());
        // Any value other than the four lengths, such as 0 or 1200, highlights the off option.
        switch (selectedSeconds) {
            case 900:
                tvTime15.setSelected(true);
                selectedView = tvTime15;
                break;
            case 1800:
                tvTime30.setSelected(true);
                selectedView = tvTime30;
                break;
            case 3600:
                tvTime60.setSelected(true);
                selectedView = tvTime60;
                break;
            case 5400:
                tvTime90.setSelected(true);
                selectedView = tvTime90;
                break;
            default:
                tvUnselect.setSelected(true);
                selectedView = tvUnselect;
                break;
        }
    }


    /**
     * Every option and the cancel button share one listener that dispatches on view id.
     */
    private void initListeners() {
        // 取消定时关闭
        tvUnselect.setOnClickListener(clickListener);

        // 15分钟定时
        tvTime15.setOnClickListener(clickListener);

        // 30分钟定时
        tvTime30.setOnClickListener(clickListener);

        // 60分钟定时
        tvTime60.setOnClickListener(clickListener);

        // 90分钟定时
        tvTime90.setOnClickListener(clickListener);

        // cancel
        cancelBtn.setOnClickListener(clickListener);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Attached on view creation and detached in onDestroyView, which ties the subscription to
        // the view's lifetime.
        MessageCenter.attachMessage(MsgID.OBSERVER_TIME_CLOSE, progressObserver);
        return inflater.inflate(R.layout.dialog_play_time_close, container, false);
    }


    @Override
    public void onDestroyView() {
        MessageCenter.detachMessage(MsgID.OBSERVER_TIME_CLOSE, progressObserver);
        super.onDestroyView();
    }

}
