/*
 * Holds one integer ID constant in a public static field.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131362431;
}
