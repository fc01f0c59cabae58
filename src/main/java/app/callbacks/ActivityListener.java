package app.callbacks;

/**
 * Required of the host activity by app.classroom.RegnoFragment when it attaches.
 */
public interface ActivityListener {
}
