package app.callbacks;

/**
 * Required of the host activity by HomeFragment when it attaches.
 */
public interface HomeListener {
}
