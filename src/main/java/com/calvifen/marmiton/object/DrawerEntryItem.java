package com.calvifen.marmiton.object;

import com.calvifen.marmiton.enums.DrawerEntryEnum;

/**
 * Drawer entry built from values given in code, not JSON: a title, a drawable resource id and the
 * DrawerEntryEnum it stands for.
 */
public class DrawerEntryItem extends Item {
    private DrawerEntryEnum drawerEntry;
    protected int drawableId = 0;

    /**
     * Constructs a new DrawerEntryItem object
     *
     * @param pTitle       the title of the entry
     * @param pDrawableId  the drawable resource id of the entry
     * @param pDrawerEntry the drawer entry
     */
    public DrawerEntryItem(String pTitle, int pDrawableId, DrawerEntryEnum pDrawerEntry) {

        title = pTitle;
        drawableId = pDrawableId;
        drawerEntry = pDrawerEntry;
    }

    /**
     * @return the drawableId
     */
    public int getDrawableId() {
        return drawableId;
    }

    /**
     * @return the drawerEntry
     */
    public DrawerEntryEnum getDrawerEntry() {
        return drawerEntry;
    }
}
