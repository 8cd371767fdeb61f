/*
 * Holds one user comment read from JSON through the AbstractObject helpers, with the published
 * string turned into a Calendar by the inherited formatDate; a null json leaves every field at its
 * default.
 */
package com.calvifen.marmiton.object;

import com.calvifen.common.object.AbstractObject;

import java.util.Calendar;

import org.json.JSONObject;

public class Comment extends AbstractObject {

    private String author;
    private int rating;
    private String text;
    private Calendar published;

    public Comment(JSONObject json) {
        if (json != null) {

            author = getJSONStringData(json, "author");
            rating = getJSONIntData(json, "rating");
            text = getJSONStringData(json, "text");
            published = formatDate(getJSONStringData(json, "published"));

        }
    }

    public String getAuthor() {
        return author;
    }

    public int getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }

    public Calendar getPublished() {
        return published;
    }
}
