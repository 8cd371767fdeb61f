package parameters;

/** Keeper of the beacon SDK's server-given parameters (handed to the manager). */
public class SdkParametersManager {
}
