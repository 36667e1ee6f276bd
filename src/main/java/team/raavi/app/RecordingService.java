/*
 * Records microphone audio for one meeting at a time into an AAC file while running as a
 * foreground service, and sends the growing file to a server in numbered chunks from a background
 * HandlerThread. A START intent stores optional pending-meeting data, loads a MeetingApiClient,
 * then sets up the recorder, a partial wake lock, an audio recording callback and the two ticks; a
 * failure along the way hands the meeting to finishPendingMeeting and stops the service. A STOP
 * intent tears this down and either discards an empty recording or switches the notification to
 * uploading and queues an IoTask for the file. Upload progress lives in sentBytes, nextSeq and
 * lastEndMs, which uploadChunk advances only after a successful send and saveState copies to the
 * raavi_recording preferences.
 */
package team.raavi.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.File;

import org.json.JSONObject;

import unnamed.AppSupport;
import unnamed.ForegroundHelper;
import unnamed.HttpException;
import unnamed.IoTask;
import unnamed.MediaCodecAdapterFactory;
import unnamed.MeetingApiClient;
import unnamed.MeetingFinishedEvent;
import unnamed.MeetingSessions;
import unnamed.NotificationBuilder;
import unnamed.PendingMeetingTask;
import unnamed.RecorderFactory;
import unnamed.RecorderStatus;
import unnamed.RecordingStateCallback;
import unnamed.RecordingStateEvent;
import unnamed.Reminders;
import unnamed.ServerUuidEvent;
import unnamed.TickRunnable;
import unnamed.UploadStatusEvent;

public final class RecordingService extends Service {
    /**
     * Set true only after recorder.start succeeds, and cleared by STOP or by onDestroy when a
     * recorder is live; START checks it, so a second START while recording leaves the running
     * recorder untouched.
     */
    public static volatile boolean recording;

    public MediaRecorder recorder;
    public PowerManager.WakeLock wakeLock;
    public volatile String meetingUuid;
    public File outputFile;
    /**
     * Count of leading bytes of outputFile already accepted by the server; uploadChunk sends from
     * this offset to the current file length.
     */
    public long sentBytes;
    /**
     * Null until a server id is known, in which case uploadChunk calls createServerMeeting first.
     */
    public volatile String serverUuid;
    public int nextSeq;
    /**
     * End time in milliseconds of the last uploaded chunk, which becomes the start time of the
     * next one; 0 before the first chunk.
     */
    public long lastEndMs;
    public MeetingApiClient uploader;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TickRunnable mainTick = new TickRunnable(this, 0);
    public final TickRunnable uploadTick = new TickRunnable(this, 1);
    public HandlerThread uploadThread;
    /**
     * Handler on uploadThread's looper, so every task posted here runs one at a time on that
     * single thread.
     */
    public Handler ioHandler;
    public RecordingStateCallback recordingCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        AppSupport.init(this);
        // Started in onCreate so ioHandler exists before the first onStartCommand posts work to
        // it.
        uploadThread = new HandlerThread("raavi-upload");
        uploadThread.start();
        ioHandler = new Handler(uploadThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = intent == null ? null : intent.getAction();
            if (action == null) return START_NOT_STICKY;
            switch (action) {
                case "team.raavi.app.START":
                    String uuid = intent.getStringExtra("meeting_uuid");
                    if (uuid != null) {
                        boolean foregroundFailed = false;
                        // Going foreground comes before any other work; a throw is caught so the
                        // pending data below is still stored, and the meeting is then finished
                        // rather than recorded.
                        try {
                            startForegroundCompat(buildNotification());
                        } catch (Throwable t) {
                            foregroundFailed = true;
                        }
                        // For uuid m1 with title Standup and no owner or template, the stored
                        // object holds client_ref m1 and title Standup only. commit writes
                        // synchronously, so the entry is on disk before the service can stop
                        // below.
                        if (intent.getBooleanExtra("pending", false)) {
                            String title = intent.getStringExtra("title");
                            String template = intent.getStringExtra("template_uuid");
                            JSONObject data = new JSONObject().put("client_ref", uuid);
                            String owner = getSharedPreferences("raavi_credentials", MODE_PRIVATE)
                                    .getString("owner", null);
                            if (owner != null) {
                                data.put("owner", owner);
                            }
                            if (title != null) {
                                data.put("title", title);
                            }
                            if (template != null) {
                                data.put("template_id", template);
                            }
                            getSharedPreferences("raavi_pending_meetings", MODE_PRIVATE)
                                    .edit().putString(uuid, data.toString()).commit();
                        }
                        // A failed foreground start finishes the meeting; an existing recording
                        // makes this START do nothing more; missing credentials finish the
                        // meeting; otherwise recording begins.
                        if (foregroundFailed) {
                            finishPendingMeeting(uuid);
                        } else if (!recording) {
                            uploader = MediaCodecAdapterFactory.loadCredentials(this);
                            if (uploader == null) {
                                finishPendingMeeting(uuid);
                            } else {
                                meetingUuid = uuid;
                                // With no pending entry the server id is the local uuid itself; a
                                // pending entry without server_uuid yields null, leaving
                                // uploadChunk to create the server meeting.
                                serverUuid = loadServerUuid(uuid);
                                outputFile = AppSupport.recordingFile(this, uuid);
                                sentBytes = 0;
                                nextSeq = 0;
                                lastEndMs = 0;
                                saveState();
                                // API 31 and above build the recorder through RecorderFactory with
                                // this service; older versions use the no-argument constructor.
                                MediaRecorder rec = Build.VERSION.SDK_INT >= 31
                                        ? RecorderFactory.create(this)
                                        : new MediaRecorder();
                                try {
                                    // MediaRecorder requires this order: source, then format, then
                                    // encoder and its settings, then output file, prepare and
                                    // start. Mono AAC at 64,000 bit/s is about 8,000 bytes of file
                                    // per second, so a one-minute meeting is roughly 480 KB.
                                    rec.setAudioSource(MediaRecorder.AudioSource.MIC);
                                    rec.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                                    rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                    rec.setAudioChannels(1);
                                    rec.setAudioSamplingRate(44100);
                                    rec.setAudioEncodingBitRate(64000);
                                    rec.setOutputFile(outputFile.getAbsolutePath());
                                    rec.prepare();
                                    rec.start();
                                } catch (Exception e) {
                                    // A setup failure undoes START: recorder released, partial
                                    // file deleted, the state saved above cleared and the meeting
                                    // finished, with recording still false.
                                    rec.release();
                                    outputFile.delete();
                                    getSharedPreferences("raavi_recording", MODE_PRIVATE).edit().clear().apply();
                                    finishPendingMeeting(uuid);
                                    return START_NOT_STICKY;
                                }
                                recorder = rec;
                                recording = true;
                                PowerManager.WakeLock wl = getSystemService(PowerManager.class)
                                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "raavi:recording");
                                // 6 × 60 × 60 × 1000 = 21,600,000 ms, so the lock lapses after six
                                // hours even if nothing releases it.
                                wl.acquire(6 * 60 * 60 * 1000L);
                                wakeLock = wl;
                                if (Build.VERSION.SDK_INT >= 29) {
                                    AudioManager am = getSystemService(AudioManager.class);
                                    RecordingStateCallback cb = new RecordingStateCallback(this);
                                    // Callbacks arrive on the main thread; the object is kept so
                                    // STOP or onDestroy can unregister it.
                                    am.registerAudioRecordingCallback(cb, mainHandler);
                                    recordingCallback = cb;
                                }
                                RecorderStatus.post(this, new RecordingStateEvent(this, uuid, 0));
                                mainHandler.post(mainTick);
                                // The first upload tick runs 10,000 ms after recording starts.
                                ioHandler.postDelayed(uploadTick, 10000);
                            }
                        }
                    }
                    return START_NOT_STICKY;

                case "team.raavi.app.STOP":
                    if (!recording) {
                        stopForeground(STOP_FOREGROUND_REMOVE);
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    // removeCallbacks drops only queued ticks, not one already running on the
                    // upload thread.
                    recording = false;
                    mainHandler.removeCallbacks(mainTick);
                    ioHandler.removeCallbacks(uploadTick);
                    if (recordingCallback != null) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            getSystemService(AudioManager.class).unregisterAudioRecordingCallback(recordingCallback);
                        }
                        recordingCallback = null;
                    }
                    // MediaRecorder.stop throws when no valid audio was captured, for example
                    // right after start; ignoring it lets release still run.
                    try {
                        if (recorder != null) recorder.stop();
                    } catch (Throwable ignored) {
                    }
                    if (recorder != null) recorder.release();
                    recorder = null;
                    String stoppedUuid = meetingUuid;
                    File file = outputFile;
                    // Nothing sent and an empty file means nothing was recorded: the meeting and
                    // client go to the upload thread in an IoTask built with 7, the file and saved
                    // state are removed, state 1 is posted and the service releases its wake lock
                    // and stops.
                    if (sentBytes == 0 && file.length() == 0) {
                        ioHandler.post(new IoTask(this, stoppedUuid, uploader, 7));
                        file.delete();
                        getSharedPreferences("raavi_recording", MODE_PRIVATE).edit().clear().apply();
                        RecorderStatus.post(this, new RecordingStateEvent(this, stoppedUuid, 1));
                        releaseWakeLock();
                        stopForeground(STOP_FOREGROUND_REMOVE);
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                    RecorderStatus.post(this, new UploadStatusEvent(4));
                    NotificationBuilder nb = new NotificationBuilder(this, "recording");
                    nb.notification.icon = R.drawable.ic_tile;
                    nb.contentTitle = NotificationBuilder.limitLength(getString(R.string.notif_uploading_title));
                    nb.ongoing = true;
                    nb.setFlag(Notification.FLAG_ONGOING_EVENT);
                    nb.setFlag(Notification.FLAG_ONLY_ALERT_ONCE);
                    nb.contentIntent = Reminders.contentIntent(this);
                    // Calling startForegroundCompat again swaps in the uploading notification
                    // while the recorded file goes to the upload thread.
                    startForegroundCompat(nb.build());
                    ioHandler.post(new IoTask(this, file, stoppedUuid));
                    return START_NOT_STICKY;

                default:
                    return START_NOT_STICKY;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets the checked JSONException from JSONObject.put pass through unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast checks nothing at run time; the RuntimeException
        // return type is never produced and only lets callers write throw rethrow(...), and at the
        // call site T is inferred as RuntimeException, so onStartCommand needs no throws clause.
        throw (T) thrown;
    }

    public void startForegroundCompat(Notification n) {
        // Only API 30 and above declare the microphone foreground service type; older levels pass
        // 0.
        int fgsType = Build.VERSION.SDK_INT >= 30
                ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0;
        if (Build.VERSION.SDK_INT >= 34) {
            ForegroundHelper.startApi34(this, n, fgsType);
        } else if (Build.VERSION.SDK_INT >= 29) {
            ForegroundHelper.startApi29(this, n, fgsType);
        } else {
            startForeground(41, n);
        }
    }

    public Notification buildNotification() {
        // Builds the ongoing, alert-once recording notification, local to this device and
        // timestamped now; FOREGROUND_SERVICE_IMMEDIATE asks the system to show it at once rather
        // than defer it.
        NotificationBuilder nb = new NotificationBuilder(this, "recording");
        nb.notification.icon = R.drawable.ic_tile;
        nb.contentTitle = NotificationBuilder.limitLength(getString(R.string.notif_recording_title));
        nb.contentText = NotificationBuilder.limitLength(getString(R.string.notif_recording_text));
        nb.setFlag(Notification.FLAG_ONGOING_EVENT);
        nb.setFlag(Notification.FLAG_ONLY_ALERT_ONCE);
        nb.localOnly = true;
        nb.notification.when = System.currentTimeMillis();
        nb.showWhen = true;
        nb.category = Notification.CATEGORY_SERVICE;
        nb.foregroundServiceBehavior = Notification.FOREGROUND_SERVICE_IMMEDIATE;
        nb.contentIntent = Reminders.contentIntent(this);
        return nb.build();
    }

    public void finishPendingMeeting(String uuid) {
        // Credentials are loaded again when no client is held, and may be null.
        MeetingApiClient creds = uploader != null ? uploader : MediaCodecAdapterFactory.loadCredentials(this);
        String sid = loadServerUuid(uuid);
        // The meeting goes to the upload thread as a PendingMeetingTask built with 3 and is
        // announced with a MeetingFinishedEvent, both with a server id that may be null.
        ioHandler.post(new PendingMeetingTask(this, uuid, sid, creds, 3));
        RecorderStatus.post(this, new MeetingFinishedEvent(sid, uuid, 1));
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    // Server id stored for a pending meeting; the local id itself when nothing is pending
    private String loadServerUuid(String uuid) {
        String pending = getSharedPreferences("raavi_pending_meetings", MODE_PRIVATE).getString(uuid, null);
        if (pending == null) return uuid;
        try {
            // optString returns an empty string when server_uuid is absent, which becomes null: a
            // stored {"client_ref":"m1"} yields null, while no entry for m1 yields m1. Unparseable
            // JSON also yields null.
            String sid = new JSONObject(pending).optString("server_uuid");
            return sid.length() == 0 ? null : sid;
        } catch (Throwable t) {
            return null;
        }
    }

    public void releaseWakeLock() {
        PowerManager.WakeLock wl = wakeLock;
        // isHeld guards the release because the timed acquire may already have lapsed, and
        // releasing an unheld lock throws; clearing the field makes repeat calls do nothing.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        wakeLock = null;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        // quitSafely still runs upload-thread work already due, such as an IoTask posted at STOP,
        // but discards delayed posts such as a pending uploadTick.
        if (uploadThread != null) uploadThread.quitSafely();
        // A recording still running when the service goes away is released with it, as STOP does.
        if (recordingCallback != null) {
            if (Build.VERSION.SDK_INT >= 29) {
                getSystemService(AudioManager.class).unregisterAudioRecordingCallback(recordingCallback);
            }
            recordingCallback = null;
        }
        if (recorder != null) {
            // The flag is cleared first, and stop may throw just as in STOP.
            recording = false;
            try {
                recorder.stop();
            } catch (Throwable ignored) {
            }
            recorder.release();
            recorder = null;
            RecorderStatus.post(this, new RecordingStateEvent(this, meetingUuid, 1));
        }
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind.
        return null;
    }

    /**
     * Returns null without a network call when no meeting is set. On success the id is stored in
     * serverUuid, so later chunks skip this call; on an exception it posts status 0 only while not
     * already offline.
     */
    public String createServerMeeting(MeetingApiClient c) {
        String uuid = meetingUuid;
        if (uuid == null) return null;
        try {
            String sid = MeetingSessions.INSTANCE.fetchServerUuid(this, c, uuid);
            serverUuid = sid;
            RecorderStatus.post(this, new ServerUuidEvent(sid, 3));
            return sid;
        } catch (Exception e) {
            if (!RecorderStatus.current.offline) {
                RecorderStatus.post(this, new UploadStatusEvent(0));
            }
            return null;
        }
    }

    /**
     * Example: sentBytes 80,000, length 160,000, lastEndMs 10,000 and nowMs 20,000 send bytes
     * 80,000 to 160,000 for 10,000 to 20,000 ms; afterwards sentBytes is 160,000, nextSeq one
     * higher and lastEndMs 20,000.
     */
    public void uploadChunk(boolean finalize) {
        File file = outputFile;
        MeetingApiClient c = uploader;
        if (file == null || c == null) return;
        long len = file.length();
        // A file that has not grown sends nothing; a missing file has length 0 and also returns
        // here.
        if (len <= sentBytes) return;
        String sid = serverUuid;
        if (sid == null) {
            sid = createServerMeeting(c);
            if (sid == null) return;
        }
        // Milliseconds since RecorderStatus.current.recordingStartMs.
        long nowMs = SystemClock.elapsedRealtime() - RecorderStatus.current.recordingStartMs;
        try {
            c.uploadChunk(sid, nextSeq, file, sentBytes, len, lastEndMs,
                    finalize ? Math.max(nowMs, lastEndMs) : nowMs);
            // A failure leaves progress unchanged, so the next call resends from the same offset
            // with the same sequence number.
            sentBytes = len;
            nextSeq++;
            lastEndMs = nowMs;
            saveState();
            if (RecorderStatus.current.offline) {
                RecorderStatus.post(this, new UploadStatusEvent(1));
            }
        } catch (HttpException e) {
            // A non-retryable HttpException posts no status.
            if (e.isRetryable() && !RecorderStatus.current.offline) {
                RecorderStatus.post(this, new UploadStatusEvent(2));
            }
        } catch (Exception e) {
            if (!RecorderStatus.current.offline) {
                RecorderStatus.post(this, new UploadStatusEvent(3));
            }
        }
    }

    public void saveState() {
        // apply updates memory at once and writes to disk in the background.
        getSharedPreferences("raavi_recording", MODE_PRIVATE).edit()
                .putString("meeting_uuid", meetingUuid)
                .putLong("sent_bytes", sentBytes)
                .putInt("next_seq", nextSeq)
                .putLong("last_end_ms", lastEndMs)
                .apply();
    }
}
