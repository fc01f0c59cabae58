/*
 * Combines a function descriptor with a single-argument invoker, adding no members.
 */
package reflect;

import invokers.SingleArgInvoker;

public interface FunctionGetter extends FunctionDescriptor, SingleArgInvoker {
}
