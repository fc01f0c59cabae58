/*
 * Readable property: value and delegate lookup by receiver, plus a getter.
 */
package reflect;

import invokers.SingleArgInvoker;

public interface PropertyDescriptor extends PropertyInfo, SingleArgInvoker {
    Object get(Object obj);

    Object getDelegate(Object obj);

    FunctionGetter getGetter();
}
