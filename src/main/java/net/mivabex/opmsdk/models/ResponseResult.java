/*
 * Generic reply wrapper holding code and msg as strings, a payload typed by T, and two further
 * strings, hit and response.
 */
package net.mivabex.opmsdk.models;

public class ResponseResult<T> {
    private String code;
    private String msg;
    /**
     * Nothing here checks code before data is read, so data may be null or stale whatever code
     * says.
     */
    private T data;
    private String hit;
    private String response;

    @Override
    public String toString() {
        // Uses data's own toString, so a payload prints its fields; code, msg and hit are quoted
        // while data and response are not.
        return "ResponseResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", hit='" + hit + '\'' +
                ", data=" + data +
                ", response=" + response +
                '}';
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getHit() {
        return hit;
    }

    public String getMsg() {
        return msg;
    }

    public String getResponse() {
        return response;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setHit(String hit) {
        this.hit = hit;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
