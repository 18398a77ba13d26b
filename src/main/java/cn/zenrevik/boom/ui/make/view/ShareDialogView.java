/*
 * Share dialog callbacks for confirm, cancel and showing a share link, plus the inherited
 * FavoritePresenter methods.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.ui.moredialog.presenter.FavoritePresenter;

public interface ShareDialogView extends FavoritePresenter {
    public void onConfirm();
    public void showShareLink(String link);
    public void onCancel();
}
