package com.lorveria.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.location.permission.BasePermissionChecker;

import com.lorveria.helper.LogManager;

/**
 * Decides whether a request may be sent. Any uncertainty counts as not fast.
 */
class ConnectivityChecker {

  // Indicates if currently connected network is a "Fast" one
  static boolean isConnectedFast(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    // Returns false when the permission is missing, there is no active network, the network is not
    // connected, or its type is slow. performRequest turns all of these into onNoConnection.
    return info != null && info.isConnected() && isFastNetworkType(info.getType(), info.getSubtype());
  }

  /**
   * Returns the active networkInfo if the network state permission is granted, null otherwise
   */
  private static NetworkInfo getActiveNetworkInfo(Context context) {
    // Without this permission no NetworkInfo is read, so every request is treated as having no
    // connection.
    String networkPermission = "android.permission.ACCESS_NETWORK_STATE";

    BasePermissionChecker basePermissionChecker = new BasePermissionChecker();
    NetworkInfo networkInfo = null;
    if (basePermissionChecker.isPermissionRequestedAndGranted(context, networkPermission)) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        networkInfo = connectivityManager.getActiveNetworkInfo();
      }
    }
    LogManager.log("Connectivity", "NetworkInfo : " + ((networkInfo != null) ? networkInfo : "No networkInfo"), LogManager.Level.VERBOSE);
    return networkInfo;
  }

  /**
   * Wi-Fi always counts as fast. Mobile counts as fast only for the listed subtypes. Every other
   * network type counts as slow.
   */
  private static boolean isFastNetworkType(int networkType, int subType) {
    switch (networkType) {
      case ConnectivityManager.TYPE_WIFI:
        return true;
      case ConnectivityManager.TYPE_MOBILE:
        switch (subType) {
          case TelephonyManager.NETWORK_TYPE_1xRTT :
          case TelephonyManager.NETWORK_TYPE_CDMA :
          case TelephonyManager.NETWORK_TYPE_EDGE :
          case TelephonyManager.NETWORK_TYPE_GPRS :
          case TelephonyManager.NETWORK_TYPE_IDEN :
          // Any mobile subtype not listed below, including unknown ones, counts as slow.
          default:
            return false; // Not fast network

          case TelephonyManager.NETWORK_TYPE_UMTS :
          case TelephonyManager.NETWORK_TYPE_EVDO_0 :
          case TelephonyManager.NETWORK_TYPE_EVDO_A :
          case TelephonyManager.NETWORK_TYPE_HSDPA :
          case TelephonyManager.NETWORK_TYPE_HSUPA :
          case TelephonyManager.NETWORK_TYPE_HSPA :
          case TelephonyManager.NETWORK_TYPE_EVDO_B :
          case TelephonyManager.NETWORK_TYPE_LTE :
          case TelephonyManager.NETWORK_TYPE_EHRPD :
          case TelephonyManager.NETWORK_TYPE_HSPAP :
            return true; // Fast network
        }
      // Only reached for non-Wi-Fi, non-mobile types, because the inner switch always returns.
      default:
        // In case of unknown network type, assumes connection is not fast
        return false;
    }
  }
}
