package reflect;

/**
 * The function side of a property setter, as FunctionDescriptor is for a getter.
 */
public interface Member extends FunctionMember {
}
