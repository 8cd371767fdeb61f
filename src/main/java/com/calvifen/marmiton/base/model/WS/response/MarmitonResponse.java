/*
 * Base for typed responses, recording whether data came from the web service (0) or the local
 * database (16). Subclasses assign responseOrigin in their constructors; if unassigned it reads 0.
 */
package com.calvifen.marmiton.base.model.WS.response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MarmitonResponse {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseOrigin {}

    public static final int RESPONSE_ORIGIN_WEB_SERVICE = 0;
    public static final int RESPONSE_ORIGIN_DATABASE = 1 << 4;

    protected int responseOrigin;

    /**
     * Returns the value of responseOrigin.
     *
     * @return value of responseOrigin.
     */
    public int getResponseOrigin() {
        return responseOrigin;
    }

}
