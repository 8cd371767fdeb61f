package com.lorveria.consents;

import android.util.Base64;

/** Reads purpose and vendor consents from the core segment of an IAB TCF v2 consent string. */
final class TcfString {
    private static final int PURPOSES_CONSENT = 152;
    private static final int VENDOR_SECTION = 213;

    private final byte[] bits;

    private TcfString(byte[] bits) {
        this.bits = bits;
    }

    static TcfString parse(String consentString) {
        if (consentString == null || consentString.isEmpty()) return null;
        try {
            String core = consentString.split("\\.")[0];
            return new TcfString(Base64.decode(core, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private boolean bit(int index) {
        int b = index / 8;
        return b < bits.length && (bits[b] & (0x80 >> (index % 8))) != 0;
    }

    private int number(int from, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) value = (value << 1) | (bit(from + i) ? 1 : 0);
        return value;
    }

    boolean purposeConsent(int purposeId) {
        return purposeId >= 1 && purposeId <= 24 && bit(PURPOSES_CONSENT + purposeId - 1);
    }

    boolean vendorConsent(int vendorId) {
        int maxVendorId = number(VENDOR_SECTION, 16);
        if (vendorId < 1 || vendorId > maxVendorId) return false;
        if (!bit(VENDOR_SECTION + 16)) return bit(VENDOR_SECTION + 17 + vendorId - 1);
        int entries = number(VENDOR_SECTION + 17, 12);
        int position = VENDOR_SECTION + 29;
        for (int i = 0; i < entries; i++) {
            boolean range = bit(position);
            int start = number(position + 1, 16);
            int end = range ? number(position + 17, 16) : start;
            position += range ? 33 : 17;
            if (vendorId >= start && vendorId <= end) return true;
        }
        return false;
    }
}
