/*
 * Gson reads the tag's name; it is null when the tag object has no "name" key.
 */
package cn.zenrevik.boom.http.bean.card;

/**
 * A tag shown on a card.
 */
public class CardTag {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
