/*
 * Describes something callable: positional or map-based invocation, parameters, return and type
 * parameters, visibility and modifier flags.
 */
package reflect;

import java.util.List;
import java.util.Map;

public interface CallableMember extends Annotated {
    Object call(Object... args);

    Object callBy(Map map);

    List getParameters();

    TypeDescriptor getReturnType();

    List getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
