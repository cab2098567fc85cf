package api;

/**
 * The API provider that ApiProviderModule holds; nothing reads it yet.
 */
public class ApiProvider {
}
