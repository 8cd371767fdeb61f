package com.calvifen.marmiton.base.view.picker;

import java.util.Locale;

/**
 * A country by its ISO 3166 code; its name is the code's name in the device language.
 */
public class Country {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return code != null ? new Locale("", code).getDisplayCountry() : null;
    }
}
