/*
 * Holds a session's entry list and its enabled and active flags, which the constructor copies from
 * the shared SessionConfig preferences.
 */
package app.session2;

import app.config.SessionConfig;
import app.model.Entry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SessionState extends BaseSession implements SessionConfig.SessionListener {

	private final List<Entry> entries = new ArrayList<>();
	private boolean enabled, active;

	/**
	 * Returns the field itself, not a copy, so changes made by callers alter this session's
	 * entries.
	 */
	public List<Entry> getEntries() { return entries; }

	public boolean isActive() { return active; }
	public boolean isEnabled() { return enabled; }

	public SessionState(boolean addDefaultListener) {
		super(null, "", 
			new HashSet<>(), new SessionContext(true, addDefaultListener, new HashMap<>(), 
			new ArrayList<>(), new ArrayList<>()));

		final SessionConfig.Preferences ref = SessionConfig.preferences;
		enabled = ref.isEnabled();
		active = ref.isActive();
	}
}
