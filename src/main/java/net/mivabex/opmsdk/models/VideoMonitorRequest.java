/*
 * Carries one video stream request as plain mutable data: string identifiers, a timestamp and a
 * version at the top level, plus three nested beans for protocol details, media parameters and
 * vehicle identifiers. No method holds logic. Each getter returns its field, and each setter
 * overwrites it without any check. Nested beans stay null until a caller sets them, so readers
 * must check for null before reading into them.
 */
package net.mivabex.opmsdk.models;

/**
 * 视频推流请求
 */
public class VideoMonitorRequest {

    private String action;
    /**
     * Reads 0 until setTimestamp is called; this class fixes no unit or epoch for it.
     */
    private long timestamp;
    private String transactionId;
    private String source;
    private String targetStreamId;
    private String streamId;
    /**
     * The only int identifier among otherwise string identifiers; it reads 0 until setRequest_id
     * is called.
     */
    private int request_id;
    private String associateStreamId;
    /**
     * Null until set. getProtocol returns this same object, so changes made through it change this
     * request.
     */
    private ProtocolBean protocol;
    /**
     * Null until set, and like protocol it is shared with whoever calls getParameter.
     */
    private ParameterBean parameter;
    /**
     * Free text; nothing here compares or parses it.
     */
    private String version;

    //附加值
    private AuxiliaryBean auxiliary;

    public String getAction() {
        return action;
    }

    public String getAssociateStreamId() {
        return associateStreamId;
    }

    public AuxiliaryBean getAuxiliary() {
        return auxiliary;
    }

    public ParameterBean getParameter() {
        return parameter;
    }

    public ProtocolBean getProtocol() {
        return protocol;
    }

    public int getRequest_id() {
        return request_id;
    }

    public String getSource() {
        return source;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getTargetStreamId() {
        return targetStreamId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAssociateStreamId(String associateStreamId) {
        this.associateStreamId = associateStreamId;
    }

    public void setAuxiliary(AuxiliaryBean auxiliary) {
        this.auxiliary = auxiliary;
    }

    public void setParameter(ParameterBean parameter) {
        this.parameter = parameter;
    }

    public void setProtocol(ProtocolBean protocol) {
        this.protocol = protocol;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setTargetStreamId(String targetStreamId) {
        this.targetStreamId = targetStreamId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Pairs a type string with a DataBean; data stays null until setData is called.
     */
    public static class ProtocolBean {

        private String type;
        private DataBean data;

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

        /**
         * Holds two strings as given; nothing checks that sdp is well formed or limits direction
         * to any set of values.
         */
        public static class DataBean {

            private String sdp;
            private String direction;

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
     * An unset instance means bitrate 0 with audio, video and data all false; no range is enforced
     * on bitrate.
     */
    public static class ParameterBean {

        private int bitrate;
        private boolean audio;
        private boolean video;
        private boolean data;

        public int getBitrate() {
            return bitrate;
        }

        public boolean isAudio() {
            return audio;
        }

        public boolean isData() {
            return data;
        }

        public boolean isVideo() {
            return video;
        }

        public void setAudio(boolean audio) {
            this.audio = audio;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public void setData(boolean data) {
            this.data = data;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }
    }


    /**
     * Both identifiers are plain strings, null until set, with no check that they belong to the
     * same vehicle.
     */
    public static class AuxiliaryBean {
        private String vin;
        private String vehicleId;

        public String getVehicleId() {
            return vehicleId;
        }

        public String getVin() {
            return vin;
        }

        public void setVehicleId(String vehicleId) {
            this.vehicleId = vehicleId;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }
    }
}
