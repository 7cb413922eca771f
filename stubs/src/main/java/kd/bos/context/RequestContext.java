/*
 * Stand-in for the host platform: the context of the current request (user and trace id).
 */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static RequestContext current = new RequestContext();

    private long currUserId;
    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return current;
    }

    /**
     * Starts a new request for the given user, as the host does when a user signs in.
     */
    public static RequestContext create(long userId) {
        current = new RequestContext();
        current.currUserId = userId;
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTraceId() {
        return traceId;
    }
}
