package callbacks;

/**
 * Required of the host activity by RegNoFragment and CentreIdFragment when they attach.
 */
public interface InteractionListener {
}
