/*
 * A single-field bean for a text-only dynamic; its class alone makes DynamicEntity draw a text
 * row.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * A user's dynamic that is only text (intro).
 */
public class DynamicText {

    private String intro;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
