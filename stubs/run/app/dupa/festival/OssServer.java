// Stand-in for the Aliyun OSS service: on loopback, keeps the objects of the buckets it was started
// with and answers PutObject, HeadObject and the multipart upload (initiate, upload part, list
// parts, complete) as the OSS SDK asks for them, path-style (/bucket/key) as the SDK sends them to
// an IP endpoint. Answers carry ETag, x-oss-request-id and x-oss-hash-crc64ecma (the SDK's CRC64).
// Plain sockets: the SDK looks headers up by their exact or lower-case name, and the JDK's
// HttpServer would send them as "Etag" or "X-oss-request-id".
package app.dupa.festival;

import com.alibaba.sdk.android.oss.common.utils.CRC64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OssServer {
    private final ServerSocket socket;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int ids;
    /** When set, answers carry a CRC-64 that is not the one of the stored bytes. */
    public volatile boolean wrongCrc;
    /** When set, uploads are answered as done but not kept. */
    public volatile boolean discard;

    private OssServer(ServerSocket socket, List<String> names) {
        this.socket = socket;
        for (String name : names) {
            buckets.put(name, new ConcurrentHashMap<>());
        }
    }

    /** Starts on 127.0.0.1 (port 0: any free port) with these buckets, empty. */
    public static OssServer start(int port, List<String> buckets) throws IOException {
        OssServer oss = new OssServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), buckets);
        daemon(oss::accept);
        return oss;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            socket.close();
            for (Socket s : open) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** The stored bytes of an object, or null. */
    public byte[] object(String bucket, String key) {
        Map<String, byte[]> objects = buckets.get(bucket);
        return objects == null ? null : objects.get(key);
    }

    /** The requests so far, as "METHOD /bucket/key?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "oss-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                open.add(s);
                daemon(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the requests of one kept-alive connection, bodies by Content-Length. */
    private void serve(Socket s) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream())) {
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                // The body's size comes only from Content-Length; chunked transfer encoding, which
                // a real HTTP server decodes, is not handled here.
                int length = 0;
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    if (h.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(h.substring(15).trim());
                    }
                }
                String[] request = line.split(" ");
                handle(request[0], URI.create(request[1]), in.readNBytes(length), s.getOutputStream());
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8).trim();
    }

    private void handle(String method, URI uri, byte[] body, OutputStream out) throws IOException {
        String path = uri.getPath();
        String query = uri.getRawQuery();
        Map<String, String> q = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Map<String, String> headers = new LinkedHashMap<>();
        synchronized (this) {
            // No Authorization header or signature is checked, so every request is served, whereas
            // OSS rejects requests whose signature does not match.
            requests.add(method + " " + path + (query == null ? "" : "?" + query));
            headers.put("x-oss-request-id", String.format("5F0055AA%016X", ++ids));
        }
        String[] parts = path.substring(1).split("/", 2);
        String bucket = parts[0];
        String key = parts.length > 1 ? parts[1] : "";
        Map<String, byte[]> objects = buckets.get(bucket);
        String upload = q.get("uploadId");
        if (objects == null) {
            error(out, method, headers, 404, "NoSuchBucket", "The specified bucket does not exist.");
        } else if (upload != null && !uploads.containsKey(upload)) {
            error(out, method, headers, 404, "NoSuchUpload", "The specified upload does not exist.");
        } else if (method.equals("PUT") && upload != null) {
            uploads.get(upload).put(Integer.valueOf(q.get("partNumber")), body);
            send(out, method, headers, 200, body, null);
        } else if (method.equals("PUT")) {
            keep(objects, key, body);
            send(out, method, headers, 200, body, null);
        } else if (method.equals("HEAD") && objects.containsKey(key)) {
            send(out, method, headers, 200, objects.get(key), null);
        } else if (method.equals("HEAD")) {
            error(out, method, headers, 404, "NoSuchKey", "The specified key does not exist.");
        } else if (method.equals("POST") && q.containsKey("uploads")) {
            String id = String.format("%032X", System.nanoTime());
            uploads.put(id, new TreeMap<>());
            send(out, method, headers, 200, null, "<InitiateMultipartUploadResult><Bucket>" + bucket
                    + "</Bucket><Key>" + key + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("GET") && upload != null) {
            StringBuilder xml = new StringBuilder("<ListPartsResult><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + upload + "</UploadId><PartNumberMarker>0</PartNumberMarker>"
                    + "<MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
            // All parts are listed in one answer; the max-parts and part-number-marker query
            // values that OSS pages by are ignored.
            for (Map.Entry<Integer, byte[]> part : uploads.get(upload).entrySet()) {
                xml.append("<Part><PartNumber>").append(part.getKey())
                        .append("</PartNumber><LastModified>2024-01-01T00:00:00.000Z</LastModified><ETag>")
                        .append(etag(part.getValue())).append("</ETag><Size>").append(part.getValue().length)
                        .append("</Size></Part>");
            }
            send(out, method, headers, 200, null, xml.append("</ListPartsResult>").toString());
        } else if (method.equals("POST") && upload != null) {
            TreeMap<Integer, byte[]> stored = uploads.remove(upload);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            // Parts are joined in the order their PartNumber elements appear in the body; the
            // ETags listed with them are not compared with the stored parts as OSS does.
            Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            while (m.find()) {
                whole.writeBytes(stored.get(Integer.valueOf(m.group(1))));
            }
            byte[] data = whole.toByteArray();
            keep(objects, key, data);
            send(out, method, headers, 200, data, "<CompleteMultipartUploadResult><Location>" + endpoint() + path
                    + "</Location><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><ETag>" + etag(data)
                    + "</ETag></CompleteMultipartUploadResult>");
        } else {
            // A GET of an object and any DELETE also end here with 405, where OSS would return or
            // remove the object.
            error(out, method, headers, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private void keep(Map<String, byte[]> objects, String key, byte[] data) {
        if (!discard) {
            objects.put(key, data);
        }
    }

    /**
     * Answers with the ETag and CRC-64 of data (when given) and an XML body (when given); a HEAD
     * answer gives data's length and no body.
     */
    private void send(OutputStream out, String method, Map<String, String> headers, int code, byte[] data, String xml)
            throws IOException {
        byte[] answer = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
        boolean head = method.equals("HEAD");
        if (data != null) {
            CRC64 crc = new CRC64();
            crc.update(data, data.length);
            headers.put("ETag", etag(data));
            headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(wrongCrc ? ~crc.getValue() : crc.getValue()));
        }
        if (xml != null) {
            headers.put("Content-Type", "application/xml");
        }
        headers.put("Content-Length", String.valueOf(head && data != null ? data.length : answer.length));
        StringBuilder text = new StringBuilder("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n");
        headers.forEach((name, value) -> text.append(name).append(": ").append(value).append("\r\n"));
        out.write(text.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(head ? new byte[0] : answer);
        out.flush();
    }

    private void error(OutputStream out, String method, Map<String, String> headers, int code, String error,
                       String message) throws IOException {
        send(out, method, headers, code, null, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error
                + "</Code><Message>" + message + "</Message><RequestId>" + headers.get("x-oss-request-id")
                + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private static String etag(byte[] data) {
        try {
            return '"' + HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(data)) + '"';
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
