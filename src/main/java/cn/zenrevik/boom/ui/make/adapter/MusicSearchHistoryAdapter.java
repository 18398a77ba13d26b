/*
 * Shows recent search keywords, newest first, with each keyword as a single line of text.
 */
package cn.zenrevik.boom.ui.make.adapter;

import android.support.annotation.Nullable;

import cn.zenrevik.boom.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchHistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MusicSearchHistoryAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.item_search_music_history_title, item);
    }

    /**
     * Does nothing when there is no list; otherwise it drops every entry by handing null to
     * setNewData.
     */
    public void clearHistory() {
        if ( getData() != null) {
            setNewData(null);
        }
    }
    /**
     * A repeated keyword is moved to the top instead of being added twice. The list is trimmed
     * before the insert: with six entries, a new keyword drops the last one and goes in at index
     * 0, leaving six. With five or fewer entries, nothing is dropped.
     */
    public void addHistory(String keyword){
        if(getData() == null){
            List<String> histories = new ArrayList<String>(10);
            histories.add(keyword);
            setNewData(histories);
        }else
        {

            if(getData().contains(keyword)){
                remove(getData().indexOf(keyword));
            }
            if(getData().size() > 5 ){
                remove(getData().size() - 1);
            }
            addData(0,keyword);
        }
    }
}
