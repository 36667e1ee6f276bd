/*
 * Static wrappers around Android platform calls. The track methods create a
 * TrackChangeEvent.Builder for media metrics and set its state, change reason, MIME types and
 * frame rate. One helper compares a LogSessionId with the platform's none value. Four helpers read
 * the rounded corner at one fixed screen position from a WindowInsets. Each method makes a single
 * platform call and keeps no state, so callers choose which setters run on a builder and in what
 * order before building it.
 */
package unnamed;

import android.media.metrics.LogSessionId;
import android.media.metrics.TrackChangeEvent;
import android.view.RoundedCorner;
import android.view.WindowInsets;

/**
 * Abstract and made only of static members, so it is used through its static methods rather than
 * as an object.
 */
public abstract class ApiHelper {

  public static void enableTrack(TrackChangeEvent.Builder builder) {
    builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
  }

  public static void disableTrack(TrackChangeEvent.Builder builder) {
    builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
  }

  public static void withTrackChangeReason(
      TrackChangeEvent.Builder builder, int trackChangeReason) {
    builder.setTrackChangeReason(trackChangeReason);
  }

  public static void withContainerMimeType(
      TrackChangeEvent.Builder builder, String containerMimeType) {
    builder.setContainerMimeType(containerMimeType);
  }

  public static void withSampleMimeType(
      TrackChangeEvent.Builder builder, String sampleMimeType) {
    builder.setSampleMimeType(sampleMimeType);
  }

  public static void withVideoFrameRate(TrackChangeEvent.Builder builder, float videoFrameRate) {
    builder.setVideoFrameRate(videoFrameRate);
  }

  public static boolean isLogSessionIdNone(LogSessionId logSessionId) {
    // Compares by equals against LOG_SESSION_ID_NONE, so an equal but distinct object still counts
    // as none; a null argument throws NullPointerException here.
    return logSessionId.equals(LogSessionId.LOG_SESSION_ID_NONE);
  }

  public static TrackChangeEvent.Builder newTrackChangeBuilder(int trackType) {
    return new TrackChangeEvent.Builder(trackType);
  }

  public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
    // Whatever getRoundedCorner returns for this position, null included, is passed straight back
    // to the caller; the other three corner helpers do the same.
    return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
  }

  public static RoundedCorner getTopRightCorner(WindowInsets insets) {
    return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
  }

  public static RoundedCorner getBottomLeftCorner(WindowInsets insets) {
    return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
  }

  public static RoundedCorner getBottomRightCorner(WindowInsets insets) {
    return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
  }
}
