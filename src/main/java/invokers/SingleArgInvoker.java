package invokers;

/**
 * A function invoked with one argument.
 */
public interface SingleArgInvoker {
}
