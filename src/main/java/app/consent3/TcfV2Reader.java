package app.consent3;

/** Reader of the IAB TCF v2 consent keys (IABTCF_*) in the default shared preferences. */
class TcfV2Reader {
}
