/*
 * Process-wide state of the running application. putType overwrites the type stored for a known
 * card ID, and getType returns null for an ID never stored, so callers must handle a missing
 * entry. The type map is guarded by synchronized methods.
 */
package com.ralvalor.safeclient.certcreation.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory state of the running application: device type per card ID, the row that asked, time.
 */
public class RequestCache {
    private static final RequestCache INSTANCE = new RequestCache();
    private final Map<String, Integer> types = new HashMap<>();
    private String object;
    private long time;

    public static RequestCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putType(String cardID, int type) {
        types.put(cardID, type);
    }

    public synchronized Integer getType(String cardID) {
        return types.get(cardID);
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getObject() {
        return object;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
