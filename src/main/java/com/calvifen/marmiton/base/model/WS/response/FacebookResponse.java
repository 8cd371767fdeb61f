package com.calvifen.marmiton.base.model.WS.response;

public class FacebookResponse extends MarmitonResponse {
    private final String source;
    private final String id;

    /**
     * Takes id before source, the reverse of the field order. Both are Strings, so a swapped call
     * still compiles.
     */
    public FacebookResponse(String id, String source, int responseOrigin) {
        super();
        this.id = id;
        this.source = source;
        this.responseOrigin = responseOrigin;
    }

    /**
     * Returns the value of source.
     *
     * @return value of source.
     */
    public String getSource() {
        return source;
    }

    /**
     * Returns the value of id.
     *
     * @return value of id.
     */
    public String getId() {
        return id;
    }

}
