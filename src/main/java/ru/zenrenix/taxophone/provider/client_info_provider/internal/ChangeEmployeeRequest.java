/*
 * Holds the three values of the request, fixed at construction, so the caller can check them with
 * isCorrect before sending; Gson names the JSON keys after the fields, with clientId sent as
 * client_id.
 */
package ru.zenrenix.taxophone.provider.client_info_provider.internal;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Adds a person, by phone, as an employee of a legal-entity client.
 */
public class ChangeEmployeeRequest {

    @SerializedName("client_id")
    private final int clientId;
    private final String phone;
    private final String name;

    public ChangeEmployeeRequest(int clientId, String phone, String name) {
        this.clientId = clientId;
        this.phone = phone;
        this.name = name;
    }

    /**
     * False when clientId is 0 or negative, or phone or name is null or empty; for example (5,
     * "79123456789", "") fails on the name.
     */
    public boolean isCorrect() {
        return clientId > 0 && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name);
    }

    @Override
    public String toString() {
        // Prints phone and name as they are, with the id spelled as its JSON key.
        return "ChangeEmployeeRequest{client_id=" + clientId + ", phone=" + phone + ", name=" + name + "}";
    }
}
