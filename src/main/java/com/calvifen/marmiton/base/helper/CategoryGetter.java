/*
 * Maps a recipe's dish type label to one of three categories and returns either that category's
 * GUID or its display label. Labels are matched ignoring case and surrounding spaces, and any
 * other label falls back to the default category.
 */
package com.calvifen.marmiton.base.helper;

import com.calvifen.marmiton.base.model.entity.Recipe;

public class CategoryGetter {

    /**
     * The GUIDs pair with the labels below by suffix: a match on a label returns the GUID with the
     * same suffix.
     */
    private static final String CATEGORY_GUID_DEFAULT = "b5489f97-b357-42e9-876f-541cfb53665d";
    private static final String CATEGORY_GUID_ENTREE = "0d5b66f7-da3d-4e4a-beeb-c4dc6b0228ae";
    private static final String CATEGORY_GUID_DESSERT = "2d65ed91-6e30-4912-ba58-821b5e1e18dc";

    private static final String CATEGORY_LABEL_DEFAULT = "Plat Principal";
    private static final String CATEGORY_LABEL_ENTREE = "Entrée";
    private static final String CATEGORY_LABEL_DESSERT = "Dessert";

    /**
     * A null recipe, dish type or label yields the default. " DESSERT " matches Dessert, but a
     * label such as "Desserts" does not and gets the default.
     */
    public static String getCategoryGuid(Recipe recipe) {
        if (recipe != null
            && recipe.getDishType() != null
            && recipe.getDishType().getLabel() != null) {
            if (recipe.getDishType().getLabel().toLowerCase().trim().equals(CATEGORY_LABEL_ENTREE.toLowerCase().trim())) {
                return CATEGORY_GUID_ENTREE;
            } else if (recipe.getDishType().getLabel().toLowerCase().trim().equals(CATEGORY_LABEL_DESSERT.toLowerCase().trim())) {
                return CATEGORY_GUID_DESSERT;
            } else {
                return CATEGORY_GUID_DEFAULT;
            }
        }
        return CATEGORY_GUID_DEFAULT;
    }

    /**
     * Uses the same matching as getCategoryGuid, so the two results always name the same category.
     * A change to one method's conditions must be mirrored in the other.
     */
    public static String getCategoryLabel(Recipe recipe) {
        if (recipe != null
            && recipe.getDishType() != null
            && recipe.getDishType().getLabel() != null) {
            if (recipe.getDishType().getLabel().toLowerCase().trim().equals(CATEGORY_LABEL_ENTREE.toLowerCase().trim())) {
                return CATEGORY_LABEL_ENTREE;
            } else if (recipe.getDishType().getLabel().toLowerCase().trim().equals(CATEGORY_LABEL_DESSERT.toLowerCase().trim())) {
                return CATEGORY_LABEL_DESSERT;
            } else {
                return CATEGORY_LABEL_DEFAULT;
            }
        }
        return CATEGORY_LABEL_DEFAULT;
    }
}
