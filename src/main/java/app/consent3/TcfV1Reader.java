package app.consent3;

/** Reader of the IAB TCF v1 consent keys (IABConsent_*) in the default shared preferences. */
class TcfV1Reader {
}
