/*
 * Starts the stand-in servers of stubs/: the LAN server (port 93, or -Dlan.port) and the online
 * exam host (HTTPS on port 443 under www.examhost.example). One command runs them alone:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StandIns
 * Tests and the start command call ensureStarted(), which starts them once per JVM.
 * Plain data is read from stubs/data; what the app sends is kept under target/stubs-state.
 */
package stubs;

import java.io.File;

public final class StandIns {
    private StandIns() {
    }

    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data")).getAbsoluteFile();
    public static final File STATE = new File(System.getProperty("stubs.state", "target/stubs-state")).getAbsoluteFile();

    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty("stubs.started") != null) return;
        STATE.mkdirs();
        LanServer lan = new LanServer(DATA);
        MainScreen.install(lan);
        LocalTests.install(lan);
        VirtualClass.install(lan);
        lan.start(Integer.getInteger("lan.port", 93));
        OnlineHost.start();
        System.setProperty("stubs.started", "true");
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("Stand-in servers running; Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
