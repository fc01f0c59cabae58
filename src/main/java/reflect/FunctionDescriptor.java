/*
 * Marker subtype of FunctionMember that declares no members of its own.
 */
package reflect;

public interface FunctionDescriptor extends FunctionMember {
}
