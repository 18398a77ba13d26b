/*
 * Option dialog for one music entry, built from the SearchMusicBean passed in through newInstance.
 * The list always starts with the make and share entries. A third entry reads unfavorite when the
 * music is liked and favorite when it is not, and is left out when there is no music.
 */
package cn.zenrevik.boom.ui.make.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.music.SearchMusicBean;
import cn.zenrevik.common.dialog.BaseOptionDialog;
import cn.zenrevik.common.dialog.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class MusicMoreDialog extends BaseOptionDialog {
    private SearchMusicBean music;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the bean stored by newInstance; if the dialog is created any other way,
        // getArguments() is null and this line throws.
        music = (SearchMusicBean) getArguments().getSerializable("");
        List<OptionItem> optionItems = new ArrayList<>();
        optionItems.add(new OptionItem(getString(R.string.more_dlg_make)));
        optionItems.add(new OptionItem(getString(R.string.more_dlg_share)));
        if (music != null) {
            if (music.isIs_like()) {
                optionItems.add(new OptionItem(getString(R.string.more_dlg_unfav)));
            } else {
                optionItems.add(new OptionItem(getString(R.string.more_dlg_fav)));

            }
        }
        // Assigned to the base class's items field after super.onCreate has run: position 0 make,
        // 1 share, 2 the favorite toggle.
        items = optionItems;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static MusicMoreDialog newInstance(SearchMusicBean music) {

        Bundle args = new Bundle();
        args.putSerializable("", music);

        MusicMoreDialog fragment = new MusicMoreDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
