/*
 * Holds three attribute ID values as public static int fields.
 */
package androidx.core;

public abstract class R$attr {
    public static int alpha = 2130968628;
    public static int lStar = 2130969177;
    public static int nestedScrollViewStyle = 2130969385;
}
