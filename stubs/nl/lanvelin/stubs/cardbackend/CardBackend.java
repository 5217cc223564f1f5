// Stand-in for the card backend that CardScanner's RESTBase calls (registerCard, unregisterCard):
// a plain HTTP server on localhost that answers the JSON posts. It checks the token, keeps the
// registered cards in memory and answers {status, messageCode, data, dataList}.
package nl.lanvelin.stubs.cardbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CardBackend {
    private static final int OK = 0;
    private static final int WRONG_TOKEN = 1;
    private static final int NO_CARD_ID = 2;
    private static final int UNKNOWN_CARD = 3;

    private final HttpServer server;
    private final String token;
    private final Set<String> cards = ConcurrentHashMap.newKeySet();

    /** Serves baseUrl (http://localhost:port/path, as in the customer's settings) for the given token. */
    public CardBackend(String baseUrl, String token) throws IOException {
        this.token = token;
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath() + "/registerCard", exchange -> handle(exchange, true));
        server.createContext(uri.getPath() + "/unregisterCard", exchange -> handle(exchange, false));
        server.start();
    }

    public boolean holds(String cardId) {
        return cards.contains(cardId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean register) throws IOException {
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String cardId = string(request, "cardId");
        int code;
        if (!token.equals(string(request, "token"))) {
            code = WRONG_TOKEN;
        } else if (cardId == null || cardId.isEmpty()) {
            code = NO_CARD_ID;
        } else if (register) {
            cards.add(cardId);
            code = OK;
        } else {
            code = cards.remove(cardId) ? OK : UNKNOWN_CARD;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", code == OK);
        answer.addProperty("messageCode", code);
        answer.add("data", new JsonObject());
        answer.add("dataList", new JsonArray());
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** Serves the TEST url and token of a customer's settings file (default src/main/assets/hvc.json). */
    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "src/main/assets/hvc.json";
        JsonObject settings = JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
        String url = settings.getAsJsonObject("urls").get("dev_url").getAsString();
        new CardBackend(url, settings.getAsJsonObject("tokens").get("dev_token").getAsString());
        System.out.println("Card backend listening on " + url);
    }
}
