package com.calvifen.marmiton.base.helper.constants;

/**
 * Both screens must give their view this exact transition name for the shared element to match.
 */
public class SharedElementConstants {

    // Manage REVIEW shared elements name between fragments or activities
    public static final String REVIEW_SHARED_ELEMENT_NAME = "transition_layout_review";
    
}
