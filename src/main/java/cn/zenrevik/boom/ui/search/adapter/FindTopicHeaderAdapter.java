/*
 * Binds each TopicBean's name into the findtopic_header_tvname text view; the protected
 * constructor passes layout id 0 and supplies no initial data.
 */
package cn.zenrevik.boom.ui.search.adapter;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.video.TopicBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FindTopicHeaderAdapter extends BaseQuickAdapter<TopicBean, BaseViewHolder> {

    protected FindTopicHeaderAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean item) {
        convertHeader(helper, item);
    }

    protected void convertHeader(BaseViewHolder holder, TopicBean item) {
        holder.setText(R.id.findtopic_header_tvname, item.getName());
    }
}
