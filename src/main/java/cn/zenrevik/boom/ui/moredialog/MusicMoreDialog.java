/*
 * Bottom-sheet style option dialog for a single song from search results. newInstance stores the
 * song in the arguments; onCreate reads it back and builds the option list: make, share, then
 * favorite or unfavorite depending on the song's liked flag.
 */
package cn.zenrevik.boom.ui.moredialog;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.common.dialog.BaseOptionDialog;
import cn.zenrevik.common.dialog.OptionItem;

import java.util.ArrayList;

/**
 * desc : 歌曲item更多
 */
public class MusicMoreDialog extends BaseOptionDialog {


    private SearchMusicBean targetItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in newInstance; without arguments getArguments
        // returns null and this line would throw.
        targetItem = (SearchMusicBean) getArguments().getSerializable("tarItem");
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(getString(R.string.more_dlg_make)));
        items.add(new OptionItem(getString(R.string.more_dlg_share)));
        // With no song passed, only the make and share options are offered, so the favorite
        // option, when present, is always the third item.
        if (targetItem != null) {
            if (targetItem.isIs_like()) {
                items.add(new OptionItem(getString(R.string.more_dlg_unfav)));
            } else {
                items.add(new OptionItem(getString(R.string.more_dlg_fav)));
            }
        }
        // Hands the built list to the base dialog, which renders the options from this field.
        optionItems = items;
    }

    /**
     * Factory that packs the song into the arguments so it survives fragment re-creation.
     */
    public static MusicMoreDialog newInstance(SearchMusicBean musicBean) {
        Bundle args = new Bundle();
        args.putSerializable("tarItem", musicBean);
        MusicMoreDialog fragment = new MusicMoreDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
