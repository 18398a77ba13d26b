/*
 * Lists the message kinds of TYPES in a fixed order, each row titled by titleOf; nothing is
 * fetched here. A tap opens MessageDetailFragment with that kind's getType value and PSRC.
 * Instances come from FACTORY, whose newInstance gives the fragment an empty argument bundle.
 */
package cn.zenrevik.boom.ui.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.http.bean.message.MessageType;
import cn.zenrevik.common.base.BaseFragment;

/**
 * The message centre: one row per kind of message (likes, comments, followers, system messages,
 * the helper's messages, recommendations); a row opens that kind's MessageDetailFragment.
 */
public class MessageFragment extends BaseFragment {

    /**
     * A single shared factory; its private constructor makes this the only instance.
     */
    public static final Factory FACTORY = new Factory();

    /** Makes the page (it takes no arguments). */
    public static final class Factory {
        private Factory() {
        }

        public MessageFragment newInstance() {
            MessageFragment fragment = new MessageFragment();
            // The bundle is empty rather than absent, so code reading getArguments gets a bundle
            // instead of null.
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    private static final String TITLE = "消息";
    /** The source path handed to the detail pages, which append their own title. */
    private static final String PSRC = TITLE + "->";

    /** The kinds listed, in order, with their titles. */
    private static final MessageType[] TYPES = {
            MessageType.MESSAGE_TYPE_PRISE,
            MessageType.MESSAGE_TYPE_COMMENT,
            MessageType.MESSAGE_TYPE_FOCUS,
            MessageType.MESSAGE_TYPE_SYSTEM,
            MessageType.MESSAGE_TYPE_HELP,
            MessageType.MESSAGE_TYPE_RECOMMEND,
    };

    /**
     * A kind without a case falls to default and gets an empty string; a null type throws
     * NullPointerException, as switching on a null enum always does.
     */
    static String titleOf(MessageType type) {
        switch (type) {
            case MESSAGE_TYPE_PRISE:
                return "点赞";
            case MESSAGE_TYPE_COMMENT:
                return "评论";
            case MESSAGE_TYPE_FOCUS:
                return "粉丝";
            case MESSAGE_TYPE_SYSTEM:
                return "系统消息";
            case MESSAGE_TYPE_HELP:
                return "Boom音乐小助手";
            case MESSAGE_TYPE_RECOMMEND:
                return "精品推荐";
            default:
                return "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(R.id.toolbar, TITLE);

        // A fresh, changeable list, so the adapter neither shares nor alters TYPES.
        List<MessageType> types = new ArrayList<>();
        for (MessageType type : TYPES) {
            types.add(type);
        }
        TypeAdapter adapter = new TypeAdapter(types);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
                // The raw adapter type forces the cast; getItem gives null outside the data, and
                // such taps are ignored.
                MessageType type = (MessageType) quickAdapter.getItem(position);
                if (type != null) {
                    // Pushes the detail page onto this fragment's stack.
                    start(MessageDetailFragment.Companion.newInstance(type.getType(), PSRC));
                }
            }
        });
        RecyclerView list = view.findViewById(R.id.rv_message_type);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
    }

    /**
     * Static, so it holds no reference to the fragment; the titles come from the static titleOf.
     */
    private static class TypeAdapter extends BaseQuickAdapter<MessageType, BaseViewHolder> {

        TypeAdapter(List<MessageType> data) {
            super(R.layout.item_message_type, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageType item) {
            helper.setText(R.id.tv_message_title, titleOf(item));
        }
    }
}
