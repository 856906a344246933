/*
 * Stand-in for the wallet's PHP backend (coin_system/*.php, and API/index.php?p=sendPushNotification
 * for the push service), which can't be had here. It listens on a free port of 127.0.0.1, keeps its
 * state in memory, reads the form parameters that Volley posts and answers as the app parses. A push
 * service can't be had either: a notification posted to it is kept and printed.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletBackend {

    // settings: the conversion rate (coins are worth rs) and the reward for a reference code
    public int coins = 100, rs = 10, refCoins = 50;

    public final Map<String, String> names = new ConcurrentHashMap<>();
    public final Map<String, Integer> totalCoins = new ConcurrentHashMap<>();
    public final Map<String, String> gifts = new ConcurrentHashMap<>(); // giver -> the code gifted to
    public final List<String[]> requests = new CopyOnWriteArrayList<>(); // user, amount, status, date
    public final List<JSONObject> pushes = new CopyOnWriteArrayList<>();
    public final List<String> served = new CopyOnWriteArrayList<>(); // the pages answered, in order
    private HttpServer server;

    public void addUser(String id, String name, int coins) {
        names.put(id, name);
        totalCoins.put(id, coins);
    }

    public void addRequest(String user, String amount, String status, String date) {
        requests.add(new String[]{user, amount, status, date});
    }

    /** Starts listening and returns the base address that the app's URLs are built from. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status;
        String answer;
        try {
            JSONObject json = answer(page, p, body);
            status = json == null ? 404 : 200;
            answer = String.valueOf(json);
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        served.add(page);
    }

    private JSONObject answer(String page, Map<String, String> p, String body) throws Exception {
        String user = p.get("user_id");
        switch (page) {
            case "check_id.php":
                String gift = gifts.get(user);
                return new JSONObject().put("msg", gift != null ? "same" : "new").put("val", gift != null ? gift : "");
            case "get_total_coins.php":
                if (!totalCoins.containsKey(user)) {
                    return new JSONObject().put("data", new JSONArray());
                }
                return data(new JSONObject().put("total_coins", String.valueOf(totalCoins.get(user))));
            case "get_rs.php":
                return data(new JSONObject().put("coins", String.valueOf(coins)).put("rs", String.valueOf(rs)));
            case "get_ref_coins.php":
                return data(new JSONObject().put("ref_coins", String.valueOf(refCoins)));
            case "match_id_users.php":
                return new JSONObject().put("msg", names.containsKey(user) ? "yes" : "no");
            case "add_coins.php":
                if (gifts.containsKey(user)) {
                    return new JSONObject().put("ans", "0");
                }
                credit(p.get("id_add"), p.get("add_coins"));
                gifts.put(user, p.get("id_add"));
                return new JSONObject().put("ans", "1");
            case "add_coins_userid.php":
                credit(user, p.get("coins"));
                return new JSONObject().put("msg", "done");
            case "check_req_amount.php":
                String fbId = p.get("fb_id");
                long cash = totalCoins.containsKey(fbId) ? (long) totalCoins.get(fbId) * rs / coins : 0;
                String amount = p.get("reqAmount");
                boolean ok = amount.matches("\\d{1,9}") && Integer.parseInt(amount) > 50 && Integer.parseInt(amount) <= cash;
                return new JSONObject().put("msg", ok ? "yes" : "no");
            case "insert_withrawal_details.php":
                addRequest(p.get("fb_id"), p.get("req_amount"), p.get("status"), LocalDate.now().toString());
                return new JSONObject().put("msg", "done");
            case "get_withrawal_report.php":
                JSONArray rows = new JSONArray();
                for (String[] r : requests) {
                    if (r[0].equals(user)) {
                        rows.put(new JSONObject().put("req_amount", r[1]).put("status", r[2]).put("created", r[3]));
                    }
                }
                return new JSONObject().put("data", rows);
            case "index.php":
                JSONObject push = new JSONObject(body);
                pushes.add(push);
                System.out.println("push notification: " + push);
                return new JSONObject().put("code", "200");
            default:
                return null;
        }
    }

    private void credit(String user, String amount) {
        totalCoins.merge(user, Integer.parseInt(amount), Integer::sum);
    }

    private static JSONObject data(JSONObject row) throws Exception {
        return new JSONObject().put("data", new JSONArray().put(row));
    }

    /** Volley answers on the main looper, which Robolectric keeps paused: runs it until done holds, 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
