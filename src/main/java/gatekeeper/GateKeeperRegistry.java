/*
 * Keeps gatekeepers per app id, keyed by name. Setting an app's gatekeepers replaces its whole
 * set, and reading them returns a new list.
 */
package gatekeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class GateKeeperRegistry {
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> keepersByApp = new ConcurrentHashMap<>();

    public final List<GateKeeper> getGateKeepers(String appId) {
        Objects.requireNonNull(appId, "appId");
        // An unknown app id returns null, not an empty list.
        ConcurrentHashMap<String, GateKeeper> keepersByName = this.keepersByApp.get(appId);
        List<GateKeeper> list = null;
        if (keepersByName != null) {
            // The list follows the map's iteration order, not the order the gatekeepers were set
            // in.
            list = new ArrayList<>(keepersByName.size());
            for (Map.Entry<String, GateKeeper> entry : keepersByName.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    public final void setGateKeepers(String appId, List<GateKeeper> gateKeepers) {
        Objects.requireNonNull(appId, "appId");
        Objects.requireNonNull(gateKeepers, "gateKeeperList");
        ConcurrentHashMap<String, GateKeeper> keepersByName = new ConcurrentHashMap<>();
        for (GateKeeper gateKeeper : gateKeepers) {
            // A name repeated in the input keeps only its last gatekeeper; a null element throws
            // here.
            keepersByName.put(gateKeeper.getName(), gateKeeper);
        }
        // The map is fully built before this put, so readers see either the old set or the new
        // one, never a partly filled set.
        this.keepersByApp.put(appId, keepersByName);
    }
}
