package api;

/** Told when an erase of the client's history has finished or failed. */
public interface HistoryEraseListener {
    void onComplete();

    void onError();
}
