// Starts the back-end and dashcam stand-ins (see README).
package server;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Starts both stand-ins on the loopback address and keeps them running until the process ends:
 * the back end (server.BackendServer, port 8080, or the first argument) and the dashcam
 * (server.DashcamServer, port 8089, serving stubs/server/dashcam/, or the second argument).
 * Run from the project root: mvn -q compile exec:java -Dexec.mainClass=server.StandIns
 * The app then reaches the back end with the system property server=http://127.0.0.1:8080.
 */
public class StandIns {

    public static void main(String[] args) throws InterruptedException {
        int backendPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dashcamFolder = new File(args.length > 1 ? args[1] : "stubs/server/dashcam");
        BackendServer.verbose = true;
        final BackendServer backend = BackendServer.start(backendPort);
        final DashcamServer dashcam = DashcamServer.start(8089, dashcamFolder);
        System.out.println("back end on http://127.0.0.1:" + backend.port() + " (seed stubs/server/seed.json)");
        System.out.println("dashcam on http://127.0.0.1:" + dashcam.port() + " serving " + dashcamFolder.getAbsolutePath());
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                backend.stop();
                dashcam.stop();
                done.countDown();
            }
        });
        done.await();
    }
}
