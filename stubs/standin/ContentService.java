// Stand-in for the app's remote content service, which cannot be had here. A small HTTP server on
// this machine: it reads the form field "json" of each POST, decodes it
// with the app's own XorCipher and key, answers from a catalog JSON file given at its start, and
// XOR-encodes the answer the same way. Every answer is computed from the catalog and the request.
// The licence check (mode "active") always refuses. GETs serve the catalog's EPG listings by address;
// anything else (streams, images) answers 404. start() points the JVM's http proxy at this server.
package standin;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.XorCipher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentService {

    private final JsonObject catalog;
    private final HttpServer server;
    /** Every request the app sent, decoded, oldest first. */
    public final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());

    private ContentService(Path catalogFile) throws IOException {
        catalog = JsonParser.parseString(Files.readString(catalogFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free port of 127.0.0.1 and sends the JVM's http requests to it. */
    public static ContentService start(Path catalogFile) throws IOException {
        ContentService service = new ContentService(catalogFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.server.getAddress().getPort()));
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests of one mode, oldest first. */
    public List<JsonObject> received(String mode) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (received) {
            for (JsonObject request : received) {
                if (mode.equals(text(request, "mode"))) found.add(request);
            }
        }
        return found;
    }

    private static String key() {
        return new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String json = null;
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("json")) {
                        json = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
                if (json == null) {
                    send(exchange, 400, new byte[0]);
                    return;
                }
                JsonObject request = JsonParser.parseString(
                        XorCipher.xorToString(Base64.decode(json, Base64.DEFAULT), key())).getAsJsonObject();
                received.add(request);
                String answer = answer(request).toString();
                send(exchange, 200, Base64.decode(XorCipher.encodeToBase64(answer, key()), Base64.DEFAULT));
            } else {
                JsonElement listings = catalog.getAsJsonObject("epg").get(exchange.getRequestURI().toString());
                if (listings == null) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.add("epg_listings", listings);
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(JsonObject request) {
        String mode = text(request, "mode");
        switch (mode) {
            case "active":
                return status("103", "Code not recognised by this service", "none");
            case "live_cat":
            case "movies_cat":
            case "series_cat":
            case "radios_cat":
            case "quran_cat":
            case "udemy_cat":
                return catalog.getAsJsonObject("categories").get(mode);
            case "live_list":
            case "movies_list":
            case "series_list":
            case "quran_list":
            case "udemy_list":
            case "radios_list":
                return where(catalog.getAsJsonArray(mode), "catid", text(request, "catid"));
            case "movies_latest":
            case "series_latest":
                return latestFirst(catalog.getAsJsonArray(mode.replace("_latest", "_list")));
            case "movies_info":
                return where(catalog.getAsJsonArray("movies_info"), "id", text(request, "movie_id"));
            case "series_info":
                return where(catalog.getAsJsonArray("episodes"), "series_id", text(request, "series_id"));
            case "news_user": {
                JsonObject news = new JsonObject();
                news.add("New", catalog.get("news"));
                return news;
            }
            case "events": {
                JsonObject events = new JsonObject();
                events.add("response", catalog.get("events"));
                return events;
            }
            case "demand":
                return text(request, "title").trim().isEmpty()
                        ? status("101", "The title of the request is empty", "")
                        : status("100", "Request received", "");
            case "liveError":
                return status("100", "Report received", "");
            default:
                return status("101", "Unknown mode " + mode, "");
        }
    }

    private static JsonObject status(String status, String message, String osd) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.addProperty("osd", osd);
        answer.addProperty("expire", "");
        return answer;
    }

    private static JsonArray where(JsonArray items, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (value.equals(text(item.getAsJsonObject(), field))) found.add(item);
        }
        return found;
    }

    private static JsonArray latestFirst(JsonArray items) {
        List<JsonElement> sorted = new ArrayList<>(items.asList());
        sorted.sort((a, b) -> Long.compare(Long.parseLong(text(b.getAsJsonObject(), "id")),
                Long.parseLong(text(a.getAsJsonObject(), "id"))));
        JsonArray answer = new JsonArray();
        sorted.forEach(answer::add);
        return answer;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
