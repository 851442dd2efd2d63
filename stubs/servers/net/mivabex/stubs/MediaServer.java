/*
 * Stand-in for the vehicles' media server and the vehicles behind it (a device and its server), on
 * 127.0.0.1 only. HTTP POST .../api/streams/push/ and .../pull/ answer the stream handshakes:
 *  - the cellular drive link: a push stream gets a UDP port that takes the app's RTP + RIT command
 *    packets (JSON payload) and applies them to a simulated vehicle; a pull of the vehicle's stream
 *    ("mivabex-100-vin-VIN") gets a UDP port where the app registers, and the vehicle's VehicleState
 *    JSON is streamed back to it every 100 ms. The first controller that asks takes the vehicle;
 *    others see it held; control drops after 2 s without commands.
 *  - the video monitor: a pull of a camera ("mivabex-100-vin-VIN@center|back|left|right"), with an
 *    SDP offer, is answered with an SDP answer built from the offer and a UDP candidate that sends
 *    the camera's frames (25 a second, one datagram each) to whoever greets it, unless the camera
 *    is stalled; a refused camera and unknown streams get 404.
 */
package net.mivabex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaServer {
    public static final List<String> CAMERAS = Arrays.asList("center", "back", "left", "right");
    static final long STATE_PERIOD_MS = 100;
    static final long CONTROL_TIMEOUT_MS = 2000;
    static final int GEAR_N = 0, GEAR_D = 1, GEAR_R = 2, GEAR_P = 3;

    private final HttpServer http;
    public final Map<String, Vehicle> vehicles = new ConcurrentHashMap<>();
    private final List<DatagramSocket> sockets = new CopyOnWriteArrayList<>();
    /** Pull requests per camera stream, and the cameras that send no frames. */
    public final Map<String, Integer> cameraPulls = new ConcurrentHashMap<>();
    public final java.util.Set<String> stalledCameras = ConcurrentHashMap.newKeySet();
    /** Cameras (by name, e.g. "center") whose pull is refused, as a camera that is out of order. */
    public final java.util.Set<String> refusedCameras = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    /** One simulated vehicle. */
    public static class Vehicle {
        public final String vin;
        public volatile String controller;
        public volatile int gear = GEAR_P, brake = 1, steer, aeb = 1, commandSpeed;
        public volatile double speed;
        /** While true the vehicle sends no state (a lost link). */
        public volatile boolean silent;
        public final List<String> controllersSeen = new CopyOnWriteArrayList<>();
        volatile long lastCommand;
        int count;

        Vehicle(String vin) {
            this.vin = vin;
        }

        /** Another client takes the vehicle (it drops it again after CONTROL_TIMEOUT_MS without commands). */
        public synchronized void takenBy(String other) {
            controller = other;
            lastCommand = System.currentTimeMillis();
        }

        synchronized void apply(JSONObject cmd) {
            String who = cmd.getString("controller");
            if (who == null) return;
            if (!controllersSeen.contains(who)) controllersSeen.add(who);
            if (cmd.getIntValue("takeOver") == 1 && controller == null) controller = who;
            if (!who.equals(controller)) return;
            lastCommand = System.currentTimeMillis();
            if (cmd.getIntValue("takeOver") == 0) {
                release();
                return;
            }
            gear = cmd.getIntValue("gear");
            brake = cmd.getIntValue("brake");
            steer = cmd.getIntValue("steer");
            commandSpeed = cmd.getIntValue("speed");
            if (cmd.containsKey("aeb")) aeb = cmd.getIntValue("aeb") == 1 ? 0 : 1; // 1 switches off, 0 on
            boolean moving = brake == 0 && (gear == GEAR_D || gear == GEAR_R) && commandSpeed > 0;
            speed = moving ? (cmd.getIntValue("powerMode") == 1 ? 12.0 : 5.0) : 0;
        }

        /** Control is given up: the vehicle parks itself. */
        private void release() {
            controller = null;
            gear = GEAR_P;
            brake = 1;
            speed = 0;
        }

        synchronized JSONObject state() {
            if (controller != null && System.currentTimeMillis() - lastCommand > CONTROL_TIMEOUT_MS) release();
            JSONObject msg = new JSONObject(true);
            msg.put("controlMode", controller != null ? 5 : 1);
            msg.put("gear", gear == GEAR_D ? 1 : gear == GEAR_R ? 2 : 0);
            msg.put("parkState", gear == GEAR_P ? 1 : 0);
            msg.put("speed", speed);
            msg.put("brakePressure", brake == 1 ? 100 : 0);
            msg.put("streeringAngle", steer);
            msg.put("aeb", aeb);
            msg.put("AD", 1);
            msg.put("vin", vin);
            JSONObject state = new JSONObject(true);
            state.put("msg", msg);
            state.put("count", ++count);
            state.put("controlName", controller);
            state.put("vehicleName", vin);
            state.put("ts", System.currentTimeMillis());
            return state;
        }
    }

    public MediaServer(Collection<String> vins) throws IOException {
        for (String vin : vins) vehicles.put(vin, new Vehicle(vin));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/streams/", this::handle);
    }

    public MediaServer start() {
        http.start();
        return this;
    }

    public void stop() {
        stopped = true;
        http.stop(0);
        for (DatagramSocket socket : sockets) socket.close();
    }

    /** The base URL of the stream API; push/ and pull/ follow it. */
    public String streamsUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/streams/";
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        JSONObject reply;
        try {
            JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            JSONObject auxiliary = req.getJSONObject("auxiliary");
            Vehicle vehicle = auxiliary == null ? null : vehicles.get(auxiliary.getString("vin"));
            String target = req.getString("targetStreamId");
            if (vehicle == null) {
                reply = null;
            } else if (path.endsWith("/push/") && "push".equals(req.getString("action"))) {
                reply = answer(req, commandPort(vehicle));
            } else if (path.endsWith("/pull/") && ("mivabex-100-vin-" + vehicle.vin).equals(target)) {
                reply = answer(req, statePort(vehicle));
            } else if (path.endsWith("/pull/") && target != null && target.startsWith("mivabex-100-vin-" + vehicle.vin + "@")
                    && CAMERAS.contains(target.substring(target.indexOf('@') + 1)) && offerSdp(req) != null
                    && !refusedCameras.contains(target.substring(target.indexOf('@') + 1))) {
                int port = cameraPort(target);
                cameraPulls.merge(target, 1, Integer::sum);
                reply = answer(req, port);
                reply.put("media_server_ip", "127.0.0.1");
                JSONObject data = reply.getJSONObject("protocol").getJSONObject("data");
                data.put("sdp", answerSdp(offerSdp(req)) + "a=candidate:1 1 udp 1 127.0.0.1 " + port + " typ host\r\n");
            } else {
                reply = null;
            }
        } catch (RuntimeException e) {
            reply = null;
        }
        byte[] out = reply == null ? "{\"code\":404,\"msg\":\"unknown stream\"}".getBytes(StandardCharsets.UTF_8)
                : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String offerSdp(JSONObject req) {
        JSONObject protocol = req.getJSONObject("protocol");
        JSONObject data = protocol == null ? null : protocol.getJSONObject("data");
        return data == null || !"offer".equals(data.getString("direction")) ? null : data.getString("sdp");
    }

    /** The answer to a receive-only offer: the same media, sent only, with fresh ICE credentials. */
    static String answerSdp(String offer) {
        StringBuilder sdp = new StringBuilder();
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("a=recvonly")) line = "a=sendonly";
            else if (line.startsWith("a=ice-ufrag:")) line = "a=ice-ufrag:" + UUID.randomUUID().toString().substring(0, 8);
            else if (line.startsWith("o=")) line = "o=- " + Math.abs(UUID.randomUUID().getMostSignificantBits()) + " 2 IN IP4 127.0.0.1";
            sdp.append(line).append("\r\n");
        }
        return sdp.toString();
    }

    private static JSONObject answer(JSONObject req, int port) {
        JSONObject candidate = new JSONObject(true);
        candidate.put("addr", "127.0.0.1");
        candidate.put("port", port);
        candidate.put("priority", 1);
        JSONObject source = new JSONObject(true);
        source.put("cname", "vehicle");
        source.put("isRtx", false);
        source.put("ssrc", (int) (Math.random() * Integer.MAX_VALUE));
        JSONObject offered = req.getJSONObject("protocol") == null ? null : req.getJSONObject("protocol").getJSONObject("data");
        JSONObject audio = new JSONObject(true);
        audio.put("codecs", offered != null && offered.getJSONObject("audio") != null ? offered.getJSONObject("audio").getJSONArray("codecs") : new JSONArray());
        audio.put("sources", Arrays.asList(source));
        JSONObject data = new JSONObject(true);
        data.put("direction", "answer");
        data.put("audio", audio);
        data.put("candidate", candidate);
        data.put("fingerprint", UUID.randomUUID().toString());
        data.put("icePwd", UUID.randomUUID().toString());
        data.put("iceUfrag", UUID.randomUUID().toString().substring(0, 8));
        JSONObject protocol = new JSONObject(true);
        protocol.put("type", "jsep");
        protocol.put("data", data);
        JSONObject node = new JSONObject(true);
        node.put("ip1", "127.0.0.1");
        node.put("ip2", "127.0.0.1");
        JSONObject reply = new JSONObject(true);
        reply.put("code", 0);
        reply.put("event", "answer");
        reply.put("source", "server");
        reply.put("type", req.getString("action"));
        reply.put("e_nodes", Arrays.asList(node));
        reply.put("iport", port);
        reply.put("mediaServerIp", "127.0.0.1");
        reply.put("protocol", protocol);
        return reply;
    }

    /** A UDP port that sends a camera's frames to the peer that greets it. */
    private int cameraPort(String camera) throws IOException {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        thread(() -> {
            DatagramPacket hello = new DatagramPacket(new byte[64], 64);
            socket.receive(hello);
            byte[] frame = new byte[1000];
            while (!stopped && !socket.isClosed()) {
                Thread.sleep(40);
                if (!stalledCameras.contains(camera)) socket.send(new DatagramPacket(frame, frame.length, hello.getSocketAddress()));
            }
        });
        return socket.getLocalPort();
    }

    /** A UDP port whose RTP + RIT packets carry the app's control JSON to the vehicle. */
    private int commandPort(Vehicle vehicle) throws IOException {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        thread(() -> {
            byte[] buffer = new byte[2048];
            while (!stopped && !socket.isClosed()) {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                int length = in.getLength();
                // RTP: 12-byte header (no CSRC here), payload, 5-byte RIT whose last byte is the type (0 = RTP)
                if (length < 17 || buffer[length - 1] != 0) continue;
                int csrc = buffer[0] & 0x0F;
                vehicle.apply(JSON.parseObject(new String(buffer, 12 + 4 * csrc, length - 17 - 4 * csrc, StandardCharsets.UTF_8)));
            }
        });
        return socket.getLocalPort();
    }

    /** A UDP port where the app registers; the vehicle's state goes back to it every 100 ms. */
    private int statePort(Vehicle vehicle) throws IOException {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sockets.add(socket);
        SocketAddress[] client = new SocketAddress[1];
        thread(() -> {
            byte[] buffer = new byte[64];
            while (!stopped && !socket.isClosed()) {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                client[0] = in.getSocketAddress();
            }
        });
        thread(() -> {
            int seq = 0;
            while (!stopped && !socket.isClosed()) {
                Thread.sleep(STATE_PERIOD_MS);
                if (client[0] == null || vehicle.silent) continue;
                byte[] payload = vehicle.state().toJSONString().getBytes(StandardCharsets.UTF_8);
                ByteBuffer packet = ByteBuffer.allocate(12 + payload.length + 5);
                packet.put((byte) 0x80).put((byte) 120).putShort((short) seq).putInt(seq * 1600).putInt(0x5EED)
                        .put(payload).put((byte) 1).putShort((short) seq).put((byte) 0).put((byte) 0);
                socket.send(new DatagramPacket(packet.array(), packet.capacity(), client[0]));
                seq++;
            }
        });
        return socket.getLocalPort();
    }

    private interface Loop {
        void run() throws Exception;
    }

    private void thread(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                // the socket closed: this stream is over
            }
        }, "media-stand-in");
        t.setDaemon(true);
        t.start();
    }
}
