/*
 * Callbacks for a recording screen: title, progress, waveform updates with a window of samples,
 * errors, toasts, and the recorded audio path with its range.
 */
package cn.zenrevik.boom.ui.make.view2;

import cn.zenrevik.common.base.LoadingCapable;

public interface RecordView extends LoadingCapable {

    void showTitle(String title);

    void showProgress(int current);

    void updateWaveform(final float amplitude, final int baseTime, double[] samples, int start, int totalCount);

    void showError(int code);

    void showToast(String msg);

    void showRecordResult(String audioPath,int start,int end,long start_pos);
}
