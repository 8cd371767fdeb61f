package com.lorveria.toolbox.contracts

import android.app.Activity
import android.content.Context
import com.lorveria.toolbox.SPTCallbacks
import com.lorveria.toolbox.SPTEvtaZa

/** The public face of the SDK's location pre-permission dialog (LorveRia.evtaZa). */
interface IEvtaZa {
    fun displayEvtaZa(activity: Activity?)
    fun requestBackgroundLocPermissionUsingDialog(activity: Activity?): Boolean
    fun setEvtaZaConfig(context: Context, config: SPTEvtaZa)
    fun setCallback(callback: SPTCallbacks.EvtaZaActionCallback)
}
