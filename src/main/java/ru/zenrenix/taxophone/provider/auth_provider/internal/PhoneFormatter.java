package ru.zenrenix.taxophone.provider.auth_provider.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Brings typed phone numbers to one form and turns values into the forms sent to the server.
 */
public class PhoneFormatter {

    /** Keeps the digits only: "+7 (912) 345-67-89" becomes "79123456789"; null becomes "". */
    public String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** URL-safe Base64 of the value's UTF-8 bytes. */
    public String encodeValue(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** SHA-256 of the value, in hex. */
    public String hashValue(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String hashDeviceId(String deviceId) {
        return hashValue(deviceId);
    }

    /** A four-digit number tied to the id on this device. */
    public int getStatusCode(String id, String deviceId) {
        return Integer.parseInt(hashValue(id + deviceId).substring(0, 4), 16) % 10000;
    }
}
