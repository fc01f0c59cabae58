/*
 * Callable function member adding external, infix, inline and operator flags, and redeclaring
 * isSuspend.
 */
package reflect;

import markers.FunctionMarker;

public interface FunctionMember extends CallableMember, FunctionMarker {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override // reflect.CallableMember
    boolean isSuspend();
}
