/*
 * Binds user rows for a list of FriendUserInfo: name, pendant, relative time, avatar and a follow
 * button. Every row's FocusButton shares one listener. When a follow state changes, that listener
 * posts a FocusChangeEvent on EventBus and writes the new relationship into the matching list
 * item, so a later rebind shows the new state.
 */
package cn.zenrevik.boom.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.event.FocusChangeEvent;
import cn.zenrevik.boom.http.bean.user.FriendUserInfo;
import cn.zenrevik.boom.ui.widget.FocusButton;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.ui.GlideImageLoader;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserListAdapter extends BaseQuickAdapter<FriendUserInfo, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, FriendUserInfo item) {
        bindUserItem(helper, item);
    }

    public UserListAdapter(@Nullable List<FriendUserInfo> data) {
        super(R.layout.fragment_message_focus_item, data);
    }

    protected void bindUserItem(BaseViewHolder helper, final FriendUserInfo item) {
        helper.setText(R.id.tv_focus_name, item.getUname());
        // The else branch clears the pendant because row views are recycled. Without it, a reused
        // row would keep the previous user's pendant.
        if (!TextUtils.isEmpty(item.getPendant())) {
            GlideImageLoader.showImageCrossFade(helper.getView(R.id.iv_pendant), item.getPendant(), 0, null);
        } else {
            helper.setImageDrawable(R.id.iv_pendant, null);
        }
        // getMsgDate is in seconds and is multiplied as a long to get milliseconds. For example,
        // 1600000000 becomes 1600000000000.
        helper.setText(R.id.tv_focus_time, TimeUtils.getFriendlyTimeSpanByNow(item.getMsgDate() * 1000L));
        GlideImageLoader.showAvatarWithPlaceholder(helper.getView(R.id.iv_header), item.getImg(), R.drawable.icon_circle_def);
        // The follow button is hidden on the row that belongs to the logged-in user.
        helper.setVisible(R.id.btn_focus, !UserManager.getInstance().isCurrentUser(item.getUserId()));
        final FocusButton focusButton = helper.getView(R.id.btn_focus);
        // The listener is set before the uid and relationship, so it is already in place for the
        // new state.
        focusButton.setStateChangeListener(focusChangeListener);
        focusButton.setUid(item.getUserId());
        focusButton.setRelationship(item.getRelationship());
    }

    private FocusButton.OnStateChangeListener focusChangeListener = (uid, relationship) -> {
        EventBus.getDefault().post(new FocusChangeEvent(uid, relationship));
        // Only the first item with a matching uid is updated, and the adapter is not notified. The
        // stored value only matters when the row is bound again.
        for (int i = 0; i < getData().size(); i++) {
            FriendUserInfo data = getItem(i);
            if (TextUtils.equals(data.getUserId(), uid)) {
                data.setRelationship(relationship);
                break;
            }
        }
    };
}
