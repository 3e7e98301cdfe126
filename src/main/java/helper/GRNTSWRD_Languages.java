/*
 * Maps each supported language to a display label, a stored language label and a pool of API
 * tokens. The utility class finds an entry by scanning these constants in declaration order and
 * comparing one of the labels. Because it returns the first match, each label must stay unique
 * across the enum for a lookup to reach the intended entry.
 */
package helper;

public enum GRNTSWRD_Languages {
        /**
         * Each entry takes, in order, the display label, the stored label and a token array. The
         * array must not be empty, because the utility's random pick calls nextInt with the array
         * length and a zero bound throws.
         */
        LANG_1("العربية", "العربية", new String[]{"YOUR_API_TOKEN_AR_1"}),
        LANG_2("Nederlands", "Nederlands", new String[]{"YOUR_API_TOKEN_NL_1"}),
        /**
         * Pools differ in size. With five tokens here, each lookup picks any one of them with
         * probability 1/5.
         */
        LANG_3("English", "English", new String[]{"YOUR_API_TOKEN_EN_1", "YOUR_API_TOKEN_EN_2", "YOUR_API_TOKEN_EN_3", "YOUR_API_TOKEN_EN_4","YOUR_API_TOKEN_EN_5"}),
        LANG_4("français", "Français", new String[]{"YOUR_API_TOKEN_FR_1"}),
        LANG_5("Deutsch", "Deutsch", new String[]{"YOUR_API_TOKEN_DE_1"}),
        LANG_6("italiano", "Italiano", new String[]{"YOUR_API_TOKEN_IT_1", "YOUR_API_TOKEN_IT_2", "YOUR_API_TOKEN_IT_3", "YOUR_API_TOKEN_IT_4", "YOUR_API_TOKEN_IT_5", "YOUR_API_TOKEN_IT_6", "YOUR_API_TOKEN_IT_7", "YOUR_API_TOKEN_IT_8", "YOUR_API_TOKEN_IT_9", "YOUR_API_TOKEN_IT_10", "YOUR_API_TOKEN_IT_11", "YOUR_API_TOKEN_IT_12", "YOUR_API_TOKEN_IT_13", "YOUR_API_TOKEN_IT_14"}),
        LANG_7("português", "Português", new String[]{"YOUR_API_TOKEN_PT_1", "YOUR_API_TOKEN_PT_2", "YOUR_API_TOKEN_PT_3", "YOUR_API_TOKEN_PT_4", "YOUR_API_TOKEN_PT_5", "YOUR_API_TOKEN_PT_6", "YOUR_API_TOKEN_PT_7"}),
        LANG_8("\u0440\u0443\u0441\u0441\u043a\u0438\u0439", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", new String[]{"YOUR_API_TOKEN_RU_1"}),
        LANG_9("español", "Español", new String[]{"YOUR_API_TOKEN_ES_1", "YOUR_API_TOKEN_ES_2", "YOUR_API_TOKEN_ES_3", "YOUR_API_TOKEN_ES_4", "YOUR_API_TOKEN_ES_5", "YOUR_API_TOKEN_ES_6"}),
        LANG_10("Afrikaans", "Afrikaans", new String[]{"YOUR_API_TOKEN_AF_1"}),
        /**
         * No constant is named LANG_11. Lookups in the shown code go by label, never by constant
         * name or ordinal, so the gap has no effect.
         */
        LANG_12("català", "Català", new String[]{"YOUR_API_TOKEN_CA_1"}),
        LANG_13("中文", "中文", new String[]{"YOUR_API_TOKEN_ZH_1"}),
        LANG_14("hrvatski", "Hrvatski", new String[]{"YOUR_API_TOKEN_HR_1"}),
        LANG_15("Ελληνικά", "Ελληνικά", new String[]{"YOUR_API_TOKEN_EL_1"}),
        LANG_16("日本語", "日本語", new String[]{"YOUR_API_TOKEN_JA_1"}),
        LANG_17("한국어", "한국어", new String[]{"YOUR_API_TOKEN_KO_1"}),
        LANG_18("română", "Română", new String[]{"YOUR_API_TOKEN_RO_1"}),
        LANG_19("Türkçe", "Türkçe", new String[]{"YOUR_API_TOKEN_TR_1"}),
        LANG_20("\u0939\u093f\u0928\u094d\u0926\u0940", "\u0939\u093f\u0928\u094d\u0926\u0940", new String[]{"YOUR_API_TOKEN_HI_1", "YOUR_API_TOKEN_HI_2", "YOUR_API_TOKEN_HI_3"}),
        LANG_21("polski", "Polski", new String[]{"YOUR_API_TOKEN_PL_1"}),
        LANG_22("svenska", "Svenska", new String[]{"YOUR_API_TOKEN_SV_1"});

    //Attributes
    private String displayLanguage;
    /**
     * Often matches displayLanguage except for the capital letter, e.g. "français" against
     * "Français". Lookups compare with equals, which is case-sensitive.
     */
    private String language;
    private String[] token;

    //Constructor
    private GRNTSWRD_Languages(String displayLanguage, String language, String[] token) {
        this.displayLanguage = displayLanguage;
        this.language = language;
        this.token = token;
    }

    //Getter
    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the enum's own array rather than a copy, so writing into it changes the token pool
     * for every later lookup.
     */
    public String[] getToken() {
        return token;
    }
}
