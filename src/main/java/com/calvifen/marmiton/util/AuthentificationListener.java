package com.calvifen.marmiton.util;

/**
 * Interface permettant de savoir quand on a effectué l'authentification
 *
 */
public interface AuthentificationListener extends AuthentificationSuccessListener {
    /**
     * Called when authentification does not succeed.
     */
    void onAuthentificationFailed();
}
