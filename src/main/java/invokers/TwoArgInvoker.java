package invokers;

/**
 * A function invoked with two arguments.
 */
public interface TwoArgInvoker {
}
