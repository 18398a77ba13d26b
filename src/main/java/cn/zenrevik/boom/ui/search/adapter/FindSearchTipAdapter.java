/*
 * Lists search suggestion strings, drawing each in a HighlightedTextView that marks the current
 * keyword in the accent colour. The keyword lives in one field that is read at bind time, so
 * setKeyword only affects rows bound after it is called; rows already on screen change only when
 * they are rebound.
 */
package cn.zenrevik.boom.ui.search.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.widget.HighlightedTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FindSearchTipAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private String keyword;

    public FindSearchTipAdapter(@Nullable List<String> data) {
        super(R.layout.item_find_result_tip, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        convertTip(helper, item);
    }

    protected void convertTip(BaseViewHolder holder, String item) {
        HighlightedTextView tv = holder.getView(R.id.find_result_tip_name);
        if (tv != null) {
            // A null or empty keyword shows the plain text with no highlight.
            if (TextUtils.isEmpty(keyword)) {
                tv.setText(item);
            } else {
                tv.setText(item, keyword, mContext.getResources().getColor(R.color.colorAccent));
            }
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
