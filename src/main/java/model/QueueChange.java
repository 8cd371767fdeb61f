package model;

/** Event of the beacon SDK's bus telling that its upload queue changed. */
public class QueueChange {
}
