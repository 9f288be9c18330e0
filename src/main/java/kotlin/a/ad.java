/*
 * Declares a final subclass of ai that adds no members.
 */
package kotlin.a;

public final class ad extends ai {
}
