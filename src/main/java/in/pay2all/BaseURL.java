package in.pay2all;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Root of the app's HTTP API; every request is BASICURL plus its path, e.g. BASICURL + "user".
 * It points at the API stand-in on this machine (stubs/api, started as the README says); tests
 * point it at the port they started the stand-in on.
 */
public class BaseURL {
    public static String BASICURL = "http://127.0.0.1:8080/api/";

    /**
     * Sends one request to BASICURL + path, with the token as bearer when there is one: a POST of
     * the form-encoded query, or a GET when the query is null. Returns the reply's body (the error
     * body when the status isn't 200), or null when the server can't be reached.
     */
    public static String request(String path, String token, String query) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BASICURL + path).openConnection();
            conn.setReadTimeout(40000);
            conn.setConnectTimeout(40000);
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            conn.setRequestProperty("Accept", "application/json");
            if (query != null) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
                Writer writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                writer.write(query);
                writer.flush();
            }
            InputStream in = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                body.append(line);
            }
            return body.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
