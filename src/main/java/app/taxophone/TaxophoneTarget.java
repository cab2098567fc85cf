package app.taxophone;

import ru.zenrenix.taxophone.api.zenrenix.TaxophoneApiService;

/**
 * A consumer of the app graph; AppGraph.inject fills these fields.
 */
public class TaxophoneTarget {
    public TaxophoneApiService taxophoneApiService;
    public TaxophoneApiService legacyTaxophoneApiService;
}
