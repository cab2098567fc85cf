package ru.zenrenix.taxophone.provider.crew_types_provider.models;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of car the service offers (economy, comfort, ...), known by its server id.
 */
public class CrewType {

    private int id;
    private String name;
    @SerializedName("fixed_price")
    private boolean fixedPrice;
    @SerializedName("price_exact")
    private boolean priceExact;
    private boolean premium;
    private boolean compatible;

    public CrewType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The price is known before the trip (else it is counted by the meter). */
    public boolean isFixedPrice() {
        return fixedPrice;
    }

    /** The known price is the one paid, not an estimate. */
    public boolean isPriceExact() {
        return priceExact;
    }

    public boolean isPremium() {
        return premium;
    }

    /** Crews of other types may take its orders. */
    public boolean isCompatible() {
        return compatible;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CrewType && ((CrewType) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
