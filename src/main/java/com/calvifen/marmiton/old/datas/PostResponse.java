package com.calvifen.marmiton.old.datas;

import com.facebook.model.GraphObject;

/**
 * Represents a response to a posted object.
 */

public interface PostResponse extends GraphObject {
    /**
     * Gets the id of the posted object.
     *
     * @return the id of the posted object
     */
    String getId();
}
