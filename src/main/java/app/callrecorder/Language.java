/*
 * Holds a fixed table of selectable languages, each pairing an identifier name and position with a
 * display label and a language code.
 */
package app.callrecorder;

public final class Language {

    public final String label;

    public final String languageCode;

    public final String name;

    public final int ordinal;

    public Language(String name, int ordinal, String label, String languageCode){
        this.ordinal = ordinal;
        this.name = name;
        this.label = label;
        this.languageCode = languageCode;
    }

    /**
     * Each entry's ordinal equals its index in this array, from 0 to 10, so an ordinal can be used
     * directly to pick an entry.
     */
    public static final Language[] LANGUAGES = new Language[]{
            new Language("SYSTEM_LANG",0,"System Language",""),
            new Language("ENGLISH",1, "English","en"),
            new Language("SPANISH",2, "ESPAÑOL","es"),
            new Language("RUSSIAN",3, "РУССКИЙ","ru"),
            new Language("FRENCH",4, "FRANCÉS","fr"),
            new Language("GERMAN",5, "DEUTSCHE","de"),
            new Language("ARABIC",6, "العربية","ar"),
            new Language("THAI",7, "ภาษาไทย","th"),
            new Language("HINDI",8, "हिंदी","hi"),
            new Language("PERSIAN",9, "فارسی","fa"),
            new Language("KOREAN",10, "KOREAN","ko")
    };
}
