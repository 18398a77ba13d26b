/*
 * Holds the answer of a like or collect on a clip as parsed from JSON. The one-argument
 * constructor builds an answer locally with only result set, leaving number and relationship at 0.
 */
package cn.zenrevik.boom.http.bean.video;

/**
 * Answer of a clip like or collect: result (1 liked, 0 not), the clip's like count (number) and the
 * relationship of the user with the clip's author.
 */
public class CollectVideoResult {

    private int result;
    private int number;
    private int relationship;

    public CollectVideoResult() {
    }

    public CollectVideoResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
