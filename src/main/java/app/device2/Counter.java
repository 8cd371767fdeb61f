package app.device2;

/** A launch counter. */
public interface Counter {
    int count();
}
