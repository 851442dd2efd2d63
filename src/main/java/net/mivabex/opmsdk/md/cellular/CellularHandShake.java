/*
 * Performs the HTTP signalling step that opens a pull or push audio stream: it builds a JSON
 * offer, POSTs it, and parses a 200 reply into an EventResponse. Each public handshake method
 * builds its body with the matching create…RequestBody helper and picks the production or test
 * endpoint from its boolean flag. It then sends through sendPostRequest and reads the status and
 * body from the returned connection. Both bodies share a fixed audio-only description with one
 * opus codec and one source; pull also names a target stream and asks for an immediate start. All
 * state is static, and the production endpoint fields are the only mutable part.
 */
package net.mivabex.opmsdk.md.cellular;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.mivabex.opmsdk.detail.StringBuilderUtil;

public class CellularHandShake {
    private static final String TAG = "CellularHandShake";

    /**
     * Test endpoints, chosen whenever a handshake is called with isMdAPIEnv false.
     */
    public static final String pullTestUrl = "https://media-test.example/api/streams/pull/";
    public static final String pushTestUrl = "https://media-test.example/api/streams/push/";

    /**
     * Production endpoints are not final, so other code can reassign them at runtime; each
     * handshake reads the value current at call time.
     */
    public static String pullUrl = "https://media-left.example:7444/api/streams/pull/";
    public static String pushUrl = "https://media-left.example:7444/api/streams/push/";

    /**
     * Returns null for a non-200 status, an empty body, or a body without an e_nodes key; failures
     * while connecting or reading the status surface as IOException.
     */
    public static EventResponse handshakePull(String streamId, String pullAssociatedId, String cloudId, String vehicleId, String vin, boolean isMdAPIEnv) throws IOException {
        JSONObject request = createPullRequestBody(streamId, pullAssociatedId, cloudId, vehicleId, vin);
        Log.i(TAG, StringBuilderUtil.newStringBuilder("handshakePull request body :").append(request.toString()).toString());
        // The body has already been written when this returns, so getResponseCode below only waits
        // for and reads the reply.
        HttpURLConnection conn = sendPostRequest(isMdAPIEnv?CellularHandShake.pullUrl:CellularHandShake.pullTestUrl, request.toString());

        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {  // success
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String tmp;
            // Line breaks are dropped while joining; JSON treats them as whitespace, so the parsed
            // result is the same.
            while ((tmp = inputStream.readLine()) != null) {
                response.append(tmp);
            }
            inputStream.close();
            Log.i(TAG, "handshakePull response :" + response);
            // An empty body parses to null and short-circuits to a null result; otherwise the
            // object is re-serialised and EventResponse.fromJson parses it again, itself returning
            // null when e_nodes is absent.
            JSONObject jsonObject = JSON.parseObject(response.toString());
            EventResponse result = jsonObject == null ? null : EventResponse.fromJson(jsonObject.toJSONString());
            if (result == null) {
                return null;
            } else {
                Log.i(TAG, "Request Pull stream was successful. ");
                return result;
            }
        } else {
            // A failed status is only logged; the caller sees null, the same as for an unusable
            // body.
            Log.i(TAG, StringBuilderUtil.newStringBuilder("Request Pull stream failed with status: ").append(conn.getResponseCode()).append(" result :").append(conn).toString());
        }
        return null;
    }

    /**
     * Same flow as handshakePull but with the push body and push endpoints, and no cloud target
     * id.
     */
    public static EventResponse handshakePush(String pushStreamId, String pushAssociatedId, String vehicleId, String vin, boolean isMdAPIEnv) throws IOException {
        JSONObject request = createPushRequestBody(pushStreamId, pushAssociatedId, vehicleId, vin);
        Log.i(TAG, StringBuilderUtil.newStringBuilder("handshakePush request body :").append(request.toString()).toString());
        HttpURLConnection conn = sendPostRequest(isMdAPIEnv?CellularHandShake.pushUrl:CellularHandShake.pushTestUrl, request.toString());
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {  // success
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String tmp;
            while ((tmp = inputStream.readLine()) != null) {
                response.append(tmp);
            }
            inputStream.close();
            Log.i(TAG, "handshakePush response :" + response);
            JSONObject jsonObject = JSON.parseObject(response.toString());
            EventResponse result = jsonObject == null ? null : EventResponse.fromJson(jsonObject.toJSONString());
            if (result == null) {
                return null;
            } else {
                Log.i(TAG, "Request Push stream was successful. ");
                return result;
            }
        } else {
            Log.i(TAG, StringBuilderUtil.newStringBuilder("Request Push stream failed with status: ").append(conn.getResponseCode()).toString());
        }
        return null;
    }

    /**
     * Builds the pull offer as nested maps; only targetStreamId and immediately differ from the
     * push body, so a change to the shared audio description has to be made in both builders.
     */
    private static JSONObject createPullRequestBody(String streamId, String pullAssociatedId, String cloudId, String vehicleId, String vin) {
        Map<String, Object> request = new HashMap<>();
        request.put("action", "pull");
        request.put("source", "client");
        request.put("streamId", streamId);
        request.put("associateStreamId", pullAssociatedId);
        // Milliseconds since the epoch at the moment the body is built.
        request.put("timestamp", System.currentTimeMillis());
        // A fresh 16-character alphanumeric id for each request, with no uniqueness check.
        request.put("transactionId", generateRandomString(16));
        request.put("version", 0);
        request.put("request_id", 0);

        // Only the pull body names the remote stream to attach to, taken from cloudId.
        request.put("targetStreamId", cloudId);

        Map<String, String> auxiliary = new HashMap<>();
        auxiliary.put("vehicleId", vehicleId);
        auxiliary.put("vin", vin);
        request.put("auxiliary", auxiliary);
        // Sent as the integer 1, unlike the boolean flags in parameter.
        request.put("immediately", 1);

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("audio", true);
        parameter.put("bitrate", 1000000);
        parameter.put("data", false);
        parameter.put("rit", true);
        parameter.put("video", false);
        request.put("parameter", parameter);

        Map<String, Object> protocol = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("direction", "offer");

        Map<String, Object> audio = new HashMap<>();

        Map<String, Object> source = new HashMap<>();
        // Kept as a long because 31241213123 is larger than Integer.MAX_VALUE (2147483647).
        source.put("ssrc", (long) 31241213123L);
        source.put("cname", "dawdawdawd");
        source.put("isRtx", false);
        audio.put("sources", Collections.singletonList(source));

        Map<String, Object> codec = new HashMap<>();
        codec.put("apt", 0);
        codec.put("channels", 0);
        codec.put("clockRate", 16000);
        codec.put("codec", "opus");
        codec.put("payloadNum", 120);
        audio.put("codecs", Collections.singletonList(codec));

        data.put("audio", audio);
        protocol.put("data", data);
        protocol.put("type", "jsep");
        request.put("protocol", protocol);

        return new JSONObject(request);
    }

    /**
     * Public, unlike the pull builder; produces the same offer without targetStreamId and
     * immediately.
     */
    public static JSONObject createPushRequestBody(String streamId, String pushAssociatedId, String vehicleId, String vin) {
        Map<String, Object> request = new HashMap<>();
        request.put("action", "push");
        request.put("source", "client");
        request.put("streamId", streamId);
        request.put("associateStreamId", pushAssociatedId);
        request.put("timestamp", System.currentTimeMillis());
        request.put("transactionId", generateRandomString(16));
        request.put("version", 0);
        request.put("request_id", 0);

        Map<String, String> auxiliary = new HashMap<>();
        auxiliary.put("vehicleId", vehicleId);
        auxiliary.put("vin", vin);
        request.put("auxiliary", auxiliary);

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("audio", true);
        parameter.put("bitrate", 1000000);
        parameter.put("data", false);
        parameter.put("rit", true);
        parameter.put("video", false);
        request.put("parameter", parameter);

        Map<String, Object> protocol = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("direction", "offer");

        Map<String, Object> audio = new HashMap<>();

        Map<String, Object> source = new HashMap<>();
        source.put("ssrc", (long) 31241213123L);
        source.put("cname", "dawdawdawd");
        source.put("isRtx", false);
        audio.put("sources", Collections.singletonList(source));

        Map<String, Object> codec = new HashMap<>();
        codec.put("apt", 0);
        codec.put("channels", 0);
        codec.put("clockRate", 16000);
        codec.put("codec", "opus");
        codec.put("payloadNum", 120);
        audio.put("codecs", Collections.singletonList(codec));

        data.put("audio", audio);
        protocol.put("data", data);
        protocol.put("type", "jsep");
        request.put("protocol", protocol);

        return new JSONObject(request);
    }

    /**
     * Draws each character uniformly from 62 letters and digits, using a new java.util.Random per
     * call; length 0 gives an empty string, and a negative length throws from the StringBuilder
     * constructor.
     */
    public static String generateRandomString(int length) {
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(characters.charAt(random.nextInt(characters.length())));
        }
        return sb.toString();
    }

    /**
     * Returns the connection after the body is written but before anything is read, leaving status
     * and response handling to the caller.
     */
    private static HttpURLConnection sendPostRequest(String urlPost, String message) throws IOException {
        URL url = new URL(urlPost);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // create a POST request
        connection.setRequestMethod("POST");

        // add header
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

        // send request
        connection.setDoOutput(true);
        // The method, header and setDoOutput must all be set before getOutputStream, which opens
        // the connection, and setDoOutput(true) is what permits a body at all. Try-with-resources
        // closes the stream, so the request is complete before the caller asks for the status.
        try (OutputStream os = connection.getOutputStream()) {
            // Encoded as UTF-8 to match the charset declared in Content-Type.
            byte[] input = message.getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
        }

        return connection;
    }


}
