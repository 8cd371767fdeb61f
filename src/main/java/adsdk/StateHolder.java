/*
 * Mutable holder for an active flag, false at start, and a token, null until setToken is called,
 * with plain getters and setters.
 */
package adsdk;

public class StateHolder {
    private boolean active = false;
    private String token = null;

    public String getToken() {
        return token;
    }
    public boolean isActive() {
        return active;
    }

    public void setToken(String token) {
        this.token = token;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
}
