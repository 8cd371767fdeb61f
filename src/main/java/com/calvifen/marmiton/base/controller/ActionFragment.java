/*
 * Base fragment that follows login changes across attach and detach and runs its action each time
 * it becomes ready. A fragment that is also a UserLogObserver is registered with UserManager on
 * attach. It gets onLogin or onLogout if the connected state differs from the one stored at the
 * last detach. setActionReady acts only on changes. Becoming ready with isFillActionCondition true
 * may first request a launch-time ad, then calls onActionCall between setSmartReady(true) and
 * setSmartReady(false).
 */
package com.calvifen.marmiton.base.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.helper.AATKitWrapper;
import com.calvifen.marmiton.base.helper.StatRequestHelper;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.intentsoftware.addapptr.AATKit;

import io.presage.IADHandler;
import io.presage.Presage;

public abstract class ActionFragment extends SmartFragmentV4 {

    private AATKitWrapper adController;

    private boolean isActionReady = false;

    private boolean userConnectedPreviously = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(this instanceof UserManager.UserLogObserver){
            // Log listener
            final UserManager.UserLogObserver observer = (UserManager.UserLogObserver) this;
            UserManager.getInstance().register(observer);
            boolean connected = UserManager.getInstance().isConnected();
            // userConnectedPreviously starts false. A first attach with a connected user therefore
            // calls onLogin(null), and a first attach with no user calls nothing.
            if (connected != userConnectedPreviously) {
                userConnectedPreviously = connected;
                if (connected) {
                    observer.onLogin(null);
                } else {
                    observer.onLogout();
                }
            }
        }

        // The host's application must be a MarmitonApplication. The ad callbacks below use this
        // controller for the fullscreen placement id.
        adController = ((MarmitonApplication) getActivity().getApplication()).getAdController();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The state is stored at detach, so the next attach fires a callback only if the login
        // changed in between.
        userConnectedPreviously = UserManager.getInstance().isConnected();
        if(this instanceof UserManager.UserLogObserver){
            UserManager.getInstance().unregister((UserManager.UserLogObserver) this);
        }
    }

    /**
     * Méthode permettant de déclarer, dans le fragment parent des actions, un utilisateur connecté.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 15: {
                if (resultCode == Activity.RESULT_OK) {
                    // For these request codes a successful result records the user as connected. A
                    // later attach that finds the user connected then skips onLogin.
                    userConnectedPreviously = true;
                }
                break;
            }
        }
    }

    public void setActionReady(boolean actionReady, boolean forceCallAction) {
        if (this.isActionReady == actionReady) {
            Log.d(this.getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
        } else {
            if (actionReady) {
                if (!isFillActionCondition()) {
                    Log.d(this.getClass().getSimpleName(), "All conditions are not filled.");
                } else {
                    isActionReady = true;

                    final AbstractActivity activity = (AbstractActivity) getActivity();
                    if (activity != null) {
                        // Only runs while the host's launchOrWakeUp is true. The callbacks set it
                        // false once an ad loads, is unavailable or fails, so later ready
                        // transitions skip this block.
                        if (activity.isLaunchOrWakeUp()) {
                            // Envoi de l'event tracking pour Ogury
                            StatRequestHelper.performOguryHitRequest(getContext());

                            IADHandler adHandler = new IADHandler() {
                                @Override
                                public void onAdAvailable() {
                                }

                                @Override
                                public void onAdNotAvailable() {
                                    activity.setLaunchOrWakeUp(false);
                                    // When no ad is available, or on an error, the AATKit
                                    // fullscreen placement is started on auto reload instead.
                                    AATKit.startPlacementAutoReload(adController.getFullscreenBannerPlacementId());
                                }

                                @Override
                                public void onAdLoaded() {
                                    activity.setLaunchOrWakeUp(false);
                                }

                                @Override
                                public void onAdDisplayed() {
                                }

                                @Override
                                public void onAdClosed() {
                                }

                                @Override
                                public void onAdError(int code) {
                                    activity.setLaunchOrWakeUp(false);
                                    AATKit.startPlacementAutoReload(adController.getFullscreenBannerPlacementId());
                                }
                            };

                            Presage.getInstance().adToServe(adHandler);
                        }

                        // onActionCall runs while smart-ready is true. Afterwards this fragment
                        // and the host activity are both set back to false.
                        setSmartReady(true);
                        onActionCall();
                        setSmartReady(false);
                        activity.setSmartReady(false);
                    }
                }
            } else {
                isActionReady = false;
                // Going not ready passes forceCallAction on to setSmartReady.
                setSmartReady(false, forceCallAction);
            }
        }
    }

    public void setActionReady(boolean actionReady) {
        setActionReady(actionReady, false);
    }

    protected abstract boolean isFillActionCondition();
    protected abstract void onActionCall();
}
