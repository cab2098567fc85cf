package ru.zenrenix.taxophone.provider.order_provider.models.preliminary_cost_calculating_models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zenrenix.taxophone.provider.crew_types_provider.models.CrewType;

/**
 * What the order would cost, for each crew type the service priced.
 */
public class OrderPreliminaryInfo {

    public static class Cost {
        @SerializedName("crew_type_id")
        private int crewTypeId;
        private double cost;

        public double getCost() {
            return cost;
        }
    }

    /** The price fell since the user saw it; the difference is what it fell by. */
    public static class CostChangedException extends Exception {
        private double difference;

        public double getDifference() {
            return difference;
        }

        public void setDifference(double difference) {
            this.difference = difference;
        }
    }

    /** The server could not price the order. */
    public static class CostFailException extends Exception {
        public CostFailException(String message) {
            super(message);
        }
    }

    /** The phone the driver should call is not one the service can call: the order cannot be priced. */
    public static class PhoneToDialException extends Exception {
        private final String phone;

        public PhoneToDialException(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }

    private List<Cost> costs;

    /**
     * The cost for the crew type; a cost of 0 when the type was not priced.
     */
    public Cost getCostForType(CrewType crewType) {
        if (costs != null && crewType != null) {
            for (Cost cost : costs) {
                if (cost.crewTypeId == crewType.getId()) {
                    return cost;
                }
            }
        }
        return new Cost();
    }
}
