/*
 * Property description that also exposes a setter for writing values.
 */
package reflect;

public interface MutableProperty extends PropertyDescriptor, PropertyInfo {
    PropertySetter getSetter();
}
