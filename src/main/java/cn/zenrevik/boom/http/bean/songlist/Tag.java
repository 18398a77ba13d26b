/*
 * Holds a song list tag as parsed from JSON; color lacks the '#', so code that parses it as a
 * colour has to add it first.
 */
package cn.zenrevik.boom.http.bean.songlist;

/**
 * A tag of a song list: name and colour (hex digits without '#').
 */
public class Tag {

    private String name;
    private String color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
