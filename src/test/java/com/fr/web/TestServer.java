package com.fr.web;

import com.fr.adhoc.report.ADHOCReportlet;
import com.fr.adhoc.report.NormalADHOCReport;
import com.fr.json.JSONObject;
import com.fr.report.module.EngineModuleFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.Formlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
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

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The webapp, copied to target/ and served by an embedded Jetty with its real web.xml, once for all tests; beside
 * ReportServer, the tests' own PastLicencePrompt opens templates and forms past WebletDealer's licence prompt.
 */
public class TestServer {

    private static Server server;
    private static String base;
    private static String pastPrompt;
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
            context.addServlet(new ServletHolder(new PastLicencePrompt()), "/PastLicencePrompt");
            server.setHandler(context);
            server.start();
            String root = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/WebReport/";
            base = root + "ReportServer";
            pastPrompt = root + "PastLicencePrompt";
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

    /**
     * Opens the template (reportlet=, op=write or op=view with reportlet=), form (formlet=) or ad-hoc report
     * (op=fr_adhoc) of the query past the licence prompt; the session it answers is served by ReportServer.
     */
    public static Response open(String query) throws Exception {
        start();
        return request("GET", pastPrompt, query, null, null, null);
    }

    public static Response post(String query, String contentType, byte[] body) throws Exception {
        return request("POST", query, contentType, body);
    }

    private static Response request(String method, String query, String contentType, byte[] body) throws Exception {
        return request(method, start(), query, contentType, body, null);
    }

    private static Response request(String method, String url, String query, String contentType, byte[] body, Client client) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url + "?" + query).openConnection();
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
            return request("GET", start(), query, null, null, this);
        }

        /**
         * Opens the weblet of the query past the licence prompt, as TestServer.open does.
         */
        public Response open(String query) throws Exception {
            start();
            return request("GET", pastPrompt, query, null, null, this);
        }

        /**
         * Posts the form fields, given as name, value, name, value...
         */
        public Response post(String query, String... fields) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            return request("POST", start(), query, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"), this);
        }
    }

    /**
     * What WebletDealer does once its licence prompt is passed: the weblet that ReportServer would hand to it is
     * dealt with, an error answered with the error page.
     */
    private static class PastLicencePrompt extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse res) {
            try {
                try {
                    weblet(req).dealWeblet(req, res);
                } catch (Exception e) {
                    res.reset();
                    ErrorHandlerHelper.getErrorHandler().error(req, res, e);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static Weblet weblet(HttpServletRequest req) throws Exception {
            if ("fr_adhoc".equals(req.getParameter("op"))) {
                return new ADHOCReportlet(NormalADHOCReport.createReport(new JSONObject(req.getParameter("spec"))));
            }
            if (req.getParameter("formlet") != null) {
                return new Formlet(req.getParameter("formlet"), false, null);
            }
            return EngineModuleFactory.generateReportlet(req.getParameter("reportlet"));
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
