/*
 * A selectable option holding a title, an int type and an enabled flag. It can be parcelled so
 * option lists survive being passed in a Bundle.
 */
package cn.zenrevik.common.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionItem implements Parcelable {

    private String title;
    private int type;
    private boolean enabled = true;

    /**
     * Fields are read in the same order writeToParcel writes them (title, type, enabled byte).
     * Changing one order without the other scrambles values.
     */
    protected OptionItem(Parcel in) {
        title = in.readString();
        type = in.readInt();
        enabled = in.readByte() != 0;
    }

    /**
     * Leaves type at 0 and enabled at true. Only the Parcel constructor sets them otherwise.
     */
    public OptionItem(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(type);
        // Parcel has no boolean write here, so true is stored as 1 and false as 0. Reading treats
        // any nonzero byte as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
