/*
 * Stand-in for the object storage service that LogUploadUtils writes to through the served OSS SDK,
 * on 127.0.0.1 only (path style: /bucket/key). It answers the calls the SDK makes for putObject
 * and for a multipart upload (initiate, upload part, complete), accepts only requests signed with
 * credentials the STS stand-in (BackendServer's sts/ossAuth) handed out, and stores the objects.
 * A raw socket server, since the SDK reads the ETag and Content-Type headers case-sensitively.
 */
package net.mivabex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssServer {
    private final ServerSocket server;
    private final BackendServer sts;
    /** Stored objects by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private volatile boolean stopped;

    public OssServer(BackendServer sts) throws IOException {
        this.sts = sts;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "oss-stand-in");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "oss-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        stopped = true;
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            while (true) {
                String requestLine = line(in);
                if (requestLine == null || requestLine.isEmpty()) return;
                Map<String, String> headers = new HashMap<>();
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String[] parts = requestLine.split(" ");
                respond(out, parts[0], parts[1], headers, body);
            }
        } catch (IOException | RuntimeException e) {
            // connection closed
        }
    }

    private void respond(OutputStream out, String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        int q = target.indexOf('?');
        String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8).substring(1);
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = headers.get("x-oss-security-token");
        String auth = headers.getOrDefault("authorization", "");
        String keyId = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.indexOf(':')) : null;
        if (keyId == null || token == null || !token.equals(sts.stsTokens.get(keyId))) {
            send(out, 403, null, xml("Error", "<Code>InvalidAccessKeyId</Code><Message>unknown credentials</Message><RequestId>"
                    + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId>"));
            return;
        }
        String etag = "\"" + md5(body) + "\"";
        if (method.equals("PUT") && query.containsKey("partNumber")) {
            TreeMap<Integer, byte[]> upload = uploads.get(query.get("uploadId"));
            if (upload == null) {
                send(out, 404, null, xml("Error", "<Code>NoSuchUpload</Code><Message>no such upload</Message>"));
                return;
            }
            upload.put(Integer.parseInt(query.get("partNumber")), body);
            send(out, 200, etag, null);
        } else if (method.equals("PUT")) {
            objects.put(path, body);
            send(out, 200, etag, null);
        } else if (method.equals("POST") && query.containsKey("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new TreeMap<>());
            send(out, 200, null, xml("InitiateMultipartUploadResult", "<Bucket>" + bucket(path) + "</Bucket><Key>" + key(path)
                    + "</Key><UploadId>" + id + "</UploadId>"));
        } else if (method.equals("POST") && query.containsKey("uploadId")) {
            TreeMap<Integer, byte[]> upload = uploads.remove(query.get("uploadId"));
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            // The ETags listed in the completion body are ignored, and parts are joined in the
            // order their PartNumber tags appear; the real service checks each listed ETag against
            // the part that was uploaded.
            Matcher part = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            while (upload != null && part.find()) whole.write(upload.get(Integer.parseInt(part.group(1))));
            if (upload == null) {
                send(out, 404, null, xml("Error", "<Code>NoSuchUpload</Code><Message>no such upload</Message>"));
                return;
            }
            objects.put(path, whole.toByteArray());
            send(out, 200, null, xml("CompleteMultipartUploadResult", "<Location>" + endpoint() + "/" + path + "</Location><Bucket>"
                    + bucket(path) + "</Bucket><Key>" + key(path) + "</Key><ETag>\"" + md5(whole.toByteArray()) + "\"</ETag>"));
        } else {
            // GET, HEAD and DELETE all land here with 405, whereas the real service reads,
            // inspects and deletes objects.
            send(out, 405, null, xml("Error", "<Code>MethodNotAllowed</Code><Message>" + method + "</Message>"));
        }
    }

    private static String bucket(String path) {
        return path.substring(0, path.indexOf('/'));
    }

    private static String key(String path) {
        return path.substring(path.indexOf('/') + 1);
    }

    private static String xml(String root, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + inner + "</" + root + ">";
    }

    private static void send(OutputStream out, int status, String etag, String xml) throws IOException {
        byte[] body = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
        head.append("x-oss-request-id: ").append(UUID.randomUUID().toString().replace("-", "")).append("\r\n");
        if (etag != null) head.append("ETag: ").append(etag).append("\r\n");
        if (xml != null) head.append("Content-Type: application/xml\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') return line.toString(StandardCharsets.UTF_8.name()).replace("\r", "");
            line.write(c);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8.name());
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
