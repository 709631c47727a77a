/*
 * Stand-in for the three servers the app calls, none of which can be had here: the API server
 * (UrlType, http://203.0.113.10:8800/app/), the content host of the product lists and their
 * images (http://203.0.113.10/h5/...) and the site host (http://site.example/app/: version.txt,
 * appsflyer.txt and the update package). It listens on 127.0.0.1 as the HTTP proxy that the JVM's
 * http.proxyHost/http.proxyPort point at, so it sees each request's absolute address and answers
 * by its host and path. Nothing is sent on anywhere.
 *
 * The API keeps users, SMS codes and tokens in memory. An SMS code is "sent" by printing it on
 * this program's output. Everything else is a file under the www folder, by host and path; a file
 * of the same host and path under the optional overlay folder is served in its place.
 *
 * Run: java stubs/backend/BackendStub.java <port> <www folder> [<overlay folder>]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    private static final String API = "/app/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path www;
    private final Path overlay;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    BackendStub(Path www, Path overlay) {
        this.www = www;
        this.overlay = overlay;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path overlay = args.length > 2 ? Paths.get(args[2]) : null;
        BackendStub stub = new BackendStub(Paths.get(args[1]), overlay);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path.startsWith(API + "user/") || path.startsWith(API + "product/")) {
                api(exchange, path.substring(API.length()));
            } else {
                file(exchange, uri.getHost(), path);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, reply(1, "bad request: " + e.getMessage(), null));
        } finally {
            exchange.close();
        }
    }

    private void file(HttpExchange exchange, String host, String path) throws IOException {
        Path file = null;
        for (Path root : new Path[]{overlay, www}) {
            if (root != null && host != null && !path.contains("..")
                    && Files.isRegularFile(root.resolve(host + path))) {
                file = root.resolve(host + path);
                break;
            }
        }
        System.out.println("GET http://" + host + path + (file == null ? " -> 404" : ""));
        if (file == null) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/json; charset=utf-8";
    }

    private void api(HttpExchange exchange, String endpoint) throws IOException {
        String body = read(exchange.getRequestBody());
        System.out.println(exchange.getRequestMethod() + " " + endpoint);
        switch (endpoint) {
            case "user/v1/sendRegisterSmsCode": {
                String phone = form(body).get("phone");
                send(exchange, 200, passwords.containsKey(phone)
                        ? reply(1, "Nomor sudah terdaftar", null) : sendSms(phone));
                break;
            }
            case "user/v1/sendPwdSmsCode": {
                String phone = form(body).get("phone");
                send(exchange, 200, passwords.containsKey(phone)
                        ? sendSms(phone) : reply(1, "Nomor belum terdaftar", null));
                break;
            }
            case "user/v1/register":
            case "user/v1/retrievePassword": {
                String phone = field(body, "phone");
                boolean register = endpoint.endsWith("register");
                if (register == passwords.containsKey(phone)) {
                    send(exchange, 200, reply(1, register ? "Nomor sudah terdaftar" : "Nomor belum terdaftar", null));
                } else if (phone == null || !smsCodes.remove(phone, field(body, "smsCode"))) {
                    send(exchange, 200, reply(1, "Kode verifikasi salah", null));
                } else {
                    passwords.put(phone, field(body, "password"));
                    send(exchange, 200, reply(0, "success", null));
                }
                break;
            }
            case "user/v1/login": {
                String password = passwords.get(String.valueOf(field(body, "phone")));
                if (password == null || !password.equals(field(body, "password"))) {
                    send(exchange, 200, reply(1, "Nomor ponsel atau kata sandi salah", null));
                } else {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    send(exchange, 200, reply(0, "success", "{\"token\":\"" + token + "\"}"));
                }
                break;
            }
            case "product/v1/listProduct": {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7))) {
                    send(exchange, 200, reply(0, "success", "{\"list\":[]}"));
                } else {
                    send(exchange, 401, "{\"code\":401,\"message\":\"Unauthorized\"}");
                }
                break;
            }
            default:
                send(exchange, 404, reply(404, "not found", null));
        }
    }

    private String sendSms(String phone) {
        if (phone == null || phone.isEmpty()) {
            return reply(1, "Nomor ponsel kosong", null);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": kode verifikasi " + code);
        return reply(0, "success", null);
    }

    private static String reply(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }

    /** A string field of a flat JSON object, as the app's requests send them. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
