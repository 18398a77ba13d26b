/*
 * Carries a card together with its collect state as an event. isCollected reads the status string,
 * which only the two-argument constructor or setStatus fill, so an event built from the card alone
 * reports not collected.
 */
package cn.zenrevik.boom.event;

import android.text.TextUtils;

import cn.zenrevik.boom.http.bean.card.CardDetail;

public class CardCollectEvent {

    private CardDetail mCardDetail;
    private String status;//"1":收藏


    public CardCollectEvent(CardDetail cardDetail, String is_like) {
        mCardDetail = cardDetail;
        status = is_like;
    }

    public CardCollectEvent(CardDetail cardDetail) {
        mCardDetail = cardDetail;
    }

    public CardDetail getCardDetail() {
        return mCardDetail;
    }

    /**
     * 1:表示收藏
     */
    public String  getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCardDetail(CardDetail cardDetail) {
        mCardDetail = cardDetail;
    }

    /**
     * 当前是否是收藏状态
     */
    public boolean isCollected() {
        return TextUtils.equals("1", status);
    }
}
