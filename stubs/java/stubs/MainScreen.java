/*
 * Part of the LAN server's stand-in (stubs/): endpoints of one part of the app. -- TODO
 */
package stubs;

public final class MainScreen {
    private MainScreen() {
    }

    public static void install(LanServer lan) {
    }
}
