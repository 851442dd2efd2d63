/*
 * Groups a Labels object with a list of message strings; Labels is a static nested class carrying
 * an int from plus type and version strings.
 */
package net.mivabex.opmsdk.models;

import java.util.List;

public class UploadJson {

    private Labels labels;
    /**
     * The list reference is stored and returned as given, so edits made by the caller show
     * through.
     */
    private List<String> messages;

    public Labels getLabels() {
        return labels;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setLabels(Labels labels) {
        this.labels = labels;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    /**
     * Static nested, so a Labels can be created on its own and set into any UploadJson.
     */
    public static class Labels {

        private int from;
        private String type;
        private String version;

        public int getFrom() {
            return from;
        }

        public String getType() {
            return type;
        }

        public String getVersion() {
            return version;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
