/*
 * Starts the stand-ins for the app's web API (ApiServer) and for S3 (S3Server) for manual runs.
 * These are stand-in servers, not the real services.
 */
package garnoria.slms.stubs;

import java.io.File;

public final class StandIns {
    private StandIns() {
    }

    /** Arguments (all optional): api port (8080), s3 port (9000), s3 root folder (./target/s3). */
    public static void main(String[] args) throws InterruptedException {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int s3Port = args.length > 1 ? Integer.parseInt(args[1]) : 9000;
        File root = new File(args.length > 2 ? args[2] : "./target/s3");
        final ApiServer api = ApiServer.start(apiPort);
        final S3Server s3 = S3Server.start(s3Port, root);
        String apiBase = "http://127.0.0.1:" + api.port();
        String s3Base = "http://127.0.0.1:" + s3.port();
        System.out.println("Web API stand-in: " + apiBase + "/slms/api/");
        System.out.println("S3 stand-in:      " + s3Base + " (root " + root.getAbsolutePath() + ")");
        System.out.println("Pass the app: -Dslms.base_url=" + apiBase + "/slms/api/"
                + " -Dslms.service_desk_url=" + apiBase + "/service_desk/conatctServiceDesk/"
                + " -Dslms.s3.endpoint=" + s3Base);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                api.stop();
                s3.stop();
            }
        }));
        Thread.currentThread().join();
    }
}
