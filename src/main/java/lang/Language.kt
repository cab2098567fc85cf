package lang

/**
 * A language the app can be shown in: its code and the kind of entry it is in the list.
 */
data class Language(val code: String, val type: LanguageType) {

    enum class LanguageType {
        /** The app's own default language. */
        DEFAULT,
        /** The device's language, followed as it changes. */
        SYSTEM,
        /** Any other language of the app. */
        REGULAR
    }
}
