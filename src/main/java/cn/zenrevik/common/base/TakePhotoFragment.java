/*
 * TakePhoto is made lazily, with this fragment as both its host and its result listener, and each
 * lifecycle hook it needs is forwarded in the order shown. A pick ends when the picker's result
 * reaches onActivityResult, which hands it to TakePhoto, which then calls one of the three
 * listener methods. Subclasses override takeSuccess to use the pictures.
 */
package cn.zenrevik.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TResult;

/**
 * A page that lets the user pick pictures: {@link #pickImages(int)} opens the system picker and
 * the outcome comes to {@link #takeSuccess(TResult)} (the pictures, each with a compressed copy),
 * {@link #takeFail(TResult, String)} or {@link #takeCancel()}.
 */
public class TakePhotoFragment extends BaseFragment implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    /**
     * Every path goes through here, so there is only one instance, and it exists from onCreate on.
     */
    protected TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Lets the user pick up to limit pictures. */
    protected void pickImages(int limit) {
        // A limit of 0 or less means the caller has no room left, so the picker is not opened.
        if (limit <= 0) {
            ToastUtils.showShort("不能再添加更多图片了");
            return;
        }
        getTakePhoto().onEnableCompress(CompressConfig.ofDefaultConfig(), false);
        getTakePhoto().onPickMultiple(limit);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void takeCancel() {
    }
}
