package unnamed;

/** Holds the listeners a MediaCodecAdapterFactory is made for. */
public final class ListenerHost {
}
