// Stand-in for the app's backend (the real one cannot be had here). A small HTTP server that
// computes every answer from the request and from its data file, which it reads again on each
// request. Installations are kept in memory while it runs. It also serves the icon files that the
// data names and a plain page for each /web/ address.
//
// Run: java com.pelvito.backend.BackendStandIn [port] [data file]   (defaults: 8089, stubs/backend/data.json)
package com.pelvito.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStandIn {

    static final int OK = 0, MISSING_PARAMETER = 11, UNKNOWN_INSTALLATION = 12, UNKNOWN_CITY_HALL = 13,
            BAD_JSON = 20, BAD_TOKEN = 99;

    private final File dataFile;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Installations by id: token, MunID, Lng, Noti, appID, push token and device fields. */
    public final Map<Integer, Map<String, String>> installations = new ConcurrentHashMap<>();
    /** Every request received, as "METHOD /path", oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private int lastId;

    public BackendStandIn(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        new BackendStandIn(port, data);
        System.out.println("Backend stand-in on http://localhost:" + port + " with " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            if (path.startsWith("/icons/")) {
                File icon = new File(dataFile.getParentFile(), "icons/" + new File(path).getName());
                send(exchange, icon.isFile() ? 200 : 404, "image/png", icon.isFile() ? Files.readAllBytes(icon.toPath()) : new byte[0]);
                return;
            }
            if (path.startsWith("/web/") || path.startsWith("/app/")) {
                String page = "<html><body><h1>" + path + "</h1></body></html>";
                send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = answer(exchange.getRequestMethod() + " " + path, exchange);
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String request, HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                if (!element.isJsonObject()) {
                    return result(BAD_JSON, "Invalid JSON");
                }
                body = element.getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                return result(BAD_JSON, "Invalid JSON");
            }
        }
        JsonArray municipalities = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("municipalities");
        switch (request) {
            case "GET /installation":
                return newInstallation(municipalities, query);
            case "POST /installation":
            case "GET /initialization":
            case "GET /NAvisos":
            case "POST /TokenPushApp":
            case "POST /config":
            case "POST /start":
            case "POST /munichange":
                break;
            default:
                return null;
        }
        String id = body != null ? text(body, "ID") : query.get("ID");
        if (id == null || id.isEmpty()) {
            return result(MISSING_PARAMETER, "Missing parameter ID");
        }
        Map<String, String> installation = installations.get((int) Double.parseDouble(id));
        if (installation == null) {
            return result(UNKNOWN_INSTALLATION, "Unknown installation");
        }
        if (!installation.get("token").equals(exchange.getRequestHeaders().getFirst("Autorization"))) {
            return result(BAD_TOKEN, "Invalid token");
        }
        String munId = body != null && body.has("MunID") ? text(body, "MunID") : installation.get("MunID");
        JsonObject mun = municipality(municipalities, munId);
        if (mun == null && !request.equals("POST /TokenPushApp")) {
            return result(UNKNOWN_CITY_HALL, "Unknown city hall");
        }
        switch (request) {
            case "POST /installation":
                for (String key : Arrays.asList("MunID", "Lng", "Noti", "appID", "appType", "DispoType", "Dispo", "OS", "OSVER", "Screen")) {
                    installation.put(key, text(body, key));
                }
                return result(OK, "OK");
            case "POST /TokenPushApp":
                if (text(body, "Token").isEmpty()) {
                    return result(MISSING_PARAMETER, "Missing parameter Token");
                }
                installation.put("pushToken", text(body, "Token"));
                return result(OK, "OK");
            case "GET /NAvisos": {
                Map<String, Object> answer = result(OK, "OK");
                answer.put("NAvisos", mun.get("notices").getAsInt());
                return answer;
            }
            case "POST /config":
                installation.put("Lng", text(body, "Lng"));
                installation.put("Noti", text(body, "Noti"));
                return initialization(mun, installation, base);
            case "GET /initialization":
                return initialization(mun, installation, base);
            case "POST /munichange": {
                Map<String, Object> answer = result(OK, "OK");
                answer.put("params", params(mun, base, false));
                contents(answer, mun, base, null);
                return answer;
            }
            default: {
                Map<String, Object> answer = result(OK, "OK");
                answer.put("params", params(mun, base, true));
                List<Object> cityHalls = new ArrayList<>();
                for (JsonElement m : municipalities) {
                    cityHalls.addAll(cityHallRows(m.getAsJsonObject(), m.getAsJsonObject().has("deleted") ? 3 : 1));
                }
                answer.put("MunLst", cityHalls);
                Map<String, Long> since = new HashMap<>();
                since.put("menu", date(body, "date_menu"));
                since.put("categories", date(body, "date_cats"));
                since.put("services", date(body, "date_serv"));
                contents(answer, mun, base, since);
                return answer;
            }
        }
    }

    /** GET /installation: a new installation at the municipality nearest to lat, lon. */
    private Object newInstallation(JsonArray municipalities, Map<String, String> query) {
        if (query.get("lat") == null || query.get("lon") == null) {
            return result(MISSING_PARAMETER, "Missing parameter lat or lon");
        }
        double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
        JsonObject nearest = null;
        List<Object> rows = new ArrayList<>();
        for (JsonElement element : municipalities) {
            JsonObject m = element.getAsJsonObject();
            if (m.has("deleted")) {
                continue;
            }
            rows.addAll(cityHallRows(m, 1));
            if (nearest == null || distance(m, lat, lon) < distance(nearest, lat, lon)) {
                nearest = m;
            }
        }
        Map<String, String> installation = new ConcurrentHashMap<>();
        installation.put("token", UUID.randomUUID().toString());
        installation.put("MunID", nearest.get("id").getAsString());
        int id;
        synchronized (this) {
            id = ++lastId;
        }
        installations.put(id, installation);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ID", id);
        answer.put("TOKEN", installation.get("token"));
        answer.put("MunID", nearest.get("id").getAsInt());
        answer.put("MunLst", rows);
        return answer;
    }

    private Map<String, Object> initialization(JsonObject mun, Map<String, String> installation, String base) {
        Map<String, Object> answer = result(OK, "OK");
        answer.put("urlnoti", base + mun.get("urlnoti").getAsString());
        answer.put("urlpubli", base + mun.get("urlpubli").getAsString());
        answer.put("noti", "true".equalsIgnoreCase(installation.get("Noti")) ? 1 : 0);
        answer.put("params", params(mun, base, false));
        contents(answer, mun, base, null);
        return answer;
    }

    private static List<Object> params(JsonObject mun, String base, boolean withNotices) {
        List<Object> row = new ArrayList<>(Arrays.asList(mun.get("withCat").getAsInt(),
                base + mun.get("logo").getAsString(), mun.get("color").getAsString()));
        if (withNotices) {
            row.add(mun.get("notices").getAsInt());
        }
        return Arrays.asList((Object) row);
    }

    private static List<Object> cityHallRows(JsonObject m, int regType) {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> name : m.getAsJsonObject("names").entrySet()) {
            rows.add(Arrays.asList(m.get("prov").getAsInt(), m.get("id").getAsInt(), name.getValue().getAsString(), name.getKey(), regType));
        }
        return rows;
    }

    /**
     * Menu, categories and services with their texts in every language. With since (the /start
     * answer) only rows dated after the date sent for their list, each with its regType: 3
     * deleted, 1 created after that date, else 2; the other answers leave out deleted rows.
     */
    private static void contents(Map<String, Object> answer, JsonObject mun, String base, Map<String, Long> since) {
        String[][] lists = {{"menu", "menu_items"}, {"categories", "cat_items"}, {"services", "serv_items"}};
        for (String[] list : lists) {
            List<Object> rows = new ArrayList<>();
            List<Object> items = new ArrayList<>();
            for (JsonElement element : mun.getAsJsonArray(list[0])) {
                JsonObject row = element.getAsJsonObject();
                long date = row.get("date").getAsLong();
                int regType;
                if (since == null) {
                    if (row.has("deleted")) {
                        continue;
                    }
                    regType = 0;
                } else {
                    long after = since.get(list[0]);
                    if (date <= after) {
                        continue;
                    }
                    regType = row.has("deleted") ? 3 : row.has("created") && row.get("created").getAsLong() > after ? 1 : 2;
                }
                rows.add(row(list[0], mun, row, base, date, regType, since != null));
                for (Map.Entry<String, JsonElement> text : row.getAsJsonObject("texts").entrySet()) {
                    List<Object> item = new ArrayList<>();
                    item.add(row.get("id").getAsInt());
                    for (JsonElement part : text.getValue().getAsJsonArray()) {
                        item.add(part.getAsString());
                    }
                    item.add(text.getKey());
                    items.add(item);
                }
            }
            answer.put(list[0], rows);
            answer.put(list[1], items);
        }
    }

    /** One positional row, laid out as the app's services read it. */
    private static List<Object> row(String list, JsonObject mun, JsonObject r, String base, long date, int regType, boolean start) {
        int munId = mun.get("id").getAsInt();
        String icon = base + r.get("icon").getAsString();
        String url = r.get("url").getAsString().isEmpty() ? "" : base + r.get("url").getAsString();
        List<Object> row;
        switch (list) {
            case "menu":
                row = new ArrayList<>(Arrays.asList(munId, r.get("id").getAsInt(), r.get("order").getAsInt(), r.get("type").getAsInt(), icon, url, date));
                if (start) {
                    row.add(regType);
                }
                row.add(0);
                return row;
            case "categories":
                row = new ArrayList<>(Arrays.asList(munId, r.get("id").getAsInt(), r.get("order").getAsInt(), icon, date));
                if (start) {
                    row.add(regType);
                }
                row.add(url);
                return row;
            default:
                row = new ArrayList<>(Arrays.asList(munId, r.get("cat").getAsInt(), r.get("id").getAsInt(), r.get("order").getAsInt(),
                        r.get("security").getAsInt(), r.get("type").getAsInt(), icon, url, date));
                if (start) {
                    row.add(regType);
                }
                return row;
        }
    }

    private static JsonObject municipality(JsonArray municipalities, String id) {
        for (JsonElement m : municipalities) {
            if (!m.getAsJsonObject().has("deleted") && m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static double distance(JsonObject m, double lat, double lon) {
        return Math.hypot(m.get("lat").getAsDouble() - lat, m.get("lon").getAsDouble() - lon);
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    /** A date the app sent, or -1 (everything is new) when it sent none. */
    private static long date(JsonObject body, String key) {
        String value = text(body, key);
        return value.isEmpty() ? -1 : Long.parseLong(value);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
