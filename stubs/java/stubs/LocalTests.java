/*
 * Part of the LAN server's stand-in (stubs/): endpoints of one part of the app. -- TODO
 */
package stubs;

public final class LocalTests {
    private LocalTests() {
    }

    public static void install(LanServer lan) {
    }
}
