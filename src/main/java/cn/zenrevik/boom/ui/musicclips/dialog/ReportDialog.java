/*
 * Shows the fixed report reasons as options. A tap sends a report request with the reason at the
 * tapped position and the two arguments given to newInstance. It then shows a toast, with a fixed
 * text on success or the error's message on failure.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.common.dialog.BaseOptionDialog;
import cn.zenrevik.common.dialog.OptionItem;

/**
 * Reports a clip or a comment: the user picks a reason, which is sent with the content's kind
 * (the clip's digest, or "dsp" for a comment) and its id.
 */
public class ReportDialog extends BaseOptionDialog {

    /**
     * The position of each entry here is the option index the listener gets, so reordering this
     * array changes what every option sends.
     */
    static final String[] REASONS = {"色情低俗", "政治敏感", "违法犯罪", "垃圾广告", "侵犯版权", "其他"};

    public static ReportDialog newInstance(String digest, String id) {
        Bundle args = new Bundle();
        args.putString("digest", digest);
        args.putString("id", id);
        ReportDialog dialog = new ReportDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<OptionItem> reasons = new ArrayList<>();
        for (String reason : REASONS) {
            reasons.add(new OptionItem(reason));
        }
        // This replaces the base dialog's options with one entry per reason, in the same order as
        // REASONS.
        optionItems = reasons;
        // The arguments are read once here and captured by the listener, so every tap reports the
        // same content.
        final String digest = getArguments().getString("digest");
        final String id = getArguments().getString("id");
        setOnOptionClickListener((v, index) -> {
            // The request is made on each tap, and nothing stops the same reason from being sent
            // twice.
            HttpManager.getInstance().subscribe2(HttpManager.getApiService().report(digest, id, REASONS[index]),
                    new ApiObserver<Object>() {
                        @Override
                        public void onNext(Object o) {
                            ToastUtils.showShort("举报成功");
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    });
            return null;
        });
    }
}
