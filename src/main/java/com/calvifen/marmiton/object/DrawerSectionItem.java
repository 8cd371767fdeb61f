package com.calvifen.marmiton.object;

/**
 * Section header in the drawer; carries only a title.
 */
public class DrawerSectionItem extends SectionItem {

    /**
     * Constructs a new DrawerSectionItem object
     *
     * @param pTitle the title of the section
     */
    public DrawerSectionItem(String pTitle) {
        super(pTitle);
    }

}
