// Stand-in for the Ogury (Presage) SDK (closed): no ad is available to serve.
package io.presage;

public class Presage {
    private static Presage instance;

    public static synchronized Presage getInstance() {
        if (instance == null) {
            instance = new Presage();
        }
        return instance;
    }

    public void adToServe(IADHandler handler) {
        if (handler != null) {
            handler.onAdNotAvailable();
        }
    }
}
