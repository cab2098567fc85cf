package ru.zenrenix.taxophone.provider.client_info_provider.internal;

/**
 * Adds (enabled) or removes a family member, by phone, on the user's family account.
 */
public class ChangeFamilyAccountRequest {

    private final String phone;
    private final boolean enabled;

    public ChangeFamilyAccountRequest(String phone, boolean enabled) {
        this.phone = phone;
        this.enabled = enabled;
    }
}
