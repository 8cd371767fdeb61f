/*
 * Abstract base storing a title that subclasses assign directly.
 */
package com.calvifen.marmiton.object;

public abstract class Item {

    protected String title;

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
}
