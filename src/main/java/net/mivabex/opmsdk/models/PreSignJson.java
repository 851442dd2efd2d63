/*
 * Pairs a file path and bucket with a url filled in later; built either empty or from path and
 * bucket, with the url added through its setter.
 */
package net.mivabex.opmsdk.models;

public class PreSignJson {
    private String filePath;
    private String bucket;
    private String url;

    @Override
    public String toString() {
        // Null fields print as the text null inside quotes, for example url='null' before setUrl
        // is called.
        return "PreSignJson{" +
                "filePath='" + filePath + '\'' +
                ", bucket='" + bucket + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * For the JSON reader, which then sets url through setUrl.
     */
    public PreSignJson() {
    }

    /**
     * url stays null until setUrl is called.
     */
    public PreSignJson(String filePath, String bucket) {
        this.filePath = filePath;
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
