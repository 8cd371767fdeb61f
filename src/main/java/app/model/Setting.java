package app.model;

/** Event of the beacon SDK's bus: the global consent, "yes" when given, "no" when withdrawn. */
public class Setting {
    private final String value;

    public Setting() {
        this("no");
    }

    public Setting(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
