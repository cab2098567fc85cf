/*
 * Gson fills the fields from the server's JSON, the annotated ones under their snake_case keys and
 * the rest under their own names. The getters hand the values back as loaded, and isDefault is the
 * only field that can change afterwards, through setDefault. Favourite holds one saved address
 * with its coordinates. hasClientCode tests the client code for null or empty.
 */
package ru.zenrenix.taxophone.provider.client_info_provider.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One client account of the signed-in user (the person, or a legal entity the user works for), as
 * the main API sends it.
 */
public class ClientInfo {

    /**
     * Read from the JSON key "type"; Gson matches the constant names, so a value other than these
     * two leaves getClientType returning null.
     */
    public enum ClientType {
        INDIVIDUAL,
        ENTITY
    }

    /** A saved address of the client; sent back to the server as "favourite_addresses". */
    public static class Favourite {
        /**
         * Package-private, filled either by the constructor or by Gson from the keys name,
         * address, lat and lon.
         */
        String name;
        String address;
        double lat;
        double lon;

        public Favourite(String name, String address, double lat, double lon) {
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lon = lon;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    private int id;
    private ClientType type;
    private String name;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("profile_verified")
    private boolean profileVerified;
    @SerializedName("favourite_addresses")
    private List<Favourite> favourites;
    private String city;
    private boolean selected;
    /**
     * "default" is a Java keyword and cannot name a field, so the key is mapped onto isDefault.
     */
    @SerializedName("default")
    private boolean isDefault;
    private boolean active;
    private boolean deleted;
    private boolean blocked;
    private boolean registered;
    @SerializedName("requires_prepay")
    private boolean requiresPrepay;
    private boolean prepaid;
    private boolean postpaid;
    /**
     * Balance and the bonus amounts stay doubles as sent; nothing here rounds them.
     */
    private double balance;
    @SerializedName("bonus_program")
    private boolean bonusProgramEnabled;
    @SerializedName("referral")
    private boolean referralEnabled;
    @SerializedName("bonus_balance")
    private double bonusBalance;
    @SerializedName("bonus_limit")
    private double bonusLimit;
    @SerializedName("bonus_step")
    private double bonusStep;
    @SerializedName("friends_bonus")
    private double friendsBonus;
    @SerializedName("invited_count")
    private int invitedCount;
    @SerializedName("orders_count")
    private int ordersCount;
    @SerializedName("client_code")
    private String clientCode;

    public int getId() {
        return id;
    }

    public ClientType getClientType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the first_name key; name is a separate field with its own key.
     */
    public String getProfileFirst() {
        return firstName;
    }

    public String getProfileSecond() {
        return lastName;
    }

    public boolean isProfileVerified() {
        return profileVerified;
    }

    /**
     * Null when the JSON had no favourite_addresses. The field itself is returned, so a change to
     * the list changes this object.
     */
    public List<Favourite> getFavourites() {
        return favourites;
    }

    public String getCity() {
        return city;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Changes only this object; nothing here sends the new value to the server.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isRequiresPrepay() {
        return requiresPrepay;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public boolean isPostpaid() {
        return postpaid;
    }

    public double getBalance() {
        return balance;
    }

    public boolean isBonusProgramEnabled() {
        return bonusProgramEnabled;
    }

    public boolean isReferralEnabled() {
        return referralEnabled;
    }

    public double getBonusBalance() {
        return bonusBalance;
    }

    public double getBonusLimit() {
        return bonusLimit;
    }

    public double getBonusStep() {
        return bonusStep;
    }

    public double getFriendsBonus() {
        return friendsBonus;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public int getOrdersCount() {
        return ordersCount;
    }

    public String getClientCode() {
        return clientCode;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a client whose JSON lacks client_code gives
     * false.
     */
    public boolean hasClientCode() {
        return !TextUtils.isEmpty(clientCode);
    }
}
