/*
 * Parses the handshake server's JSON reply into a tree of immutable value objects: node addresses,
 * a media server address and port, and a protocol block with ICE strings, a fingerprint, one
 * candidate and the audio codecs and sources. Each class has a static fromJson that parses a JSON
 * string and hands each nested part to the child's fromJson as re-serialised text, so every level
 * parses its own string. Only the top level reports a missing key by returning null. Below it,
 * absent scalar fields become null, 0 or false through fastjson's getters, while an absent nested
 * object or array ends in a NullPointerException.
 */
package net.mivabex.opmsdk.md.cellular;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventResponse {
    /**
     * code, iport and the other int fields are 0 when the reply lacks them, because fromJson reads
     * them with getIntValue.
     */
    public final int code;
    public final String event;
    public final String source;
    public final String type;
    /**
     * One ENode for each entry of the reply's e_nodes array, in the same order; the list is empty
     * when the array is empty.
     */
    public final List<ENode> eNodes;
    public final int iport;
    public final String mediaServerIp;
    public final Protocol protocol;

    public EventResponse(int code, String event, String source, String type, List<ENode> eNodes, int iport, String mediaServerIp, Protocol protocol) {
        this.code = code;
        this.event = event;
        this.source = source;
        this.type = type;
        this.eNodes = eNodes;
        this.iport = iport;
        this.mediaServerIp = mediaServerIp;
        this.protocol = protocol;
    }

    /**
     * Returns null when the text is empty or has no e_nodes key; every other missing part is left
     * to the nested fromJson calls.
     */
    public static EventResponse fromJson(String jsonString) {
        JSONObject jsonObject = JSON.parseObject(jsonString);

        if (jsonObject == null || !jsonObject.containsKey("e_nodes")) {
            return null;
        }

        JSONArray eNodesArray = jsonObject.getJSONArray("e_nodes");
        // Entries are first taken as strings, which turns each object entry back into its JSON
        // text for ENode.fromJson to parse.
        List<String> enodes = new ArrayList<>();
        for (int i = 0; i < eNodesArray.size(); i++) {
            enodes.add(eNodesArray.getString(i));
        }
        List<ENode> eNodes = new ArrayList<>();
        for (String enode : enodes) {
            eNodes.add(ENode.fromJson(enode));
        }

        // protocol is read as a string and parsed again, so it must be present as an object for
        // Protocol.fromJson to build a value.
        return new EventResponse(
                jsonObject.getIntValue("code"),
                jsonObject.getString("event"),
                jsonObject.getString("source"),
                jsonObject.getString("type"),
                eNodes,
                jsonObject.getIntValue("iport"),
                jsonObject.getString("mediaServerIp"),
                Protocol.fromJson(jsonObject.getString("protocol"))
        );
    }

    /**
     * Two address strings per node, as given in the reply; either is null when its key is missing.
     */
    public static class ENode {
        public final String ip1;
        public final String ip2;

        public ENode(String ip1, String ip2) {
            this.ip1 = ip1;
            this.ip2 = ip2;
        }

        public static ENode fromJson(String jsonString) {
            JSONObject jsonObject = JSON.parseObject(jsonString);
            return new ENode(
                    jsonObject.getString("ip1"),
                    jsonObject.getString("ip2")
            );
        }
    }


    /**
     * type is taken as-is; data is required and is passed on as its own JSON text.
     */
    public static class Protocol {
        public final String type;
        public final Data data;

        public Protocol(String type, Data data) {
            this.type = type;
            this.data = data;
        }

        public static Protocol fromJson(String jsonString) {
            JSONObject jsonObject = JSON.parseObject(jsonString);
            return new Protocol(
                    jsonObject.getString("type"),
                    Data.fromJson(jsonObject.getJSONObject("data").toJSONString())
            );
        }

        /**
         * Holds one audio block, one candidate object, and the direction, fingerprint, icePwd and
         * iceUfrag strings from the reply.
         */
        public static class Data {
            public final Audio audio;
            public final Candidate candidate;
            public final String direction;
            public final String fingerprint;
            public final String icePwd;
            public final String iceUfrag;

            public Data(Audio audio, Candidate candidate, String direction, String fingerprint, String icePwd, String iceUfrag) {
                this.audio = audio;
                this.candidate = candidate;
                this.direction = direction;
                this.fingerprint = fingerprint;
                this.icePwd = icePwd;
                this.iceUfrag = iceUfrag;
            }

            /**
             * audio must be an object and candidate must be present, otherwise construction fails
             * with a NullPointerException; the four string fields may be absent and then become
             * null.
             */
            public static Data fromJson(String jsonString) {
                JSONObject jsonObject = JSON.parseObject(jsonString);
                return new Data(
                        Audio.fromJson(jsonObject.getJSONObject("audio").toJSONString()),
                        Candidate.fromJson(jsonObject.getString("candidate")),
                        jsonObject.getString("direction"),
                        jsonObject.getString("fingerprint"),
                        jsonObject.getString("icePwd"),
                        jsonObject.getString("iceUfrag")
                );
            }
        }

        public static class Audio {
            public final List<Codec> codecs;
            public final List<Source> sources;

            public Audio(List<Codec> codecs, List<Source> sources) {
                this.codecs = codecs;
                this.sources = sources;
            }

            /**
             * Both arrays must be present. Each element is re-serialised with JSON.toJSONString
             * and parsed by Codec or Source, keeping array order; empty arrays give empty lists.
             */
            public static Audio fromJson(String jsonString) {
                JSONObject jsonObject = JSON.parseObject(jsonString);
                JSONArray codecsArray = jsonObject.getJSONArray("codecs");
                List<Codec> codecs = new ArrayList<>();
                for (Object codecObj : codecsArray) {
                    codecs.add(Codec.fromJson(JSON.toJSONString(codecObj)));
                }

                JSONArray sourcesArray = jsonObject.getJSONArray("sources");
                List<Source> sources = new ArrayList<>();
                for (Object sourceObj : sourcesArray) {
                    sources.add(Source.fromJson(JSON.toJSONString(sourceObj)));
                }

                return new Audio(codecs, sources);
            }
        }

        public static class Codec {
            public final int apt;
            public final int channels;
            public final int clockRate;
            public final String codec;
            public final String codecParameters;
            public final int payloadNum;
            /**
             * Holds whatever fastjson produced for rtcpParam, such as a JSONObject, a JSONArray or
             * null, since no fixed shape is modelled for it.
             */
            public final Object rtcpParam;

            public Codec(int apt, int channels, int clockRate, String codec, String codecParameters, int payloadNum, Object rtcpParam) {
                this.apt = apt;
                this.channels = channels;
                this.clockRate = clockRate;
                this.codec = codec;
                this.codecParameters = codecParameters;
                this.payloadNum = payloadNum;
                this.rtcpParam = rtcpParam;
            }

            /**
             * Missing numeric keys become 0 and missing strings become null.
             */
            public static Codec fromJson(String jsonString) {
                JSONObject jsonObject = JSON.parseObject(jsonString);
                return new Codec(
                        jsonObject.getIntValue("apt"),
                        jsonObject.getIntValue("channels"),
                        jsonObject.getIntValue("clockRate"),
                        jsonObject.getString("codec"),
                        jsonObject.getString("codecParameters"),
                        jsonObject.getIntValue("payloadNum"),
                        jsonObject.get("rtcpParam")
                );
            }
        }

        public static class Candidate {
            public final String addr;
            public final int port;
            public final int priority;

            public Candidate(String addr, int port, int priority) {
                this.addr = addr;
                this.port = port;
                this.priority = priority;
            }

            /**
             * port and priority default to 0 when absent, and addr to null.
             */
            public static Candidate fromJson(String jsonString) {
                JSONObject jsonObject = JSON.parseObject(jsonString);
                return new Candidate(
                        jsonObject.getString("addr"),
                        jsonObject.getIntValue("port"),
                        jsonObject.getIntValue("priority")
                );
            }
        }

        public static class Source {
            public final String cname;
            public final boolean isRtx;
            public final int ssrc;

            public Source(String cname, boolean isRtx, int ssrc) {
                this.cname = cname;
                this.isRtx = isRtx;
                this.ssrc = ssrc;
            }

            /**
             * isRtx defaults to false and ssrc to 0 when absent.
             */
            public static Source fromJson(String jsonString) {
                JSONObject jsonObject = JSON.parseObject(jsonString);
                return new Source(
                        jsonObject.getString("cname"),
                        jsonObject.getBooleanValue("isRtx"),
                        jsonObject.getIntValue("ssrc")
                );
            }
        }
    }

}
