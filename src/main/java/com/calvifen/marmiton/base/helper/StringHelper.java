package com.calvifen.marmiton.base.helper;

import java.text.Normalizer;

/**
 * Text helpers of the lists.
 */
public class StringHelper {
    /** The first letter of a title without its accent, '#' when it starts with no letter. */
    public static char getTitleFirstLetter(String title) {
        if (title == null || title.trim().isEmpty()) {
            return '#';
        }
        String plain = Normalizer.normalize(title.trim().substring(0, 1), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        char letter = plain.isEmpty() ? '#' : plain.charAt(0);
        return Character.isLetter(letter) ? letter : '#';
    }
}
