/*
 * Stand-in for the broker's backend, which can't be had here: a small HTTP server on this machine
 * that answers the app's packages and enrol POSTs from the users, broker and plans of
 * stubs/advisory-backend.json, and keeps the enrolments it takes in memory.
 */
package lorvabex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvisoryBackend {

    /** The data file as read; every answer is computed from it. */
    public final JSONObject data;
    /** Cid to the PackageCode it enrolled in. */
    public final Map<String, String> enrolments = new ConcurrentHashMap<>();
    private final HttpServer server;

    interface Handler {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    /** Listens at the host, port and paths of the two addresses. */
    public AdvisoryBackend(String packagesUrl, String enrollUrl) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "advisory-backend.json")), StandardCharsets.UTF_8));
        URI packages = URI.create(packagesUrl);
        server = HttpServer.create(new InetSocketAddress(packages.getHost(), packages.getPort()), 0);
        server.createContext(packages.getPath(), exchange -> serve(exchange, this::packages));
        server.createContext(URI.create(enrollUrl).getPath(), exchange -> serve(exchange, this::enroll));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            answer = handler.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            status = 400;
            answer = failure("Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject packages(JSONObject request) throws JSONException {
        String refusal = refusal(request);
        if (refusal != null) {
            return failure(refusal);
        }
        return new JSONObject().put("Status", "True")
                .put("KnowOurProcess", data.opt("KnowOurProcess"))
                .put("TermsNConditions", data.getString("TermsNConditions"))
                .put("ResponseData", data.getJSONArray("plans"));
    }

    private JSONObject enroll(JSONObject request) throws JSONException {
        String refusal = refusal(request);
        if (refusal == null && !user(request.optString("Passkey")).optString("Cid").equals(request.optString("Cid"))) {
            refusal = "Cid does not belong to this user";
        }
        JSONObject plan = find(data.getJSONArray("plans"), "PackageCode", request.optString("PackageCode"));
        if (refusal == null && plan == null) {
            refusal = "Unknown package " + request.optString("PackageCode");
        }
        if (refusal != null) {
            return failure(refusal);
        }
        enrolments.put(request.getString("Cid"), plan.getString("PackageCode"));
        return new JSONObject().put("Status", "True").put("ServiceMSG", "Enrolled in " + plan.getString("PackageName"));
    }

    /** Why the request's broker or user is refused, or null. */
    private String refusal(JSONObject request) throws JSONException {
        if (!data.getString("Bid").equals(request.optString("Bid"))) {
            return "Unknown broker";
        }
        return user(request.optString("Passkey")) == null ? "Unknown user" : null;
    }

    private JSONObject user(String passkey) throws JSONException {
        return find(data.getJSONArray("users"), "Passkey", passkey);
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put("Status", "False").put("ServiceMSG", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
