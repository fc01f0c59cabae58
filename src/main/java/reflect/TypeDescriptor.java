/*
 * Annotated type description that declares no members of its own.
 */
package reflect;

public interface TypeDescriptor extends Annotated {
}
