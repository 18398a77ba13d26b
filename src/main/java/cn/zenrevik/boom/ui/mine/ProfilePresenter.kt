/*
 * Sends profile changes to the server and reports them to a FilterCallback view. Avatar and cover
 * changes start with uploadHeadImage, which uploads an image file as a form part, then passes the
 * returned URL to updateAvatar or updateCover; updateProfile sends name, sign, birthday and
 * gender. Each edit is one updateUserInfo call that fills only its own positional arguments and
 * leaves the rest null. Each update shows a loading dialog on subscribe and hides it in onFinish.
 */
package cn.zenrevik.boom.ui.mine

import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.user.UploadHeadResult
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.boom.ui.mine.view.FilterCallback
import cn.zenrevik.common.base.ContentStateView
import com.blankj.utilcode.util.ToastUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Open so MinePresenter can add its own requests; the empty state methods satisfy
 * ContentStateView.
 */
open class ProfilePresenter(private var view: FilterCallback?) : ContentStateView {

    override fun showEmptyState() {
    }

    override fun showContentState() {
    }

    fun updateAvatar(image: String) {
        // Only the third argument, the image, is set.
        val request = HttpManager.getApiService().updateUserInfo(null, null, image, null, null, null)
            ?.compose(view?.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<Any?>() {
            override fun onSubscribe(d: Disposable?) {
                super.onSubscribe(d)
                view?.showLoadingDialog("正在修改头像")
            }

            override fun onError(e: ApiException?) {
                // An ApiException with code 200 is handled like onNext, so the view still gets the
                // new image; other codes show a toast.
                if (e?.code == 200) {
                    view?.onFilterCleared(image)
                } else {
                    ToastUtils.showShort("修改失败：${e?.message}")
                }
            }

            override fun onNext(result: Any?) {
                // Reports the image string that was sent, not a value read from the response.
                view?.onFilterCleared(image)
            }

            override fun onFinish() {
                super.onFinish()
                view?.dismissLoadingDialog()
            }
        })
    }

    fun updateCover(cover: String) {
        // The cover goes in the sixth and last argument.
        val request = HttpManager.getApiService().updateUserInfo(null, null, null, null, null, cover)
            ?.compose(view?.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<Any?>() {
            override fun onSubscribe(d: Disposable?) {
                super.onSubscribe(d)
                view?.showLoadingDialog("正在修改封面")
            }

            override fun onError(e: ApiException?) {
                // Same code-200 rule as updateAvatar, with onFilterSelected receiving the cover.
                if (e?.code == 200) {
                    view?.onFilterSelected(cover)
                } else {
                    ToastUtils.showShort("修改失败：${e?.message}")
                }
            }

            override fun onNext(result: Any?) {
                view?.onFilterSelected(cover)
            }

            override fun onFinish() {
                super.onFinish()
                view?.dismissLoadingDialog()
            }
        })
    }

    fun uploadHeadImage(path: String?, isAvatar: Boolean) {
        // A null or empty path returns before any request or dialog.
        if (path.isNullOrEmpty()) {
            return
        }
        val file = File(path)
        // A single form part named "headimg" carrying the file under its own name with type
        // image/png.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("headimg", file.name, RequestBody.create(MediaType.parse("image/png"), file)).build()
        val request = HttpManager.getApiService().uploadImage(body.parts())
        HttpManager.getInstance()
            .subscribe2(request, object : ApiObserver<UploadHeadResult>() {
                override fun onNext(result: UploadHeadResult) {
                    if (isAvatar) {
                        // The chained update opens its own dialog and closes it in onFinish; this
                        // observer closes its upload dialog only on error.
                        updateAvatar(result.url)
                    } else {
                        updateCover(result.url)
                    }
                }

                override fun onSubscribe(d: Disposable?) {
                    super.onSubscribe(d)
                    view?.showLoadingDialog("正在上传图片")
                }

                override fun onError(e: ApiException?) {
                    ToastUtils.showShort("上传失败")
                    view?.dismissLoadingDialog()
                }
            })
    }

    fun updateProfile(name: String, sign: String?, birthday: Long?, gender: Int?) {
        // Sets name, sign, birthday and gender in the first, second, fourth and fifth positions;
        // image and cover stay null.
        val request = HttpManager.getApiService().updateUserInfo(name, sign, null, birthday, gender, null)
            ?.compose(view?.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        HttpManager.getInstance().subscribe2(request, object : ApiObserver<Any?>() {
            override fun onSubscribe(d: Disposable?) {
                super.onSubscribe(d)
                view?.showLoadingDialog("正在修改资料")
            }

            override fun onError(e: ApiException?) {
                // Same code-200 rule, passing the submitted values back to onFilterChanged.
                if (e?.code == 200) {
                    view?.onFilterChanged(name, sign, birthday, gender)
                } else {
                    ToastUtils.showShort("修改失败：${e?.message}")
                }
            }

            override fun onNext(result: Any?) {
                view?.onFilterChanged(name, sign, birthday, gender)
            }

            override fun onFinish() {
                super.onFinish()
                view?.dismissLoadingDialog()
            }
        })
    }
}
