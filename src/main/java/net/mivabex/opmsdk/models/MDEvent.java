/*
 * Records one takeover event as a vin, a user id, an event kind and a time string.
 */
package net.mivabex.opmsdk.models;

public class MDEvent {
    public String vin;
    public int userId;
    public EventType event;
    public String time;

    public enum EventType {
        REQUEST_TAKEOVER,//申请接管
        SUCCESS_TAKEOVER,//接管成功
        REQUEST_EXIT_TAKEOVER,//申请退出接管
        SUCCESS_EXIT_TAKEOVER//退出接管成功
    }

    @Override
    public String toString() {
        // Joins fields with "||", for example time T, vin ABC, user 7 gives
        // "T||vin=ABC||userId=7||REQUEST_TAKEOVER"; null fields print as null.
        return time + "||" + "vin=" + vin + "||" + "userId=" + userId + "||" + event;
    }
}
