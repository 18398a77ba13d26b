/*
 * Shows tags as selectable labels, with each TagBean's chosen flag driving its label's selected
 * state. toggleTag flips that flag for one row, and the getters report the chosen tags as a count
 * or as a comma-separated id string.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.video.TagBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PublicTagAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {
    public PublicTagAdapter(@Nullable List<TagBean> data) {
        super(R.layout.item_make_hot_tag, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TagBean item) {

        helper.setText(R.id.tv_tag_name, item.getName());
        helper.getView(R.id.tv_tag_name).setSelected(item.isChoosed());
    }
    /**
     * The comma goes before every id but the first, so ids 3 and 8 give "3,8". Nothing chosen
     * gives an empty string, and no data gives null.
     */
    public String getSelectedIds(){
        if(getData() != null){
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < getData().size(); i++) {
                TagBean tagBean = getData().get(i);
                if(tagBean.isChoosed()){
                      if(builder.length() == 0){
                          builder.append(tagBean.getId());
                      }else{
                          builder.append(",");
                          builder.append(tagBean.getId());
                      }
                }
            }
            return builder.toString();
        }
        return null;
    }

    public int getSelectedCount() {
        int count = 0;
        if (getData() != null) {
            for (TagBean item : getData()) {
                if(item.isChoosed()){
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * The position is checked against getItemCount and then used directly as the data index.
     */
    public void toggleTag(int position) {
        if( position > -1 && position < getItemCount() ){
            TagBean item = getItem(position);
            // The flag is stored as an int: 1 for chosen and 0 otherwise.
            item.setIsChoosed(item.isChoosed() ? 0 : 1);
            notifyItemChanged(position);
        }
    }

}
