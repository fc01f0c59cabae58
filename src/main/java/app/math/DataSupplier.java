package app.math;

import java.util.Map;

/**
 * Supplies one named part of the data that PollingScheduler sends with each heartbeat.
 */
public interface DataSupplier {
    Map getData();
}
