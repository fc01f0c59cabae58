package app.state;

/**
 * Calculator settings.
 */
public final class AppConfig {
    /** Decimal places kept in calculator results (division keeps its own 8). */
    public static int decimalPlaces = 8;
}
