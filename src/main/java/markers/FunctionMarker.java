package markers;

/**
 * Marks a type as a function.
 */
public interface FunctionMarker {
}
