package reflect;

/**
 * An element that can carry annotations; the base of CallableMember and TypeDescriptor.
 */
public interface Annotated {
}
