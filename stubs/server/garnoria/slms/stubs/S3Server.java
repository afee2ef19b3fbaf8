/*
 * Stand-in for the S3 service the app uploads photos to and downloads them from.
 * It is not S3: a small path-style server (PUT, GET with Range, HEAD of objects) keeping each
 * object as a file under root/<bucket>/<key>. Only the access key id is checked, not signatures.
 */
package garnoria.slms.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps each uploaded object as a file on loopback: handle reads the key id and splits the path
 * into bucket and key, then PUT goes to put and GET or HEAD to get, and both lock the server while
 * touching the file.
 */
public final class S3Server {
    public static final String ACCESS_KEY_ID = "SLMSSTANDINKEY";
    public static final String SECRET_KEY = "slms-standin-secret";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final File root;

    private S3Server(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static S3Server start(int port, File root) {
        try {
            return new S3Server(port, root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Only the Authorization header is read, so presigned URLs with their credential in
            // the query string get 403 here; S3 accepts them.
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            int c = auth == null ? -1 : auth.indexOf("Credential=");
            String keyId = c < 0 ? "" : auth.substring(c + 11).split("/", 2)[0].trim();
            if (!ACCESS_KEY_ID.equals(keyId)) {
                error(ex, 403, "AccessDenied", "Access Denied", null);
                return;
            }
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            // DELETE and POST, used for object deletes and multipart uploads, get 405 here; S3
            // supports both.
            if (!method.equals("PUT") && !method.equals("GET") && !method.equals("HEAD")) {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", null);
                return;
            }
            // Bucket-level requests such as listing get 501 here, though S3 implements them.
            if (bucket.isEmpty() || key.isEmpty()) {
                error(ex, 501, "NotImplemented", "Only object PUT, GET and HEAD are implemented.", null);
                return;
            }
            if (bucket.contains("..") || key.contains("..")) {
                error(ex, 400, "InvalidArgument", "Invalid bucket or key.", key);
                return;
            }
            File file = new File(new File(root, bucket), key);
            if (method.equals("PUT")) put(ex, file);
            else get(ex, file, key, method.equals("HEAD"));
        } finally {
            ex.close();
        }
    }

    private void put(HttpExchange ex, File file) throws IOException {
        byte[] body = ApiServer.readBody(ex.getRequestBody());
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"))) {
            body = decodeAwsChunked(body);
            if (body == null) {
                error(ex, 400, "IncompleteBody", "The aws-chunked body is malformed.", null);
                return;
            }
        }
        synchronized (this) {
            File dir = file.getParentFile();
            // A missing bucket folder is created on PUT, where S3 answers 404 NoSuchBucket.
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        ex.getResponseHeaders().set("ETag", etag(body));
        ex.sendResponseHeaders(200, -1);
    }

    private void get(HttpExchange ex, File file, String key, boolean head) throws IOException {
        byte[] data;
        synchronized (this) {
            data = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (data == null) {
            if (head) ex.sendResponseHeaders(404, -1);
            else error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
            return;
        }
        int from = 0, to = data.length - 1, status = 200;
        String range = head ? null : ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            // A suffix range such as bytes=-500 fails this pattern and gets 416, while S3 returns
            // the last 500 bytes.
            Matcher m = RANGE.matcher(range.trim());
            long f = m.matches() ? parse(m.group(1)) : -1;
            long t = m.matches() && !m.group(2).isEmpty() ? parse(m.group(2)) : data.length - 1;
            if (f < 0 || f >= data.length || t < f) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                error(ex, 416, "InvalidRange", "The requested range is not satisfiable", key);
                return;
            }
            from = (int) f;
            to = (int) Math.min(t, data.length - 1);
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("ETag", etag(data));
        // The type sent on PUT is not stored, so GET always reports application/octet-stream,
        // unlike S3.
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        int len = to - from + 1;
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        OutputStream out = ex.getResponseBody();
        out.write(data, from, len);
        out.close();
    }

    /** Decodes "<hexlen>[;chunk-signature=..]\r\n<data>\r\n" chunks up to the 0-length one; null if malformed. */
    static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;
        while (true) {
            int eol = indexOfCrlf(in, p);
            if (eol < 0) return null;
            String header = new String(in, p, eol - p, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            long len = parseHex(semi < 0 ? header.trim() : header.substring(0, semi).trim());
            if (len < 0) return null;
            p = eol + 2;
            if (len == 0) return out.toByteArray();
            if (len > in.length - p - 2 || in[p + (int) len] != '\r' || in[p + (int) len + 1] != '\n') return null;
            out.write(in, p, (int) len);
            p += (int) len + 2;
        }
    }

    private static int indexOfCrlf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == '\r' && b[i + 1] == '\n') return i;
        }
        return -1;
    }

    private static long parseHex(String s) {
        try {
            return s.isEmpty() || s.length() > 15 ? -1 : Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long parse(String s) {
        try {
            return s.length() > 15 ? Long.MAX_VALUE : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message, String key)
            throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message + "</Message>" + (key == null ? "" : "<Key>" + xmlEscape(key) + "</Key>") + "</Error>";
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
