/*
 * Models a video monitor message as a tree of beans. The top level holds code, event, port, media
 * server address, source and type. Below it sit a ProtocolBean, which holds a type and a DataBean
 * with direction and sdp, and a list of ENodesBean entries with ip1 and ip2. Accessors store and
 * return references unchanged, so each nested level stays null until set. Callers reach sdp
 * through getProtocol() and then getData(), checking each step for null.
 */
package net.mivabex.opmsdk.models;

import java.util.List;

public class VideoMonitorInfo {

    private int code;
    private String event;
    private int iport;
    private String media_server_ip;
    private ProtocolBean protocol;
    private String source;
    private String type;
    private List<ENodesBean> e_nodes;

    public int getCode() {
        return code;
    }

    public String getEvent() {
        return event;
    }

    public int getIport() {
        return iport;
    }

    /**
     * The accessor names keep the underscore of media_server_ip, and of e_nodes below, so property
     * names derived from them keep it too.
     */
    public String getMedia_server_ip() {
        return media_server_ip;
    }

    public ProtocolBean getProtocol() {
        return protocol;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object; it is null until setE_nodes runs.
     */
    public List<ENodesBean> getE_nodes() {
        return e_nodes;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setIport(int iport) {
        this.iport = iport;
    }

    public void setMedia_server_ip(String media_server_ip) {
        this.media_server_ip = media_server_ip;
    }

    public void setProtocol(ProtocolBean protocol) {
        this.protocol = protocol;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setE_nodes(List<ENodesBean> e_nodes) {
        this.e_nodes = e_nodes;
    }

    /**
     * Holds the protocol type together with its DataBean; either field may be null independently.
     */
    public static class ProtocolBean {

        private DataBean data;
        private String type;

        public DataBean getData() {
            return data;
        }

        public String getType() {
            return type;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public void setType(String type) {
            this.type = type;
        }

        public static class DataBean {

            private String direction;
            private String sdp;

            public String getDirection() {
                return direction;
            }

            public String getSdp() {
                return sdp;
            }

            public void setDirection(String direction) {
                this.direction = direction;
            }

            public void setSdp(String sdp) {
                this.sdp = sdp;
            }
        }
    }

    /**
     * One entry of the e_nodes list, holding two address strings stored as given.
     */
    public static class ENodesBean {

        private String ip1;
        private String ip2;

        public String getIp1() {
            return ip1;
        }

        public String getIp2() {
            return ip2;
        }

        public void setIp1(String ip1) {
            this.ip1 = ip1;
        }

        public void setIp2(String ip2) {
            this.ip2 = ip2;
        }
    }

}
