/*
 * Loads pages of tags, 20 per page, from one of two API list calls and hands the results to the
 * SearchTagView it was built with. A successful page goes to showTagPage. An ApiException is
 * reported through setTagCount with its code. Each request is bound until the fragment's
 * DESTROY_VIEW event, so replies are not delivered after the view is destroyed.
 */
package cn.zenrevik.boom.ui.search.presenter.impl

import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.BasePagingListData
import cn.zenrevik.boom.http.bean.find.TagHeaderChild
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.boom.ui.search.presenter.PagePresenter
import cn.zenrevik.boom.ui.search.view.SearchTagView

import com.trello.rxlifecycle2.android.FragmentEvent

class SectionPresenterImpl(view: SearchTagView) : PagePresenter {

    private val mView: SearchTagView = view

    override fun showEmptyState() {

    }

    override fun showContentState() {

    }

    override fun showPage(page: Int) {
        // Page size is fixed at 20; the page number comes from the fragment's counter.
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getHotTagList(page, 20).compose(mView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)), object : ApiObserver<BasePagingListData<TagHeaderChild>>() {
            override fun onError(e: ApiException?) {
                // A null exception reaches no view callback, so the fragment's page counter is not
                // rolled back in that case.
                e?.let {
                    mView.setTagCount(it.code)
                }
            }

            override fun onNext(t: BasePagingListData<TagHeaderChild>) {
                mView.showTagPage(t)
            }
        })
    }

    override fun showPageError(page: Int) {
        // Same flow as showPage, but the request goes to getOtherTagList.
        HttpManager.getInstance().subscribe2(HttpManager.getApiService().getOtherTagList(page, 20).compose(mView.bindUntilEvent(FragmentEvent.DESTROY_VIEW)), object : ApiObserver<BasePagingListData<TagHeaderChild>>() {
            override fun onError(e: ApiException?) {
                e?.let {
                    mView.setTagCount(it.code)
                }
            }

            override fun onNext(t: BasePagingListData<TagHeaderChild>) {
                mView.showTagPage(t)
            }
        })
    }
}
