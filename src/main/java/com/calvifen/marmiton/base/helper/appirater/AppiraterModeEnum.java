package com.calvifen.marmiton.base.helper.appirater;

/**
 * Modes pour appirater
 */
public enum AppiraterModeEnum {

    // Mode classique => affichage si il n'est pas déjà affiché, si la période de repos est écoulée et que le nombre d'action a été atteint
    NORMAL,
    // Mode permettant de forcer l'affichage
    ALWAYS,
    // Mode permettant de ne jamais l'afficher
    NEVER,

}
