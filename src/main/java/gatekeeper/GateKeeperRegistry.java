package gatekeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class GateKeeperRegistry {
    /**
     * Outer key is the app id. Inner key is the gate keeper name.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> keepersByApp = new ConcurrentHashMap<>();

    /**
     * Returns null, not an empty list, for an app never set. Otherwise returns a fresh copy in map
     * order.
     */
    public final List<GateKeeper> getGateKeepers(String str) {
        Objects.requireNonNull(str, "appId");
        ConcurrentHashMap<String, GateKeeper> concurrentHashMap = this.keepersByApp.get(str);
        List<GateKeeper> list = null;
        if (concurrentHashMap != null) {
            list = new ArrayList<>(concurrentHashMap.size());
            for (Map.Entry<String, GateKeeper> entry : concurrentHashMap.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    public final void setGateKeepers(String str, List<GateKeeper> list) {
        Objects.requireNonNull(str, "appId");
        Objects.requireNonNull(list, "gateKeeperList");
        // Built fully, then swapped in with one put, so readers see the old set or the new one.
        // With duplicate names, the later entry wins.
        ConcurrentHashMap<String, GateKeeper> concurrentHashMap = new ConcurrentHashMap<>();
        for (GateKeeper gateKeeper : list) {
            concurrentHashMap.put(gateKeeper.getName(), gateKeeper);
        }
        this.keepersByApp.put(str, concurrentHashMap);
    }
}
