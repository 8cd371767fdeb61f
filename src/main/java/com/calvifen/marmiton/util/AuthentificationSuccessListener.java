package com.calvifen.marmiton.util;

/**
 * Interface permettant de savoir quand l'authentification a reussi
 *
 */
public interface AuthentificationSuccessListener {
    /**
     * Called once authentification has succeeded.
     */
    void onAuthentificationSucceeded();
}
