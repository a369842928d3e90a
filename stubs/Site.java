/* Stand-in for the shop's site, for the tests and the start: an HTTP server on
 * 127.0.0.1 that reads its goods from stubs/goods.json, answers lists and items
 * as JSON and keeps the orders it gets. */
package koren.info.turnik;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Site {
    public final List<Map<String, String>> orders = new ArrayList<>();
    final JSONObject goods;
    final HttpServer server;

    public Site() throws Exception {
        goods = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/goods.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body = null;
        try {
            if (form.containsKey("JSorder")) {
                synchronized (orders) {
                    orders.add(form);
                    body = String.valueOf(orders.size());
                }
            } else if (form.containsKey("JSgetpostListTupe")) {
                JSONArray posts = goods.optJSONArray(form.get("JSgetpostListTupe"));
                body = new JSONObject().put("posts", posts == null ? new JSONArray() : posts).toString();
            } else if (form.containsKey("JSgetpostID")) {
                body = item(form.get("JSgetpostID"));
            }
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String item(String id) throws Exception {
        for (java.util.Iterator<String> types = goods.keys(); types.hasNext(); ) {
            JSONArray items = goods.getJSONArray(types.next());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("ID").equals(id)) {
                    return item.toString();
                }
            }
        }
        return null;
    }
}
