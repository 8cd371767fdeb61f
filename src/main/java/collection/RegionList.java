package collection;

import java.util.ArrayList;
import java.util.Collection;

/** The uuids of the beacon regions to monitor, as stored, in a copy of their own. */
public final class RegionList extends ArrayList<String> {
    private RegionList(Collection<String> uuids) {
        super(uuids);
    }

    public static RegionList copyOf(Collection<String> uuids) {
        return new RegionList(uuids);
    }
}
