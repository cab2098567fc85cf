package promo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A promo code the user keeps, stored as JSON; its position orders the user's list.
 */
public class PromoCodeModel {

    private String code;
    private int position;

    /** Null when the text is not a promo code. */
    public static PromoCodeModel fromJson(String json, Gson gson) {
        try {
            PromoCodeModel model = gson.fromJson(json, PromoCodeModel.class);
            return model == null || model.code == null ? null : model;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson(Gson gson) {
        return gson.toJson(this);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The same code, wherever it stands in the list. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PromoCodeModel && code.equals(((PromoCodeModel) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
