package formatting;

import groups.VtmGroup;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;

/**
 * The text that tells others about a taxi service: its name and phone.
 */
public class VtmFormatter {
    private static final VtmFormatter INSTANCE = new VtmFormatter();

    public static VtmFormatter getInstance() {
        return INSTANCE;
    }

    public String format(VtmGroup group) {
        if (group == null) {
            return "";
        }
        return TaxophoneApplication.instance().getString(R.string.share_service_text, group.getName(),
                group.getPhone() != null ? group.getPhone() : "");
    }
}
