package com.calvifen.marmiton.base;

import java.util.Arrays;
import java.util.List;

/**
 * Values shared by the Gen B screens.
 */
public class Constants {
    /** The order in which the fridge shelves are shown, by shelf id; unknown ids go first. */
    public static final List<String> FRIDGE_SHELVES_ORDER = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8");
    /** The read permissions asked when logging in with Facebook: the public profile and the e-mail. */
    public static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "email");
}
