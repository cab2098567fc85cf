package appstate;

/**
 * The app state provider that AppStateProviderHolder holds; nothing reads it yet.
 */
public class AppStateProvider {
}
