// Stand-in for the Ogury (Presage) SDK (closed): the callbacks of an ad to serve.
package io.presage;

public interface IADHandler {
    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int code);
}
