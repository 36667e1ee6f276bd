/*
 * snapshot() sends these lowercased, as "idle", "recording" or "uploading".
 */
package unnamed;

public enum RecorderPhase {
    IDLE, RECORDING, UPLOADING
}
