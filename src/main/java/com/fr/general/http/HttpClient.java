package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request to another server: the parameters are posted to the URL as a form (UTF-8), and the answer is
 * read once, when it is first asked for.
 */
public class HttpClient {

    private final String url;
    private final Map params;

    private int responseCode;
    private byte[] responseBytes;

    public HttpClient(String url, Map params) {
        this.url = url;
        this.params = params;
    }

    /**
     * @return the body of a request to this server
     */
    public static InputStream getInputStream(HttpServletRequest req) throws IOException {
        return req.getInputStream();
    }

    public int getResponseCode() throws IOException {
        send();
        return responseCode;
    }

    /**
     * @return the body of the answer (an error page where the status is not 200)
     */
    public byte[] getResponseBytes() throws IOException {
        send();
        return responseBytes;
    }

    public String getResponseText(String charset) throws IOException {
        return new String(getResponseBytes(), charset);
    }

    private void send() throws IOException {
        if (responseBytes != null) {
            return;
        }
        StringBuilder form = new StringBuilder();
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            responseCode = con.getResponseCode();
            InputStream in = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            responseBytes = bytes.toByteArray();
        } finally {
            con.disconnect();
        }
    }
}
