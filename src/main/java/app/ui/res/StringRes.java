/*
 * One int constant, copied into each class that reads it at compile time.
 */
package app.ui.res;

public final class StringRes {
    public static final int stringTitle = 2131755008;
}
