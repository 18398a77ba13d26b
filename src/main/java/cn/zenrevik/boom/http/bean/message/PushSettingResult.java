/*
 * Gson fills the switches by field name. Each is a string flag, so compare it with "1" by equals.
 * A missing key gives null, which is neither on nor off.
 */
package cn.zenrevik.boom.http.bean.message;

/**
 * The user's push switches, each "1" on or "0" off: valid (all pushes), type2 likes, type3
 * comments, type4 followers, type6 works of followed users.
 */
public class PushSettingResult {

    private String valid;
    private String type2;
    private String type3;
    private String type4;
    private String type6;

    /**
     * The getters return the raw strings; turning them into booleans is left to the caller.
     */
    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType4() {
        return type4;
    }

    public void setType4(String type4) {
        this.type4 = type4;
    }

    public String getType6() {
        return type6;
    }

    public void setType6(String type6) {
        this.type6 = type6;
    }
}
