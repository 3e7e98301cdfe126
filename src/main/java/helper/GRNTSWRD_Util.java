/*
 * Holds shared preference keys, file-type and audio constants, and lookups over the language enum,
 * plus a helper that copies one stream into another. Each lookup scans every constant in
 * declaration order and returns the first match, or an empty string when nothing matches.
 */
package helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class GRNTSWRD_Util {
    //Language
    public static final String BASE_DISPLAY_LANGUAGE = "English";
    //Sharedpreferenes
    public static final String SP_NAME = "MyPrefs";
    public static final String SP_LANGUAGE = "languageCode";
    public static final String SP_RADIOBUTTON_CONVERSION = "radiobuttonConversion";
    public static final String SP_RADIOBUTTON_QUALITY = "radiobuttonQuality";
    public static final String SP_REMOVE_ADS = "removeAds";
    //Files
    public static final String WAV = "wav";
    public static final String MP3 = "mp3";
    public static final String MPEG3 = "mpeg3";
    //Exceptions
    public static final String FILE_NOT_FOUND_EXCEPTION = "filenotfoundexception";
    //Audio
    public static final int MAX_AUDIO_SECOND = 13;
    public static final int MAX_AUDIO_PIECES = 14;

    //Language Functions
    public static String getLanguageByDisplayLanguage(String displayLanguage){
        for (GRNTSWRD_Languages lang : GRNTSWRD_Languages.values()){
            // A null argument makes equals false for every entry, so the method returns "" instead
            // of throwing.
            if (lang.getDisplayLanguage().equals(displayLanguage)){
                return lang.getLanguage();
            }
        }

        return "";
    }

    public static String getDisplayLanguageByLanguage(String language){
        for (GRNTSWRD_Languages lang : GRNTSWRD_Languages.values()){
            if (lang.getLanguage().equals(language)){
                return lang.getDisplayLanguage();
            }
        }

        return "";
    }

    public static String getTokenByDisplayLanguage(String displayLanguage) {
        for (GRNTSWRD_Languages lang : GRNTSWRD_Languages.values()){
            if (lang.getDisplayLanguage().equals(displayLanguage)){
                //Choose randomly token
                return lang.getToken()[new Random().nextInt(lang.getToken().length)];
            }
        }

        return "";
    }

    //Streams
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at end of stream. A read may fill less than the 8192-byte buffer,
        // so only the first read bytes are written. The method neither flushes nor closes either
        // stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
