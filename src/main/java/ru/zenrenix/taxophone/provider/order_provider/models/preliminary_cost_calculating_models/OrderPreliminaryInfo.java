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

    private List<Cost> costs;

    /**
     * The cost for the crew type; a cost of 0 when the type was not priced.
     */
    public Cost getCostForType(CrewType crewType) {
        if (costs != null) {
            for (Cost cost : costs) {
                if (cost.crewTypeId == crewType.getId()) {
                    return cost;
                }
            }
        }
        return new Cost();
    }
}
