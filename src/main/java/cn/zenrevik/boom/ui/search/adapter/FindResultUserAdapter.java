/*
 * Shows user search results, one row per UserInfo with name, optional pendant, avatar, work and
 * fan counts, intro and a follow button. Every row's FocusButton shares one listener. When a
 * follow state changes, the listener posts a FocusChangeEvent on the default EventBus and updates
 * the matching UserInfo in this adapter's data, so the next bind shows the new relationship and
 * fan count.
 */
package cn.zenrevik.boom.ui.search.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.boom.util.TypeUtils;
import cn.zenrevik.boom.event.FocusChangeEvent;
import cn.zenrevik.boom.http.bean.user.UserInfo;
import cn.zenrevik.boom.ui.widget.FocusButton;
import cn.zenrevik.common.ui.GlideImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FindResultUserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {
    public FindResultUserAdapter(@Nullable List<UserInfo> data) {
        super(R.layout.item_findresult_users, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        convertUser(helper, item);
    }

    /**
     * Because all rows share this listener, it finds the changed user by comparing each item's
     * uid, as a string, with the one reported and stops at the first match; if none matches, only
     * the event is posted.
     */
    private FocusButton.OnStateChangeListener focusListener = (uid, state) -> {
        EventBus.getDefault().post(new FocusChangeEvent(uid, state));
        for (int i = 0; i < getData().size(); i++) {
            UserInfo item = getItem(i);
            if (TextUtils.equals(String.valueOf(item.getUid()), uid)) {
                item.setRelationship(state);
                // Each change moves the fan count by exactly one: 10 fans becomes 11 when
                // TypeUtils.isSupportedType accepts the new state, or 9 otherwise.
                if (TypeUtils.isSupportedType(state)) {
                    item.setFans(item.getFans() + 1);
                } else {
                    item.setFans(item.getFans() - 1);
                }
                break;
            }
        }
    };

    protected void convertUser(BaseViewHolder holder, UserInfo item) {
        holder.setText(R.id.item_user_result_name, item.getUname());
        // The pendant is loaded only when one is set; an empty value clears the image the
        // recycled view last held.
        if (!TextUtils.isEmpty(item.getPendant())) {
            GlideImageLoader.showImageCrossFade(holder.getView(R.id.item_user_result_pendant), item.getPendant(), 0, null);
        } else {
            holder.setImageDrawable(R.id.item_user_result_pendant, null);
        }
        GlideImageLoader.showAvatarWithPlaceholder(holder.getView(R.id.item_user_result_icon), item.getImg(), R.drawable.icon_circle_def);
        holder.setText(R.id.item_user_result_info, "作品数量：" + item.getWorkCount() + "   粉丝数量：" + item.getFans());
        holder.setText(R.id.item_user_result_desc, item.getIntro());

        FocusButton followBtn = holder.getView(R.id.item_user_result_follow);
        // INVISIBLE rather than GONE hides the button on the current user's own row while keeping
        // its layout space, so that row lines up with the others.
        if (UserManager.getInstance().isCurrentUser(String.valueOf(item.getUid()))) {
            followBtn.setVisibility(View.INVISIBLE);
        } else {
            followBtn.setVisibility(View.VISIBLE);
        }
        followBtn.setRelationship(item.getRelationship());
        followBtn.setUid(String.valueOf(item.getUid()));
        followBtn.setStateChangeListener(focusListener);
    }
}
