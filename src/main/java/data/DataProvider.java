package data;

/**
 * The data provider that DataProviderModule holds; nothing reads it yet.
 */
public class DataProvider {
}
