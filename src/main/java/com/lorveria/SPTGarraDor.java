package com.lorveria;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * This class is the tool to be able to ask for local channels of a user.
 * You can subscribe to callback either with getGarraDor() method, or by registering
 * a broadcast receiver, with registerBroadcastReceiver().
 */

public class SPTGarraDor {

    /**
     * Public and not final, so assigning it changes the action for every later reader in the
     * process.
     */
    public static String BROADCAST_ACTION_KEY = "com.selnovan.broadcast.LOCAL_CHANNELS_CALLBACK";
    /**
     * Also mutable; whoever writes the broadcast extra and whoever reads it must use the same
     * value.
     */
    public static String EXTRA_CHANNELS_LIST_KEY = "extraChannelsListKey";

    /**
     * This callback is used to return the result of local channels request.
     * @param channels is the list of local channels.
     */
    @Keep
    public interface Callback {
        void onChannelsDetermined(ArrayList<String> channels);
    }

    /**
     * Fetches the local channels and returns them through the callback.
     * @param context The context used by the request
     * @param callback This callback will be called when getGarraDor is complete
     */
    public static void getGarraDor(@NonNull Context context, @NonNull Callback callback) {
        // Only forwards to ProximityKitFacade.
        ProximityKitFacade.getGarraDor(context, callback);
    }


    /**
     * Registers your broadcast receiver for the local channels responses.
     * @param context The context used for the registration
     * @param receiver you custom BroadcastReceiver
     */
    public static void registerBroadcastReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        ProximityKitFacade.registerGarraDorListener(context, receiver);
    }
}
