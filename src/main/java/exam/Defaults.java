/*
 * Holds the shared starting index constant, which is zero.
 */
package exam;

import java.util.Random;

public abstract class Defaults {
    public static final int initialIndex = 0;

    static {
        new Random();
    }
}
