package app.model;

/** Event of the beacon SDK's bus: a network signal ("network_up", "network_down"). */
public class Token {
    private final String value;

    public Token(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
