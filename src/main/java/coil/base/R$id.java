/*
 * Holds a single integer ID value in one public static field.
 */
package coil.base;

public abstract class R$id {
    public static int coil_request_manager = 2131361943;
}
