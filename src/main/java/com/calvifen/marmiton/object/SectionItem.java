/*
 * Item whose only state is the title passed to its constructor.
 */
package com.calvifen.marmiton.object;

public class SectionItem extends Item {

    public SectionItem(String title) {
        this.title = title;
    }
}
