/*
 * Immutable value pairing a work spec id with a generation and a system id, with equality, hashing
 * and text form over all three fields.
 */
package unnamed;

public final class SystemIdInfo {
    public final int generation;
    public final int systemId;
    public final String workSpecId;

    public SystemIdInfo(int generation, int systemId, String workSpecId) {
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.systemId = systemId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SystemIdInfo)) {
            return false;
        }
        SystemIdInfo systemIdInfo = (SystemIdInfo) o;
        if (!CommonUtils.areEqual(this.workSpecId, systemIdInfo.workSpecId)) {
            return false;
        }
        if (this.generation != systemIdInfo.generation) {
            return false;
        }
        return this.systemId == systemIdInfo.systemId;
    }

    @Override
    public final int hashCode() {
        // Computes (workSpecId.hashCode() * 31 + generation) * 31 + systemId; for a string hash of
        // 1, generation 2 and systemId 3 that is (31 + 2) * 31 + 3 = 1026. Equal objects share the
        // same three fields, so they hash alike.
        return Integer.hashCode(this.systemId) + ((Integer.hashCode(this.generation) + this.workSpecId.hashCode() * 31) * 31);
    }

    @Override
    public final String toString() {
        return "SystemIdInfo(workSpecId=" + this.workSpecId + ", generation=" + this.generation + ", systemId=" + this.systemId + ')';
    }
}
