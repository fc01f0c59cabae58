/*
 * Holds one shared integer constant, zero, set in a static initializer.
 */
package touch;

import java.util.HashMap;

public abstract class Defaults {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new HashMap();
    }
}
