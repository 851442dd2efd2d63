/*
 * Stand-in for the SDK's backend (a server that commands vehicles), on 127.0.0.1 only. It holds the
 * vehicles of a data file (stubs/data/vehicles.json) and serves the 18 calls of ApiService from
 * them: the list pages and filters, commands change the vehicle's state and later reads show it
 * (a vehicle with "powerFault" accepts a power switch but never completes it). It is also the STS
 * server of the object storage stand-in (OssServer): POST sts/ossAuth hands out credentials.
 * It accepts one token, given at its start, and answers 401 to any other. Any other GET answers a
 * small HTML page (the H5 and guide hosts). Start: BackendServer [port] [token].
 */
package net.mivabex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    public static final String DATA = "stubs/data/vehicles.json";
    /** Polls of the self-check that one power switch takes to finish. */
    static final int POWER_STEPS = 2;
    /** The cage answers 0116 when the phone is farther than this (metres) and forceOpen is 0. */
    static final double CAGE_MAX_DISTANCE = 10;
    static final int ROOF_SIDE = 4;

    private final HttpServer server;
    private final String token;
    public final Map<String, JSONObject> vehicles = new LinkedHashMap<>();
    /** Every request received, as "METHOD path": lets a run see which host a call reached. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> logPushes = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> uploadKeys = new HashMap<>();
    public volatile Map<String, List<String>> lastHeaders = Collections.emptyMap();
    /** Object storage credentials handed out by sts/ossAuth: access key id to security token. */
    public final Map<String, String> stsTokens = new java.util.concurrent.ConcurrentHashMap<>();
    /** When set, sts/ossAuth refuses with this message. */
    public volatile String stsRefusal;

    public BackendServer(int port, String token, String dataFile) throws IOException {
        this.token = token;
        for (Object o : JSON.parseArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))) {
            JSONObject v = (JSONObject) o;
            JSONArray doors = new JSONArray();
            for (Object side : v.getJSONArray("doors")) {
                JSONObject door = new JSONObject(new LinkedHashMap<>());
                door.put("doorName", "");
                door.put("doorStatus", 0);
                door.put("magneticState", 0);
                door.put("online", 1);
                door.put("side", side);
                doors.add(door);
            }
            v.put("doors", doors);
            vehicles.put(v.getString("vin"), v);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL, as Domain's fields take it. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "demo-token", DATA).start();
        System.out.println("backend stand-in on " + s.url() + " token " + s.token);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        received.add(ex.getRequestMethod() + " " + path);
        lastHeaders = new HashMap<>(ex.getRequestHeaders());
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/upload/")) {
                upload(ex, path.substring("/upload/".length()), query.get("key"), body);
                return;
            }
            if (path.equals("/sts/ossAuth")) {
                send(ex, 200, "application/json", JSON.toJSONString(sts()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/vehicle/") && !path.startsWith("/pcu/") && !path.startsWith("/log/") && !path.startsWith("/oss/")) {
                send(ex, 200, "text/html", ("<html><body><h1>" + path + "</h1><p>" + ex.getRequestURI().getRawQuery()
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!token.equals(ex.getRequestHeaders().getFirst("token"))) {
                send(ex, 401, "application/json", "{\"code\":\"401\",\"msg\":\"token expired\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject req = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            Object reply;
            synchronized (this) {
                reply = answer(path, req, query);
            }
            send(ex, 200, "application/json", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, JSONObject req, Map<String, String> query) {
        String vin = req.containsKey("vin") ? req.getString("vin") : query.get("vin");
        JSONObject v = vin == null ? null : vehicles.get(vin);
        switch (path) {
            case "/vehicle/list":
                return ok(list(req));
            case "/log/push":
                logPushes.add(req);
                return ok(null);
            case "/oss/preSign":
                return ok(preSign(req));
            case "/vehicle/autopilot/path":
                for (JSONObject mission : vehicles.values()) {
                    if (mission.getIntValue("pilotOrderId") == req.getIntValue("pilotOrderId")) return ok(mission.getJSONArray("autoPilotPath"));
                }
                return ok(new JSONArray());
            default:
        }
        if (v == null) return fail("20001", "车辆不存在");
        switch (path) {
            case "/vehicle/detail":
            case "/vehicle/info":
                return ok(v);
            case "/vehicle/door/open":
                if (!v.getBooleanValue("isOnline")) return fail("30002", "车辆离线");
                for (Object side : req.getJSONArray("sides")) {
                    door(v, (Integer) side).put("doorStatus", 1);
                    door(v, (Integer) side).put("magneticState", 1);
                }
                return ok(null);
            case "/vehicle/door/top":
                // the roof door's lock (3) moves the roof door, which the door list reports as side 4
                door(v, ROOF_SIDE).put("doorStatus", req.getIntValue("control"));
                return ok(null);
            case "/vehicle/powerSave/activate":
                if (v.getIntValue("pcuPowerState") == 4) v.put("pcuPowerState", 1);
                return ok(true);
            case "/vehicle/cage/control":
                return cage(v, req);
            case "/vehicle/qr/show":
                v.put("qrShown", req.getIntValue("control") == 1);
                return ok(null);
            case "/vehicle/ota/upgrading":
                return ok(v.getBooleanValue("otaUpgrading"));
            case "/pcu/command":
                if (!query.getOrDefault("command", "").matches("batterycabinopen[01]") || !v.getString("vinId").equals(query.get("vinId"))) {
                    return pcu("error", "指令无效");
                }
                v.put("batteryDoorOpen" + query.get("command").substring(16), true);
                return pcu("ok", "开锁成功");
            case "/vehicle/cabinet/doors":
                JSONObject info = new JSONObject(new LinkedHashMap<>());
                info.put("vehicleVin", vin);
                info.put("vinId", v.getString("vinId"));
                info.put("cabinCode", v.getString("cabinCode"));
                info.put("smartCabinetInfos", v.getJSONArray("doors"));
                return ok(info);
            case "/vehicle/power/selfCheck":
                return ok(selfCheck(v));
            case "/vehicle/power/switch":
                if (req.getIntValue("handleType") == 1 && v.getBooleanValue("isVinBusy")) return fail("30001", "车辆任务中，无法关机");
                v.put("powerTarget", req.getIntValue("handleType") == 2 ? 2 : 1);
                v.put("powerStep", 0);
                return ok(null);
            case "/vehicle/group/line":
                JSONObject group = new JSONObject();
                group.put("lineStationName", v.getString("lineStationName"));
                return ok(group);
            case "/vehicle/mission/event":
                events.add(req);
                return ok(null);
            default:
                return fail("404", "unknown call " + path);
        }
    }

    private JSONObject list(JSONObject req) {
        String word = req.getString("vinWord");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : vehicles.values()) {
            if (word == null || word.isEmpty() || v.getString("vin").contains(word) || v.getString("vinId").contains(word)
                    || v.getString("vinCode").contains(word)) {
                found.add(v);
            }
        }
        int size = Math.max(1, req.getIntValue("pageSize")), from = (Math.max(1, req.getIntValue("pageNo")) - 1) * size;
        JSONObject data = new JSONObject();
        data.put("vehicleBaseInfoDTOList", from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + size)));
        return data;
    }

    private Object cage(JSONObject v, JSONObject req) {
        double d = distance(v.getDoubleValue("lat"), v.getDoubleValue("lng"), req.getDoubleValue("lat"), req.getDoubleValue("lng"));
        if (req.getIntValue("forceOpen") == 0 && d > CAGE_MAX_DISTANCE) return fail("0116", "距离过远");
        int control = req.getIntValue("control");
        v.put("frontLimit", control == 1 ? 1 : 0);
        v.put("rearLimit", control == 2 ? 1 : 0);
        return ok(null);
    }

    /** Each poll after a power switch moves the self-check one step on: pdu, then gps, then power. */
    private JSONObject selfCheck(JSONObject v) {
        int target = v.getIntValue("powerTarget");
        boolean on = v.getBooleanValue("isOnline");
        int state = on ? 2 : 1, step = 0;
        if (target != 0 && (target == 2) != on && !v.getBooleanValue("powerFault")) {
            step = v.getIntValue("powerStep") + 1;
            v.put("powerStep", step);
            if (step >= POWER_STEPS) {
                on = target == 2;
                v.put("isOnline", on);
                v.put("vehicleOnline", on);
                v.put("powerTarget", 0);
                state = target;
            }
        }
        JSONObject check = new JSONObject();
        check.put("powerStatus", state);
        check.put("pduStatus", step >= 1 ? (target == 0 ? state : target) : state);
        check.put("gpsStatus", step >= 2 ? (target == 0 ? state : target) : state);
        return check;
    }

    /** Temporary object storage credentials, valid for an hour (the STS server's part). */
    private JSONObject sts() {
        if (stsRefusal != null) return fail("20003", stsRefusal);
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String token = UUID.randomUUID().toString();
        stsTokens.put(keyId, token);
        JSONObject data = new JSONObject(new LinkedHashMap<>());
        data.put("appKey", keyId);
        data.put("appSecret", UUID.randomUUID().toString());
        data.put("securityToken", token);
        data.put("expiration", java.time.Instant.now().plusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        return ok(data);
    }

    private JSONObject preSign(JSONObject req) {
        String key = UUID.randomUUID().toString();
        uploadKeys.put(req.getString("filePath"), key);
        JSONObject data = new JSONObject();
        data.putAll(req);
        data.put("url", url() + "upload/" + req.getString("filePath") + "?key=" + key);
        return data;
    }

    private void upload(HttpExchange ex, String filePath, String key, byte[] body) throws IOException {
        String expected;
        synchronized (this) {
            expected = uploadKeys.remove(filePath);
        }
        if (!ex.getRequestMethod().equals("PUT") || key == null || !key.equals(expected)) {
            send(ex, 403, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.put(filePath, body);
        send(ex, 200, "text/plain", new byte[0]);
    }

    private static JSONObject door(JSONObject v, int side) {
        for (Object o : v.getJSONArray("doors")) {
            if (((JSONObject) o).getIntValue("side") == side) return (JSONObject) o;
        }
        throw new IllegalArgumentException("no door on side " + side);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static JSONObject ok(Object data) {
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        r.put("code", "10000");
        r.put("msg", "success");
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(String code, String msg) {
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static JSONObject pcu(String code, String hit) {
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        r.put("code", code);
        r.put("hit", hit);
        return r;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
