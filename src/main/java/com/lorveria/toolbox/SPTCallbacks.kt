package com.lorveria.toolbox

/** Callbacks the host app can hand to the SDK. */
class SPTCallbacks {
    /** Told what the user did with the location pre-permission dialog. */
    fun interface EvtaZaActionCallback {
        fun onAction(accepted: Boolean)
    }
}
