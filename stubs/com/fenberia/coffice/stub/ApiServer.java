/*
 * Stand-in for the app's backend API (the server behind R.string.api_base_url): a small HTTP
 * server on loopback that answers POST documents/id, mine/advertisement and user/getLastProjectId
 * from its own data file (api-data.json next to this file), in the app's BaseResponse shape
 * {"code":200,"msg":"ok","result":...}. Unknown ids answer code 404 with a msg. A GET answers
 * with the file of that path from www/ next to it (the consent link's page, the advert images),
 * or HTTP 404.
 */
package com.fenberia.coffice.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApiServer {

    public static final int DEFAULT_PORT = 8765;
    /** The data file, relative to the project root (Maven copies no resources from stubs/). */
    static final String DATA_FILE = "stubs/com/fenberia/coffice/stub/api-data.json";
    /** The folder whose files GET answers, relative to the project root too. */
    static final String FILES_DIR = "stubs/com/fenberia/coffice/stub/www";

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static JsonObject data;

    /** Starts the server on 127.0.0.1:port (a running one is stopped first); returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        data = readData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API stand-in listening on http://localhost:" + port + "/");
    }

    private static JsonObject readData() throws IOException {
        try (Reader in = Files.newBufferedReader(new File(DATA_FILE).toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, JsonObject.class);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(FILES_DIR, path);
        if ("GET".equals(exchange.getRequestMethod()) && file.isFile()) {
            send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
            return;
        }
        JsonObject body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = GSON.fromJson(reader, JsonObject.class);
        }
        if (body == null) {
            body = new JsonObject();
        }
        JsonObject answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = null;
        } else if (path.equals("/documents/id")) {
            JsonElement content = lookup("documents", body, "id");
            JsonObject result = new JsonObject();
            result.add("content", content);
            answer = content == null ? error("document not found: " + text(body, "id")) : ok(result);
        } else if (path.equals("/mine/advertisement")) {
            JsonElement advert = lookup("advertisements", body, "projectId");
            answer = advert == null ? error("no advertisement for project: " + text(body, "projectId")) : ok(advert);
        } else if (path.equals("/user/getLastProjectId")) {
            JsonObject result = new JsonObject();
            result.add("projectId", data.get("lastProjectId"));
            answer = ok(result);
        } else {
            answer = null;
        }
        byte[] bytes = (answer == null ? "not found" : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        // API errors travel in the body's code, with HTTP 200, as the app's converter reads them.
        send(exchange, answer == null ? 404 : 200, answer == null
                ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** data[table][body[key]], or null. */
    private static JsonElement lookup(String table, JsonObject body, String key) {
        String id = text(body, key);
        return id == null ? null : data.getAsJsonObject(table).get(id);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
        answer.add("result", result);
        return answer;
    }

    private static JsonObject error(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 404);
        answer.addProperty("msg", msg);
        answer.add("result", null);
        return answer;
    }
}
