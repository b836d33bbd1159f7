/*
 * Two int constants, inlined into each reading class when it is compiled.
 */
package app.ui.res;

public final class LayoutRes {
    public static final int layoutMain = 2131427330;
    public static final int layoutDialog = 2131427343;
}
