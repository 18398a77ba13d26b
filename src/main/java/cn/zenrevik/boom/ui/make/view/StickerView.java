/*
 * Callbacks to apply, preview or remove a sticker given its file path and id, together with the
 * FavoritePresenter methods it inherits.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.ui.moredialog.presenter.FavoritePresenter;

public interface StickerView extends FavoritePresenter {
    public void applySticker(final String stickerPath, final int stickerId);
    public void previewSticker(final String stickerPath, final int stickerId);
    public void removeSticker(final String stickerPath, final int stickerId);
}
