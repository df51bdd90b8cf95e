package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The webapp, copied to target/ and served by an embedded Jetty with its real web.xml, once for all tests.
 */
public class TestServer {

    private static Server server;
    private static String base;
    private static File webInf;

    public static synchronized String start() throws Exception {
        if (server == null) {
            Path copy = Paths.get("target", "test-webapp");
            deleteTree(copy);
            copyTree(Paths.get("src", "main", "webapp"), copy);
            webInf = copy.resolve("WEB-INF").toFile();
            server = new Server(0);
            WebAppContext context = new WebAppContext(copy.toString(), "/WebReport");
            context.setParentLoaderPriority(true);
            server.setHandler(context);
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/WebReport/ReportServer";
        }
        return base;
    }

    /**
     * The WEB-INF folder the running server works in.
     */
    public static File webInf() throws Exception {
        start();
        return webInf;
    }

    public static Response get(String query) throws Exception {
        return request("GET", query, null, null);
    }

    public static Response post(String query, String contentType, byte[] body) throws Exception {
        return request("POST", query, contentType, body);
    }

    private static Response request(String method, String query, String contentType, byte[] body) throws Exception {
        return request(method, query, contentType, body, null);
    }

    private static Response request(String method, String query, String contentType, byte[] body, Client client) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(start() + "?" + query).openConnection();
        con.setRequestMethod(method);
        if (client != null) {
            con.setInstanceFollowRedirects(false);
            if (client.cookie != null) {
                con.setRequestProperty("Cookie", client.cookie);
            }
            if (client.userAgent != null) {
                con.setRequestProperty("User-Agent", client.userAgent);
            }
        }
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
        }
        int status = con.getResponseCode();
        String setCookie = con.getHeaderField("Set-Cookie");
        if (client != null && setCookie != null) {
            client.cookie = setCookie.split(";")[0];
        }
        InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return new Response(status, con.getContentType(), con.getHeaderField("Location"), bytes.toByteArray());
    }

    private static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> paths = Files.walk(path)) {
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /**
     * A browser of its own: it keeps the session cookie the server gives it and does not follow redirects.
     */
    public static class Client {
        private String cookie;
        private String userAgent;

        public Client() {
        }

        /**
         * A browser that names itself by the User-Agent.
         */
        public Client(String userAgent) {
            this.userAgent = userAgent;
        }

        public Response get(String query) throws Exception {
            return request("GET", query, null, null, this);
        }

        /**
         * Posts the form fields, given as name, value, name, value...
         */
        public Response post(String query, String... fields) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            return request("POST", query, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"), this);
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final String location;
        public final byte[] body;

        Response(int status, String contentType, String location, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.location = location;
            this.body = body;
        }

        public String text() throws IOException {
            return new String(body, "UTF-8");
        }
    }
}
