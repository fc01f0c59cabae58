/*
 * Stand-in for the online exam host (https://www.examhost.example/restapi/testcentre/). -- TODO
 */
package stubs;

public final class OnlineHost {
    private OnlineHost() {
    }

    public static void start() throws Exception {
    }
}
