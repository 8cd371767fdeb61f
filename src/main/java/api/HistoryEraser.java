package api;

import java.util.Map;

/** Erases the client's history on the SDK's server; the result holds an "error" entry when it failed. */
public interface HistoryEraser {
    Map<String, Object> eraseHistory();
}
