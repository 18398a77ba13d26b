/*
 * Clickable span that keeps the paint's link colour but turns off the underline; subclasses still
 * provide onClick.
 */
package cn.zenrevik.boom.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 *  描述: 取消ClickableSpan默认的文本下划线效果
 */
public abstract class NoUnderlineSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
