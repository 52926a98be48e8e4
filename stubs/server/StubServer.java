/*
 * Stand-in for the servers the app talks to, which can't be had here: the maker's file server
 * (drawings, daily tasks, historical prices, sequence and jackpot files, help pages), its message
 * and upload endpoints, and the online lottery vendor (price lists, drawings request, orders,
 * checkout) and the time servers (SNTP). JDK classes only; listens on 127.0.0.1.
 *
 *   java stubs/server/StubServer.java PORT [DATA_DIR] [RECEIVED_DIR]
 *
 * GET /<path> serves DATA_DIR/<path> (the query is ignored, except ?fields=v on a price list,
 * which answers its "v" value alone). The vendor's drawings request
 * (/api/client/v1/drawings?lottery=NAME) answers DATA_DIR/api/client/v1/drawings/NAME, or the
 * vendor's answer without a drawing for a lottery that has no file there. Any POST is answered
 * 200 and kept as a numbered file in RECEIVED_DIR, with its path and headers. The vendor's checkout (/warenkorb) is a purchase: it
 * answers unpaid, redirecting to the app's return URI without success, unless a test has called
 * POST /_test/checkout?paid=true&cost=CENTS (the amount the vendor reports as paid).
 *
 * SNTP: UDP 127.0.0.1:123 (binding it needs root) is answered with this machine's clock, as a
 * time server answers: the request's transmit time as originate time, then receive and transmit
 * times. When the port can't be had the HTTP server runs on without it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HttpServer context sends every request through handle, which chooses by method and path
 * among recording a POST, the cart redirect, the drawings answer and a file read from the data
 * folder. The paid flag and cost set by the test POST are volatile fields, read by later cart
 * requests on other threads. start must follow construction, and it also opens the SNTP socket,
 * which a daemon thread serves until stop closes it.
 */
public class StubServer {
    private final Path data;
    private final Path received;
    private final AtomicInteger count = new AtomicInteger();
    private volatile boolean paid;
    private volatile String paidCost = "0";
    private final HttpServer server;
    private DatagramSocket sntp;

    /** The vendor's answer to a drawings request for a lottery without a drawing. */
    static final String NO_DRAWING = "{\n \"last\": [],\n \"next\": []\n}\n";
    static final int SNTP_PORT = 123;
    /** Seconds from 1900 (NTP) to 1970 (Java). */
    private static final long NTP_EPOCH = 2208988800L;

    public StubServer(int port, Path data, Path received) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        this.received = received;
        Files.createDirectories(received);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        startSntp();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (sntp != null) sntp.close();
    }

    /** True while SNTP is answered on 127.0.0.1:123. */
    public boolean sntpBound() {
        return sntp != null && !sntp.isClosed();
    }

    private void startSntp() {
        try {
            sntp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), SNTP_PORT));
        } catch (SocketException e) {
            System.err.println("StubServer: no SNTP on 127.0.0.1:" + SNTP_PORT + " (" + e.getMessage() + ")");
            return;
        }
        DatagramSocket socket = sntp;
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[48];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    long received = System.currentTimeMillis();
                    if (request.getLength() < 48) continue;
                    socket.send(new DatagramPacket(sntpReply(buffer, received), 48, request.getSocketAddress()));
                } catch (IOException e) {
                    // closed by stop(), or one bad packet: go on while open
                }
            }
        }, "StubServer-SNTP");
        thread.setDaemon(true);
        thread.start();
    }

    /** The server's reply to a client's request (RFC 4330): mode 4, stratum 1, the client's version. */
    static byte[] sntpReply(byte[] request, long receivedMillis) {
        byte[] reply = new byte[48];
        int version = (request[0] >> 3) & 7;
        reply[0] = (byte) ((version == 0 ? 4 : version) << 3 | 4);
        reply[1] = 1;                   // stratum: a primary server
        reply[2] = request[2];          // poll interval as asked
        reply[3] = (byte) -20;          // precision, about a microsecond
        System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, reply, 12, 4);
        writeTimestamp(reply, 16, receivedMillis);           // reference: the clock was read now
        System.arraycopy(request, 40, reply, 24, 8);        // originate: the client's transmit time
        writeTimestamp(reply, 32, receivedMillis);
        writeTimestamp(reply, 40, System.currentTimeMillis());
        return reply;
    }

    private static void writeTimestamp(byte[] out, int offset, long millis) {
        long seconds = Math.floorDiv(millis, 1000L) + NTP_EPOCH;
        long fraction = Math.floorMod(millis, 1000L) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            out[offset + i] = (byte) (seconds >> (24 - 8 * i));
            out[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                if (path.equals("/_test/checkout")) {
                    paid = Boolean.parseBoolean(query.get("paid"));
                    paidCost = query.getOrDefault("cost", "0");
                } else {
                    keep(ex, path, body);
                }
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/warenkorb")) {
                checkout(ex, query);
            } else if (path.equals("/api/client/v1/drawings")) {
                drawings(ex, query.getOrDefault("lottery", ""));
            } else {
                serveFile(ex, path, query);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Path file = data.resolve(path.substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] content = Files.readAllBytes(file);
        if ("v".equals(query.get("fields"))) {
            Matcher m = Pattern.compile("\"v\"\\s*:\\s*(\\d+)").matcher(new String(content, StandardCharsets.UTF_8));
            content = (m.find() ? m.group(1) : "0").getBytes(StandardCharsets.UTF_8);
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".json") || path.contains("/api/") ? "application/json" : "text/plain";
        send(ex, 200, type, content);
    }

    /** The vendor's next drawing of the lottery, from its file; without one, no drawing. */
    private void drawings(HttpExchange ex, String lottery) throws IOException {
        Path file = data.resolve("api/client/v1/drawings").resolve(lottery);
        boolean held = lottery.matches("[A-Za-z0-9]+") && Files.isRegularFile(file);
        send(ex, 200, "application/json", held ? Files.readAllBytes(file) : NO_DRAWING.getBytes(StandardCharsets.UTF_8));
    }

    /** The cart: answers with the vendor's return URI (scheme: the cart's partner id), successful only when a test set it paid. */
    private void checkout(HttpExchange ex, Map<String, String> query) throws IOException {
        String order = String.valueOf(query.getOrDefault("o", "0"));
        String location = query.getOrDefault("pid", "lottoland") + "://lottoland/" + order + (paid ? "?status=success&cost=" + paidCost : "?status=failure");
        keep(ex, "/warenkorb", ex.getRequestURI().toString().getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/plain", location.getBytes(StandardCharsets.UTF_8));
    }

    private void keep(HttpExchange ex, String path, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder(ex.getRequestMethod()).append(' ').append(path).append('\n');
        ex.getRequestHeaders().forEach((k, v) -> head.append(k).append(": ").append(String.join(",", v)).append('\n'));
        Path file = received.resolve(String.format("%04d%s.txt", count.incrementAndGet(), path.replace('/', '_')));
        Files.write(file, (head + "\n" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Path received = args.length > 2 ? Paths.get(args[2]) : Paths.get("target/stub-received");
        StubServer server = new StubServer(port, data, received);
        int bound = server.start();
        System.out.println("StubServer on http://127.0.0.1:" + bound + "/ serving " + data + ", keeping POSTs in " + received
                + (server.sntpBound() ? "; SNTP on 127.0.0.1:" + SNTP_PORT : ""));
    }
}
