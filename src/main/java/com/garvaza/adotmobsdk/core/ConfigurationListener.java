package com.garvaza.adotmobsdk.core;

/** Takes the SDK's configuration once its server sent it. */
public interface ConfigurationListener {
    void saveConfiguration(String configuration);
}
