package config;

/** Base of the beacon SDK's configuration (SdkConfig). */
public abstract class BaseSdkConfig {
}
