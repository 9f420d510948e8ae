/*
 * Stand-in for the festival's content server, which no host in the code names: a small HTTP
 * server on the loopback address. GET serves the files of a folder (the version file, the zips,
 * feeds, XML, JSON...). POST keeps the body it is sent under posted/<path>/<n> in that folder
 * and answers with n, the number of the kept item.
 *
 * Run: java stubs/server/contentserver/ContentServer.java FOLDER [PORT]   (port 8089 by default)
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class ContentServer {

    private final Path folder;
    private final HttpServer server;

    private ContentServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Serve a folder on a loopback port */
    public static ContentServer start(Path folder, int port) throws IOException {
        ContentServer contentServer = new ContentServer(folder, port);
        contentServer.server.start();
        return contentServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies posted to a path, oldest first */
    public List<String> posts(String path) throws IOException {
        List<String> bodies = new ArrayList<>();
        Path dir = folder.resolve("posted").resolve(path.replaceAll("^/+", ""));
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files.sorted((a, b) -> Integer.compare(number(a), number(b)))::iterator)
                    bodies.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            }
        }
        return bodies;
    }

    private static int number(Path file) {
        return Integer.parseInt(file.getFileName().toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            if ("POST".equals(exchange.getRequestMethod()) || "PUT".equals(exchange.getRequestMethod())) {
                Path dir = inside(folder.resolve("posted").resolve(path));
                byte[] body = exchange.getRequestBody().readAllBytes();
                int n;
                synchronized (this) {
                    Files.createDirectories(dir);
                    try (Stream<Path> files = Files.list(dir)) {
                        n = (int) files.count() + 1;
                    }
                    Files.write(dir.resolve(Integer.toString(n)), body);
                }
                send(exchange, 200, Integer.toString(n).getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = inside(folder.resolve(path));
                if (Files.isRegularFile(file))
                    send(exchange, 200, Files.readAllBytes(file));
                else
                    send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (SecurityException e) {
            send(exchange, 403, "Forbidden".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A path must stay inside the served folder */
    private Path inside(Path path) {
        Path normalized = path.normalize();
        if (!normalized.startsWith(folder))
            throw new SecurityException(path.toString());
        return normalized;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer FOLDER [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(Paths.get(args[0]), port);
        System.out.println("Serving " + Paths.get(args[0]).toAbsolutePath() + " on http://localhost:" + port + "/");
    }
}
