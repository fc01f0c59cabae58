package callbacks;

/**
 * Marks MainActivity as the host of its screens.
 */
public interface ActivityCallbacks {
}
