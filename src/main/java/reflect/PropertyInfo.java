/*
 * Callable property member that adds const and lateinit flags.
 */
package reflect;

public interface PropertyInfo extends CallableMember {
    boolean isConst();

    boolean isLateinit();
}
