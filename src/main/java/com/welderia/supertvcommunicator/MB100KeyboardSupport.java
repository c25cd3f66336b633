package com.welderia.supertvcommunicator;

public class MB100KeyboardSupport implements KeyboardSupport {

    /**
     * Code points 0x01 to 0x80 and the listed Turkish letters are accepted for any keyboard type.
     * Cyrillic and Arabic are accepted only for WIDGET. 0 and negative values are always rejected.
     */
    @Override
    public boolean supportsUnicode(int unicode, TV.KeyboardType keyboardType) {

        System.out.println("Unicode = " + unicode);

        boolean supports = false;
        if (unicode > 0x0000 && unicode <= 0x0080) {
            // Basic English characters
            supports = true;
        } else if (unicode == '\u00C7' || unicode == '\u00D6' || unicode == '\u00DC'
                || unicode == '\u00E7' || unicode == '\u00F6' || unicode == '\u00FC'
                || unicode == '\u011E' || unicode == '\u011F' || unicode == '\u0130'
                || unicode == '\u0131' || unicode == '\u015E' || unicode == '\u015F') {
            // Turkish extended characters
            supports = true;
        } else if (keyboardType == TV.KeyboardType.WIDGET && unicode >= 0x0400 && unicode <= 0x045F) {
            // Cyrillic characters
            supports = true;
        } else if (keyboardType == TV.KeyboardType.WIDGET && isPartOfArabic(unicode)) {
            // Arabic characters
            supports = true;
        }
        return supports;
    }

    /**
     * All three ranges are inclusive. Code points between them, such as 0x63B to 0x63F, are
     * rejected.
     */
    static boolean isPartOfArabic(int unicode) {

        // Segment 1: Arabic semicolon
        if (unicode == 0x61B) {
            return true;
        } else if ((unicode >= 0x621 && unicode <= 0x63A) || (unicode >= 0x640 && unicode <= 0x655)
                || (unicode >= 0x660 && unicode <= 0x669)) {
            /**
             * Segment2: Arabic letters
             * Arabic Characters are in the range 1569 to 1594 (0x621 --> 0x63A)
             * Arabic Characters for vowel marks are in the range 1600 to 1621 (0x640 --> 0x655)
             * Arabic Characters for numeric values are in the range 1632 to 1641 (0x660 --> 0x669)
             * **/
            return true;
        }
        return false;
    }
}
