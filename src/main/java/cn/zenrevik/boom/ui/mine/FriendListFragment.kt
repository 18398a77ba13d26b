/*
 * Shows a paged list of the users a given uid follows or is followed by, chosen by type from the
 * fragment arguments. The first page is requested with a null date cursor and later pages with the
 * msgDate of the adapter's last item, through loadFollowing or loadFollowers. Both send responses
 * to handleListData, which replaces the list on a null cursor and appends otherwise, and send
 * errors to the base class's onRequestError. Tapping a row opens that user's UserCenterFragment,
 * passing psrc along unchanged.
 */
package cn.zenrevik.boom.ui.mine

import android.os.Bundle
import android.view.View
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.BasePagingListData
import cn.zenrevik.boom.http.bean.user.FriendUserInfo
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.boom.ui.adapter.UserListAdapter
import cn.zenrevik.boom.manager.UserInfoManager
import cn.zenrevik.common.base.BasePagingFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.trello.rxlifecycle2.android.FragmentEvent

class FriendListFragment : BasePagingFragment() {

    companion object {
        /**
         * Any other type value gives an empty title, an empty hint and no request.
         */
        const val TYPE_FOLLOWING = 0    // 关注
        const val TYPE_FOLLOWERS = 1    // 粉丝

        private const val ARG_TYPE = "type"
        private const val ARG_UID = "uid"
        private const val ARG_PSRC = "psrc"

        /**
         * All three values go into the arguments Bundle; onCreate reads them with !!, so a
         * fragment created without them throws there.
         */
        fun newInstance(type: Int, uid: String, psrc: String): FriendListFragment {
            val args = Bundle().apply {
                putInt(ARG_TYPE, type)
                putString(ARG_UID, uid)
                putString(ARG_PSRC, psrc)
            }
            return FriendListFragment().apply { arguments = args }
        }
    }

    /**
     * Set only in onCreate from the arguments; uid and psrc are lateinit and must not be read
     * before that.
     */
    private var type: Int = 0
    lateinit var uid: String
    lateinit var psrc: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments!!.getInt(ARG_TYPE)
        uid = arguments!!.getString(ARG_UID)!!
        psrc = arguments!!.getString(ARG_PSRC)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarTitle = if (type == TYPE_FOLLOWING) {
            "关注"
        } else if (type == TYPE_FOLLOWERS) {
            "粉丝"
        } else {
            ""
        }
        toolbar.title = toolbarTitle

        // Opens the tapped user's page with the same psrc this list was created with.
        mAdapter.setOnItemClickListener { _, _, position ->
            val info = mAdapter.getItem(position) as FriendUserInfo
            startFragment(UserCenterFragment.newInstance(info.userId, psrc))
        }
    }

    /**
     * Requests the first page by passing a null cursor, so handleListData replaces the rows; an
     * unknown type matches no branch and nothing loads.
     */
    override fun toggleBackNavigation(loadMore: Boolean) {
        when (type) {
            TYPE_FOLLOWING -> loadFollowing(null)
            TYPE_FOLLOWERS -> loadFollowers(null)
        }
    }

    override fun loadMore() {
        // The last item's msgDate is the cursor for the next page; when getItem yields null the
        // let block is skipped and no request is made.
        val info = mAdapter.getItem(mAdapter.data.size - 1) as FriendUserInfo?
        info?.let {
            val lastDate = it.msgDate
            when (type) {
                TYPE_FOLLOWING -> loadFollowing(lastDate)
                TYPE_FOLLOWERS -> loadFollowers(lastDate)
            }
        }
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        return UserListAdapter(null)
    }

    private fun loadFollowing(lastDate: Long?) {
        // bindUntilEvent ends the stream when the view is destroyed, so a late response never
        // reaches the adapter of a dead view.
        val observable = HttpManager.getApiService().getFollowing(lastDate, uid)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(observable, object : ApiObserver<BasePagingListData<FriendUserInfo>>() {
            override fun onNext(listData: BasePagingListData<FriendUserInfo>) {
                // lastDate is captured from the call, so the response knows whether it is a first
                // page or a continuation.
                handleListData(listData, lastDate)
            }

            public override fun onError(e: ApiException) {
                onRequestError(e.code, e.message)
            }
        })
    }

    private fun loadFollowers(lastDate: Long?) {
        // Same flow as loadFollowing, only against getFollowers.
        val observable = HttpManager.getApiService().getFollowers(lastDate, uid)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(observable, object : ApiObserver<BasePagingListData<FriendUserInfo>>() {
            override fun onNext(listData: BasePagingListData<FriendUserInfo>) {
                handleListData(listData, lastDate)
            }

            public override fun onError(e: ApiException) {
                onRequestError(e.code, e.message)
            }
        })
    }

    /**
     * A null cursor means a first load, so showData replaces the rows and receives total; any
     * cursor appends, e.g. the page fetched with the first page's last msgDate goes below the
     * existing rows.
     */
    private fun handleListData(listData: BasePagingListData<FriendUserInfo>, lastDate: Long?) {
        if (lastDate == null) {
            showData(listData.list, listData.total)
        } else {
            appendData(listData.list)
        }
    }

    override fun getEmptyHint(): CharSequence {
        // Wording depends on whether uid is the signed-in user and on type; e.g. an empty
        // followers list of another user shows "该用户还没有粉丝～".
        val isCurrentUser = UserInfoManager.getInstance().isCurrentUser(uid)
        val emptyHint = if (!isCurrentUser && type == TYPE_FOLLOWING) {
            "该用户还没有关注其他人～"
        } else if (!isCurrentUser && type == TYPE_FOLLOWERS) {
            "该用户还没有粉丝～"
        } else if (isCurrentUser && type == TYPE_FOLLOWING) {
            "你还没有关注其他人～"
        } else if (isCurrentUser && type == TYPE_FOLLOWERS) {
            "你还没有粉丝～"
        } else {
            ""
        }
        return emptyHint
    }

    override fun useToolbar(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
