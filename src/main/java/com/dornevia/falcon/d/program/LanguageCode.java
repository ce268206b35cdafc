package com.dornevia.falcon.d.program;

/**
 * Language of the hearing aid's spoken messages (DeviceConfig.getSmartSpeakLanguage()), as a
 * locale's language and country.
 */
public enum LanguageCode {
    English(0, "en", "GB"),
    German(1, "de", "DE"),
    French(2, "fr", "FR"),
    Spanish(3, "es", "ES"),
    Italian(4, "it", "IT"),
    Dutch(5, "nl", "NL");

    private final int id;
    private final String language;
    private final String country;

    LanguageCode(int id, String language, String country) {
        this.id = id;
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    /**
     * @return the language with the given id; English for an unknown id
     */
    public static LanguageCode fromId(int id) {
        for (LanguageCode code : values()) {
            if (code.id == id) {
                return code;
            }
        }
        return English;
    }
}
