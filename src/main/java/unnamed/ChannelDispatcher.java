/*
 * Turns many small callback interfaces into one object that holds a kind code and a target. Each
 * interface method casts the target to the type it needs, and methods shared by several behaviours
 * switch on kind. The media-side methods build renderer arrays, score decoders against a track
 * format, map times to sample indices, and pass cues or player events on to listeners. The
 * method-call handler serves the app's platform channel from the main activity: recording service
 * control, the list of recordings waiting for upload, credentials and reminders, voice notes, SMS
 * code listening, and settings or store screens. Each handled case replies once through
 * result.success unless a call inside it throws.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import team.raavi.app.MainActivity;
import team.raavi.app.MeetingReminderReceiver;
import team.raavi.app.R;
import team.raavi.app.RaaviTileService;
import team.raavi.app.RecordingService;

public final class ChannelDispatcher implements RendererProvider, DecoderScorer, InstanceFactory, ListenerEvent,
        ObjectConsumer, SampleIndexer, ObjectSupplier, ChannelCallHandler, ReplyHandler {
    /**
     * Chooses the behaviour in accept, dispatch and get, which switch on it; the other methods
     * ignore it. The constructor taking a LoadData fixes it at 5, and the one taking a long fixes
     * it at 4.
     */
    public final int kind;
    /**
     * Its runtime type depends on which interface method is called. If kind and target are paired
     * wrongly, the cast inside that method throws ClassCastException.
     */
    public final Object target;

    @Override
    public final PlaybackRenderer[] createRenderers(Handler handler, PlayerListener video, PlayerListener audio,
            PlayerListener text, PlayerListener metadata) {
        // The target must be a PlaybackHost; its context seeds the standard renderer set.
        final PlaybackHost ref = (PlaybackHost) target;
        // Builds the standard renderers from a PairHolder made with the host context and 12.
        final PlaybackRenderer[] dsp = new PairHolder(ref.context, 12).createRenderers(handler, video, audio, text, metadata);
        // The copy is one slot longer so the host renderer goes last. For example, 4 standard
        // renderers give an array of 5, with the HostRenderer at index 4.
        final PlaybackRenderer[] renderers = Arrays.copyOf(dsp, dsp.length + 1);
        renderers[dsp.length] = new HostRenderer(ref);
        return renderers;
    }

    @Override
    public final int matchPackage(Object obj) {
        // Scores a decoder against the format held as target and returns 1 for usable or 0 for
        // not.
        final TrackFormat format = (TrackFormat) target;
        final CodecInfo decoderInfo = (CodecInfo) obj;
        // A decoder whose MIME type matches neither the sample MIME type nor the alternative type
        // from CodecSelector scores 0 without a support check.
        if (!decoderInfo.mimeType.equals(format.sampleMimeType)
                && !decoderInfo.mimeType.equals(CodecSelector.getAlternativeMimeType(format))) return 0;
        // A MIME match alone is not enough: isFormatSupported, called with false, must also pass
        // to score 1.
        if (decoderInfo.isFormatSupported(format, false)) return 1;
        return 0;
    }

    @Override
    public final Object getValue(FactoryArguments t) {
        // Ignores the factory arguments and always returns the same target instance.
        return (FactoryProduct) target;
    }

    @Override
    public final void accept(Object event) {
        // Kind 23 buffers a subtitle sample; every other kind passes the event straight to a
        // CuesSink.
        switch (kind) {
            case 23:
                SubtitleSampleBuffer buffer = (SubtitleSampleBuffer) target;
                TimedCues cues = (TimedCues) event;
                // Encodes the cues together with their duration into one sample stamped at the cue
                // start time.
                SubtitleSample sample = new SubtitleSample(cues.startTimeUs, CueEncoder.encode(cues.cues, cues.durationUs));
                // The sample is stored before the seek check, so it stays in the buffer even when
                // it is not output now.
                buffer.samples.add(sample);

                long seekTimeUs = buffer.seekTimeUs;
                // -9223372036854775807L marks an unset seek time
                if (seekTimeUs == -9223372036854775807L || cues.startTimeUs >= seekTimeUs) {
                    // With a seek time set, cues that start before it are only stored. For
                    // example, a seek at 5000000 us keeps cues at 4000000 us without outputting
                    // them.
                    buffer.output(sample);
                }
                break;
            default:
                ((CuesSink) target).onCues((TimedCues) event);
                break;
        }
    }

    @Override
    public final void dispatch(Object eventListener) {
        // Kinds 2 to 5 update MetricsListener fields, kinds 9 to 13 call PlayerEventListener
        // methods, and any other kind treats target as a cue list.
        switch (kind) {
            case 2:
                DecoderStats stats = (DecoderStats) target;
                MetricsListener metrics = (MetricsListener) eventListener;
                // The counters add up across dispatches. Two events with 3 dropped buffers each
                // raise droppedFrames by 6 in total.
                metrics.droppedFrames += stats.droppedBuffers;
                metrics.playedFrames += stats.renderedBuffers;
                break;
            case 3:
                PlaybackError error = (PlaybackError) target;
                ((MetricsListener) eventListener).pendingError = error;
                break;
            case 4:
                ((MetricsListener) eventListener).getClass();
                break;
            case 5:
                LoadData loadData = (LoadData) target;
                metrics = (MetricsListener) eventListener;
                // Copies only the data type from the load data; nothing else from it is recorded.
                metrics.loadDataType = loadData.dataType;
                break;
            case 9:
                ((PlayerEventListener) eventListener).onMetadataChanged((MediaMetadataInfo) target);
                break;
            case 10:
                ((PlayerEventListener) eventListener).onAudioConfigChanged((AudioConfig) target);
                break;
            case 11:
                ((PlayerEventListener) eventListener).onDeviceDetailsChanged((DeviceDetails) target);
                break;
            case 12:
                // Reads the metadata from the listener's player at dispatch time rather than from
                // a value captured earlier.
                MediaMetadataInfo metadata = ((PlayerListener) target).player.metadata;
                ((PlayerEventListener) eventListener).onMetadataChanged(metadata);
                break;
            case 13:
                ((PlayerEventListener) eventListener).onMediaDetailsChanged((MediaDetails) target);
                break;
            default:
                // This branch expects a List in target; any kind not listed above lands here.
                List list = (List) target;
                ((PlayerEventListener) eventListener).onCuesChanged(list);
        }
    }

    @Override
    public final long getSampleIndex(long animSegmentTimeUs) {
        final StreamInfo format = (StreamInfo) target;
        // Converts microseconds to a sample position before clamping. For example, at 44100 Hz,
        // 1500000 us gives 66150.
        final long samplePosition = animSegmentTimeUs * format.sampleRate / 1000000L;
        // Clamps to the range 0 to totalSamples - 1, so a negative time gives 0 and a time past
        // the end gives the last sample.
        return NumberUtils.constrain(samplePosition, 0L, format.totalSamples - 1L);
    }

    @Override
    public final Object get() {
        // Kind 7 returns the target as a ProvidedInstance; any other kind expects the target to be
        // another ChannelDispatcher.
        switch (kind) {
            case 7:
                return (ProvidedInstance) target;

            default:
                return (ChannelDispatcher) target;
        }
    }

    @Override
    public final void onMethodCall(PairHolder call, CallResult result) {
        // The target must be the main activity, which supplies context, preferences and the
        // holders used below.
        MainActivity ma = (MainActivity) target;
        final UnitValue unit = UnitValue.INSTANCE;
        // The method name arrives in call.second; any name not listed gets notImplemented.
        switch ((String) call.second) {
            case "start": {
                // The three required arguments throw NullPointerException when absent, before
                // credentials are saved or the service is started.
                final String meetingUuid = (String) Objects.requireNonNull(call.argument("meeting_uuid"));
                final String apiBase = (String) Objects.requireNonNull(call.argument("api_base"));
                final String authToken = (String) Objects.requireNonNull(call.argument("token"));
                // Stores the API base and token with a null owner ahead of the service start.
                MediaCodecAdapterFactory.saveCredentials(ma, apiBase, authToken, null);
                Boolean pendingArg = (Boolean) call.argument("pending");
                // A missing pending flag counts as false.
                boolean pending = pendingArg != null ? pendingArg : false;
                final String title = (String) call.argument("title");
                final String templateUuid = (String) call.argument("template_uuid");
                Intent intent = new Intent(ma, RecordingService.class).setAction("team.raavi.app.START").putExtra("meeting_uuid", meetingUuid).putExtra("pending", pending).putExtra("title", title).putExtra("template_uuid", templateUuid);
                // Success is sent right after the start request, without waiting for the service
                // to run.
                ma.startForegroundService(intent);
                result.success(null);
                break;
            }
            case "stop":
                ma.startService(new Intent(ma, RecordingService.class).setAction("team.raavi.app.STOP"));
                result.success(null);
                break;
            case "state":
                // Snapshots the shared recorder status against the elapsed-realtime clock, which
                // keeps counting through deep sleep.
                result.success(RecorderStatus.current.snapshot(SystemClock.elapsedRealtime()));
                break;
            case "waitingUploads": {
                final String currentId = RecorderStatus.current.currentId;
                final boolean isRecording = RecordingService.recording;
                // the file of a running recording is not offered for upload
                final String runningId = isRecording ? currentId : null;
                // listFiles returns null when the recordings directory is missing or unreadable;
                // that case replies with an empty list, not an error.
                File[] files = new File(ma.getFilesDir(), "recordings").listFiles(new RecordingFileFilter(runningId));
                Object uploads;
                if (files == null) {
                    uploads = EmptyList.INSTANCE;
                } else {
                    // The signed-in owner may be null when credentials were saved without one.
                    String owner = ma.getSharedPreferences("raavi_credentials", Context.MODE_PRIVATE).getString("owner", null);
                    FileModifiedComparator comparator = new FileModifiedComparator();
                    // FileModifiedComparator fixes the reply order by modification time.
                    Arrays.sort(files, comparator);
                    ArrayList<Map> list = new ArrayList<>();
                    for (File file : files) {
                        // The file name without its extension is the key into the pending meetings
                        // preferences.
                        String id = FileUtils.nameWithoutExtension(file);
                        String pendingJson = ma.getSharedPreferences("raavi_pending_meetings", Context.MODE_PRIVATE).getString(id, null);
                        JSONObject meta;
                        if (pendingJson != null) {
                            Object parsed;
                            try {
                                parsed = new JSONObject(pendingJson);
                            } catch (Throwable e) {
                                parsed = new FailureResult(e);
                            }
                            if (parsed instanceof FailureResult) {
                                parsed = null;
                            }
                            meta = (JSONObject) parsed;
                        } else {
                            meta = null;
                        }
                        String metaOwner;
                        // optString gives an empty string when owner is missing, so missing and
                        // empty both become null and the file is kept.
                        if (meta == null || (metaOwner = meta.optString("owner")) == null || metaOwner.length() == 0) {
                            metaOwner = null;
                        }
                        Map entry;
                        // meetings stored for another account are skipped
                        if (metaOwner != null && !metaOwner.equals(owner)) {
                            entry = null;
                        } else {
                            KeyValue idEntry = new KeyValue("id", id);
                            // Defaults to the local id, but any stored record replaces it with
                            // server_uuid. An empty field or unparseable JSON then gives null, so
                            // a stored {} yields a null meeting_uuid, while no record at all
                            // yields the id.
                            String meetingUuid = id;
                            String storedJson = ma.getSharedPreferences("raavi_pending_meetings", Context.MODE_PRIVATE).getString(id, null);
                            if (storedJson != null) {
                                Object serverUuid;
                                try {
                                    String uuid = new JSONObject(storedJson).optString("server_uuid");
                                    serverUuid = uuid;
                                    if (uuid.length() == 0) {
                                        serverUuid = null;
                                    }
                                } catch (Throwable e) {
                                    serverUuid = new FailureResult(e);
                                }
                                if (serverUuid instanceof FailureResult) {
                                    serverUuid = null;
                                }
                                meetingUuid = (String) serverUuid;
                            }
                            KeyValue uuidEntry = new KeyValue("meeting_uuid", meetingUuid);
                            String title;
                            // An empty or missing title becomes null, just as the owner does
                            // above.
                            if (meta == null || (title = meta.optString("title")) == null || title.length() == 0) {
                                title = null;
                            }
                            // Each entry carries id, meeting_uuid, title, size in bytes and
                            // last-modified time in milliseconds.
                            KeyValue[] entries = new KeyValue[5];
                            entries[0] = idEntry;
                            entries[1] = uuidEntry;
                            entries[2] = new KeyValue("title", title);
                            entries[3] = new KeyValue("bytes", file.length());
                            entries[4] = new KeyValue("modified_ms", file.lastModified());
                            entry = Maps.mapOf(entries);
                        }
                        if (entry != null) {
                            list.add(entry);
                        }
                    }
                    uploads = list;
                }
                result.success(uploads);
                break;
            }
            case "initialAction":
                // Hands over the pending launch extras once, then clears them, so a second call
                // replies null.
                result.success(ma.pendingExtras);
                ma.pendingExtras = null;
                break;
            case "credentials": {
                String token = (String) call.argument("token");
                // A token means sign-in: save credentials with the owner and refresh reminders. No
                // token means sign-out, which undoes the work tied to the account.
                if (token != null) {
                    String apiBase = (String) Objects.requireNonNull(call.argument("api_base"));
                    MediaCodecAdapterFactory.saveCredentials(ma, apiBase, token, (String) call.argument("owner"));
                    AppUtils.refreshReminders(ma);
                } else {
                    // commit writes synchronously, so the credentials are gone before any of the
                    // cancellations below run.
                    ma.getSharedPreferences("raavi_credentials", Context.MODE_PRIVATE).edit().clear().commit();
                    WorkScheduler scheduler = WorkScheduler.getInstance(ma);
                    scheduler.cancelUniqueWork("calendar-refresh");
                    scheduler.cancelUniqueWork("calendar-refresh-now");
                    Iterator meetings = AppUtils.getTrackedMeetings(ma).iterator();
                    while (meetings.hasNext()) {
                        // Each tracked meeting has its own bot-check job, named with the meeting
                        // uuid.
                        scheduler.cancelUniqueWork("bot-check-".concat(((TrackedMeeting) meetings.next()).uuid));
                    }
                    AlarmManager alarmManager = ma.getSystemService(AlarmManager.class);
                    Set<String> scheduled = ma.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE)
                            .getStringSet("scheduled", EmptySets.INSTANCE);
                    if (scheduled != null) {
                        for (String uuid : scheduled) {
                            // AlarmManager.cancel only matches an equivalent PendingIntent. The
                            // request code from the hash of "alarm:" plus the uuid and the
                            // receiver component therefore have to line up with the alarm being
                            // cancelled.
                            PendingIntent broadcast = PendingIntent.getBroadcast(ma, "alarm:".concat(uuid).hashCode(),
                                    new Intent(ma, MeetingReminderReceiver.class).putExtra("uuid", uuid), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            alarmManager.cancel(broadcast);
                        }
                    }
                    // the reminder switch survives the reset
                    boolean enabled = AppHelpers.remindersEnabled(ma);
                    // The clear and the put share one edit, so the enabled flag is the only
                    // reminder key left.
                    ma.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).edit().clear().putBoolean("enabled", enabled).apply();
                }
                result.success(null);
                break;
            }
            case "isBatteryRestricted": {
                final PowerManager powerManager = ma.getSystemService(PowerManager.class);
                final String packageName = ma.getPackageName();
                final boolean isIgnoringOptims = powerManager.isIgnoringBatteryOptimizations(packageName);
                // Replies true when the app is not exempt from battery optimizations.
                result.success(!isIgnoringOptims);
                break;
            }
            case "openBatterySettings": {
                Intent request = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + ma.getPackageName()));
                Intent settings = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + ma.getPackageName()));
                // tries each screen in turn until one opens
                Iterator candidates = (StringMatching.matchesIgnoreCase(Build.MANUFACTURER, "xiaomi")
                        ? AppUtils.listOf(new Intent[]{details, request, settings})
                        : AppUtils.listOf(new Intent[]{request, settings, details})).iterator();
                while (candidates.hasNext()) {
                    Intent intent = (Intent) candidates.next();
                    Object launch;
                    try {
                        ma.startActivity(intent);
                        launch = unit;
                    } catch (Throwable e) {
                        launch = new FailureResult(e);
                    }
                    // Stops at the first intent that starts without throwing. If all three fail,
                    // the reply is still success with null.
                    if (!(launch instanceof FailureResult)) {
                        break;
                    }
                }
                result.success(null);
                break;
            }
            case "listenForSmsCode": {
                SmsRetrieverHelper listener = (SmsRetrieverHelper) ma.smsHolder.get();
                // Stops any earlier listening before a new retriever task is started.
                listener.stop();

                Object clientResult;
                try {
                    Activity activity = listener.activity;
                    SmsRetrieverApiClient client = new SmsRetrieverApiClient(activity, activity,
                            SmsRetrieverApiClient.API, ApiOptions.NONE, ApiSettings.DEFAULT);
                    TaskBuilder builder = new TaskBuilder();
                    builder.autoResolve = true;
                    builder.call = new StartRetrieverCall();
                    builder.features = new ApiFeature[]{SmsFeatures.SMS_RETRIEVER};
                    builder.methodKey = 1568;
                    // A throw while building or running the retriever task leads to a false reply,
                    // and no receiver is registered.
                    clientResult = client.execute(1, builder.build());
                } catch (Throwable e) {
                    clientResult = new FailureResult(e);
                }
                final boolean started;
                if (clientResult instanceof FailureResult) {
                    started = false;
                } else {
                    final DispatchingReceiver receiver = new DispatchingReceiver(listener, 3);
                    final IntentFilter filter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                    CompatUtils.registerReceiver(listener.activity, receiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND");
                    // The receiver is kept on the helper that owns this listening session.
                    listener.receiver = receiver;
                    started = true;
                }
                result.success(started);
                break;
            }
            case "stopSmsCode":
                ((SmsRetrieverHelper) ma.smsHolder.get()).stop();
                result.success(null);
                break;
            case "voiceStart": {
                RecorderBridge holder = (RecorderBridge) ma.recorderHolder.get();
                boolean started = false;
                // A running recording blocks voice capture; the reply is false and the current
                // voice state is left untouched.
                if (RecordingService.recording) {
                    // recorder busy
                    result.success(started);
                    break;
                }
                // Cancels any earlier voice capture before a new output file is chosen.
                holder.cancel();
                // The cache file is named with the current millisecond count.
                final File outFile = new File(holder.context.getCacheDir(), "question-" + System.currentTimeMillis() + ".m4a");
                // API 31 and up build the recorder through RecorderFactory with the context; older
                // versions use the no-argument constructor.
                MediaRecorder recorder = Build.VERSION.SDK_INT >= 31 ? RecorderFactory.create(holder.context) : new MediaRecorder();

                try {
                    // The setters follow the order MediaRecorder requires: source, format, encoder
                    // and its parameters, output file, then prepare and start. This gives mono AAC
                    // at 16 kHz and 32 kbps in MPEG-4, capped at 60 seconds.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setAudioChannels(1);
                    recorder.setAudioSamplingRate(16000);
                    recorder.setAudioEncodingBitRate(32000);
                    recorder.setMaxDuration(60000);
                    recorder.setOutputFile(outFile.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();
                    // The holder takes the recorder and file only after start succeeds, so
                    // voiceStop never sees a half-set-up recorder.
                    holder.recorder = recorder;
                    started = true;
                    holder.output = outFile;
                } catch (Exception e) {
                    // recorder could not start
                    recorder.release();
                    // Deletes the partial file so a failed start leaves no cache output.
                    outFile.delete();
                }
                result.success(started);
                break;
            }
            case "voiceStop": {
                RecorderBridge holder = (RecorderBridge) ma.recorderHolder.get();
                MediaRecorder active = holder.recorder;
                File out = null;
                // With no active recorder the reply is null.
                if (active != null) {
                    Object res;
                    try {
                        active.stop();
                        res = unit;
                    } catch (Throwable e) {
                        res = new FailureResult(e);
                    }

                    boolean stopFailed = res instanceof FailureResult;
                    // Release and clearing run whether or not stop threw.
                    active.release();
                    holder.recorder = null;
                    // file or null
                    File output = holder.output;
                    holder.output = null;

                    // recordings under 1000 bytes are discarded
                    if (stopFailed || output == null || output.length() < 1000L) {
                        if (output != null) output.delete();
                    } else {
                        // Only a file that stopped cleanly and holds at least 1000 bytes is
                        // returned as a path.
                        out = output;
                    }
                }
                String path = out != null ? out.getAbsolutePath() : null;
                result.success(path);
                break;
            }
            case "voiceCancel":
                ((RecorderBridge) ma.recorderHolder.get()).cancel();
                result.success(null);
                break;
            case "refreshReminders":
                AppUtils.refreshReminders(ma);
                result.success(null);
                break;
            case "setRemindersEnabled": {
                Boolean enabledArg = (Boolean) call.argument("enabled");
                // A missing enabled argument turns reminders on.
                boolean enabled = enabledArg != null ? enabledArg : true;
                ma.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
                AppUtils.applyReminderSetting(ma);
                result.success(null);
                break;
            }
            case "remindersState": {
                KeyValue[] entries = new KeyValue[4];
                entries[0] = new KeyValue("enabled", ma.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).getBoolean("enabled", true));
                entries[1] = new KeyValue("connected", ma.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).getBoolean("connected", false));
                // known tells whether connected was ever stored, so a false connected can be told
                // apart from a value that was never set.
                entries[2] = new KeyValue("known", ma.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).contains("connected"));
                entries[3] = new KeyValue("needs_reconnect", ma.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).getBoolean("needs_reconnect", false));
                result.success(Maps.mapOf(entries));
                break;
            }
            case "requestTile": {
                final boolean requested;
                StatusBarManager statusBarManager;
                // Tile requests need API 33. Older versions, or no StatusBarManager, reply false.
                // True only means the request was sent, not that the tile was added.
                if (Build.VERSION.SDK_INT >= 33
                        && (statusBarManager = ma.getSystemService(StatusBarManager.class)) != null) {
                    statusBarManager.requestAddTileService(new ComponentName(ma, RaaviTileService.class),
                            ma.getString(R.string.tile_label), Icon.createWithResource(ma, R.drawable.ic_tile),
                            ma.getMainExecutor(), new SimpleConsumer(1));
                    requested = true;
                } else {
                    requested = false;
                }
                result.success(requested);
                break;
            }
            case "openAppSettings": {
                Uri uri = Uri.parse("package:" + ma.getPackageName());
                ma.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                result.success(null);
                break;
            }
            case "manufacturer":
                String manufacturer = Build.MANUFACTURER;
                // A null manufacturer is replied as an empty string.
                if (manufacturer == null) manufacturer = "";
                result.success(manufacturer);
                break;
            case "openStore": {
                String packageName = ma.getPackageName();
                Intent bazaar = new Intent("android.intent.action.VIEW", Uri.parse("bazaar://details?id=" + packageName)).setPackage("com.farsitel.bazaar");
                Intent myket = new Intent("android.intent.action.VIEW", Uri.parse("myket://details?id=" + packageName)).setPackage("ir.mservices.market");
                Intent web = new Intent("android.intent.action.VIEW", Uri.parse("https://cafebazaar.ir/app/" + packageName));
                Object installer;
                try {
                    if (Build.VERSION.SDK_INT >= 30) {
                        // API 30 and up read the installer from the install source info; older
                        // versions use getInstallerPackageName. Any throw leaves the installer
                        // null.
                        installer = ma.getPackageManager().getInstallSourceInfo(ma.getPackageName())
                                .getInstallingPackageName();
                    } else {
                        installer = ma.getPackageManager().getInstallerPackageName(ma.getPackageName());
                    }
                } catch (Throwable e) {
                    installer = new FailureResult(e);
                }
                String installerName = installer instanceof FailureResult ? null : (String) installer;
                // the store that installed the app is tried first
                Iterator candidates = (CommonUtils.areEqual(installerName, "ir.mservices.market")
                        ? AppUtils.listOf(new Intent[]{myket, bazaar, web})
                        : AppUtils.listOf(new Intent[]{bazaar, myket, web})).iterator();
                boolean opened = false;
                while (candidates.hasNext()) {
                    Intent intent = (Intent) candidates.next();
                    Object launch;
                    try {
                        // NEW_TASK is added to each intent before it is started.
                        ma.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        launch = unit;
                    } catch (Throwable e) {
                        launch = new FailureResult(e);
                    }
                    if (!(launch instanceof FailureResult)) {
                        opened = true;
                        break;
                    }
                }
                // Replies whether any of the three intents started.
                result.success(opened);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    @Override
    public final void onKeyEventReply(Object reply) {
        // Two levels of wrapping: this target is another ChannelDispatcher, and its target is the
        // key-event callback.
        ChannelDispatcher channelDispatcher = (ChannelDispatcher) this.target;
        boolean handled = false;
        if (reply != null) {
            try {
                // A null reply, or JSON without a readable boolean handled, leaves handled false.
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        KeyEventCallback callback = (KeyEventCallback) channelDispatcher.target;
        // The callback is always told the result, even after a parse error.
        callback.onHandled(handled);
    }

    public ChannelDispatcher(final AnalyticsEventTime dp, LoadInfo loadInfo, LoadData target, final IOException throwable, final boolean isLoad) {
        // Kind 5 makes dispatch copy the load data type into the metrics listener.
        this.kind = 5;
        this.target = target;
    }

    public ChannelDispatcher(final AnalyticsEventTime dp, final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    public ChannelDispatcher(final AnalyticsEventTime dp, final Object target, final long argsReturned) {
        // Kind 4 selects the dispatch branch that only touches the listener.
        this.kind = 4;
        this.target = target;
    }

    public ChannelDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
