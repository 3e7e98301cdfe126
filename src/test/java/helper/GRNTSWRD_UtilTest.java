/*
 * Checks the language-name lookups in both directions, exact and case-sensitive, with an empty
 * string for any miss, and the choice of an access token by display name.
 */
package helper;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GRNTSWRD_UtilTest {

    @Test
    public void languageLookupsMapBothWaysAndMissToEmpty() {
        assertEquals("Italiano", GRNTSWRD_Util.getLanguageByDisplayLanguage("italiano"));
        assertEquals("italiano", GRNTSWRD_Util.getDisplayLanguageByLanguage("Italiano"));
        assertEquals("English", GRNTSWRD_Util.getLanguageByDisplayLanguage("English"));
        // Russian and Hindi as the device names them
        assertEquals("\u0440\u0443\u0441\u0441\u043a\u0438\u0439", GRNTSWRD_Util.getDisplayLanguageByLanguage("\u0420\u0443\u0441\u0441\u043a\u0438\u0439"));
        assertEquals("\u0939\u093f\u0928\u094d\u0926\u0940", GRNTSWRD_Util.getLanguageByDisplayLanguage("\u0939\u093f\u0928\u094d\u0926\u0940"));

        // exact, case-sensitive names only
        assertEquals("", GRNTSWRD_Util.getLanguageByDisplayLanguage("Italiano"));
        assertEquals("", GRNTSWRD_Util.getDisplayLanguageByLanguage("italiano"));
        assertEquals("", GRNTSWRD_Util.getLanguageByDisplayLanguage("suomi"));
    }

    @Test
    public void tokenIsOneOfTheLanguagesTokensAndMissIsEmpty() {
        // Each of 50 calls must return one of LANG_6's tokens, so the check holds whichever token
        // a call picks.
        for (int i = 0; i < 50; i++) {
            String token = GRNTSWRD_Util.getTokenByDisplayLanguage("italiano");
            assertTrue(token, Arrays.asList(GRNTSWRD_Languages.LANG_6.getToken()).contains(token));
        }
        assertEquals("", GRNTSWRD_Util.getTokenByDisplayLanguage("Italiano"));
        // A null name yields an empty string rather than an exception.
        assertEquals("", GRNTSWRD_Util.getTokenByDisplayLanguage(null));
    }
}
