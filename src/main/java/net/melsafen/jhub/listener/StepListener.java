package net.melsafen.jhub.listener;

/**
 * Listener an app hands to CharkhoneSdkApp.initSdk or setStepListener.
 */
public interface StepListener {
}
