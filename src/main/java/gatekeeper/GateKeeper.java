/*
 * An immutable pair of a name and an on/off flag, compared by value. The name must not be null.
 */
package gatekeeper;

import java.util.Objects;

public final class GateKeeper {
    private final boolean enabled;
    private final String name;

    public GateKeeper(String name, boolean enabled) {
        Objects.requireNonNull(name, "name");
        this.name = name;
        this.enabled = enabled;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GateKeeper)) {
            return false;
        }
        GateKeeper gateKeeper = (GateKeeper) obj;
        // Both fields must match, so two gatekeepers with the same name but different flags are
        // not equal.
        return Objects.equals(this.name, gateKeeper.name) && this.enabled == gateKeeper.enabled;
    }

    @Override
    public int hashCode() {
        // The hash is 31 × name hash plus 1 when enabled; for example, name hash 2 gives 62 or 63,
        // so equal objects always hash alike.
        int hashCode = this.name.hashCode() * 31;
        return hashCode + (this.enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "GateKeeper(name=" + this.name + ", value=" + this.enabled + ")";
    }
}
