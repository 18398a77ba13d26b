/*
 * Reads the count from an answer. hasPhrase is true from 1 upward, so a missing or zero count
 * gives false.
 */
package cn.zenrevik.boom.http.bean;

/**
 * How many clips were made with a song.
 */
public class CountBead {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean hasPhrase() {
        return count > 0;
    }
}
