/*
 * Callbacks to apply or preview an effect given its file path and id, alongside the inherited
 * FavoritePresenter methods.
 */
package cn.zenrevik.boom.ui.make.view;

import cn.zenrevik.boom.ui.moredialog.presenter.FavoritePresenter;

public interface EffectView extends FavoritePresenter {
    public void applyEffect(final String effectPath, final int effectId);
    public void previewEffect(final String effectPath, final int effectId);
}
