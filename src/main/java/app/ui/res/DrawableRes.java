/*
 * Four int constants, compile-time values that Java copies into each class reading them.
 */
package app.ui.res;

public final class DrawableRes {
    public static final int iconFirst = 2130837505;
    public static final int iconSecond = 2130837506;
    public static final int iconThird = 2130837517;
    public static final int iconFourth = 2130837518;
}
