package com.calvifen.marmiton.base.view.picker;

/**
 * Told of the country picked in a {@link CountryPicker}: its name, its code and the code in lower case.
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String suffix);
}
