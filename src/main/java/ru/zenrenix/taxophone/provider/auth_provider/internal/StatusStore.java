package ru.zenrenix.taxophone.provider.auth_provider.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import io.reactivex.Single;

import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * Whether the number was verified with a code, and when.
 */
public class StatusStore {
    private static final String VERIFIED_AT = "verified_at";

    /** The number is already verified, so no verify request is sent. */
    public static class AlreadyVerifiedException extends Exception {
    }

    private SharedPreferences prefs() {
        return TaxophoneApplication.instance().getSharedPreferences("auth_status", Context.MODE_PRIVATE);
    }

    public void markVerified() {
        prefs().edit().putLong(VERIFIED_AT, System.currentTimeMillis()).apply();
    }

    public boolean isVerified() {
        return prefs().contains(VERIFIED_AT);
    }

    public Single<Boolean> checkVerified() {
        return Single.fromCallable(this::isVerified);
    }

    /** When the number was verified, or null before that. */
    public Long getLastSyncTime() {
        return isVerified() ? prefs().getLong(VERIFIED_AT, 0) : null;
    }

    /** The verification date as yyyy-MM-dd, or "" before that. */
    public String getLastUpdate() {
        Long time = getLastSyncTime();
        return time == null ? "" : DateFormat.format("yyyy-MM-dd", time).toString();
    }

    /** A verified number can be synced. */
    public boolean isReadyForSync() {
        return isVerified();
    }
}
