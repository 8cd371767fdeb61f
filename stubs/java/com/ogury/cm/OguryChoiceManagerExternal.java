// Stand-in for the Ogury SDK: its consent manager, which keeps the TCF v2 consent string that the app hands over.
package com.ogury.cm;

public class OguryChoiceManagerExternal {
    public static class TcfV2 {
        private static String consent;

        public static void setConsent(String tcString) {
            consent = tcString;
        }

        public static String getConsent() {
            return consent;
        }
    }
}
