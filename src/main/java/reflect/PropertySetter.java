/*
 * Setter member that can also be invoked with two arguments.
 */
package reflect;

import invokers.TwoArgInvoker;

public interface PropertySetter extends Member, TwoArgInvoker {
}
