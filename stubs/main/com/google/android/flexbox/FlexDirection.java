/* Stand-in for flexbox-layout's FlexDirection (com.google.android.flexbox), whose served build is
 * androidx-only and can't load with support 28: only the member this app calls, written from its callers. */
package com.google.android.flexbox;

public final class FlexDirection {
    /** Items are placed left to right and wrap onto the next row. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
