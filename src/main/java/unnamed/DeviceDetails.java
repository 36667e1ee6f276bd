package unnamed;

/** The playback device. */
public final class DeviceDetails {
}
