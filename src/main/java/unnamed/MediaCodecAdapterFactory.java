/*
 * One class that gives many unrelated interfaces a fixed, mostly inert implementation, alongside
 * static helpers for credential storage, background scheduling, version lookup and codec creation.
 * The int kind fixed at construction changes only the two profile-installer callbacks, where 13
 * turns logging off. Credentials live in a private preferences file: saveCredentials seals the
 * token with AES/GCM, and loadCredentials opens it after first moving any plaintext token over
 * through saveCredentials. createAdapter builds on createCodec to create, configure and start a
 * platform codec. load guards one-time setup of shared fields in Util with two locks, while most
 * other overrides return constants, throw, or do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import team.raavi.app.ReadyWorker;

public final class MediaCodecAdapterFactory
        implements DatabaseHelperFactory, CodecAdapterFactory, CodecListAccess, BackgroundLoadable,
        RequestHandler, TrackOutputSink, StreamSeeker, MediaChunkCursor, ValueResolver,
        InstallDiagnostics, CueParserFactory, PlaybackComponent, ModelFactory {
    /**
     * Read only in onDiagnosticReceived and onResultReceived, where 13 suppresses all logging;
     * every other method ignores it.
     */
    public final int kind;

    /**
     * The host argument is accepted and discarded; only kind is stored.
     */
    public MediaCodecAdapterFactory(ListenerHost host, int kind) {
        this.kind = kind;
    }

    public MediaCodecAdapterFactory(int kind) {
        this.kind = kind;
    }

    /**
     * The trace section is named after the codec, for example createCodec:foo, and brackets only
     * the lookup by name.
     */
    public static MediaCodec createCodec(CodecAdapterConfig config) throws IOException {
        String codecName = config.codecInfo.name;
        Trace.beginSection("createCodec:" + codecName);
        MediaCodec codec = MediaCodec.createByCodecName(codecName);
        Trace.endSection();
        return codec;
    }

    /**
     * Returns a client built from the stored base and token, or null when no base is stored or no
     * usable token is found. A plaintext token wins over the sealed one; otherwise the sealed
     * value is decrypted, and any failure while parsing or decrypting yields null instead of an
     * exception.
     */
    public static MeetingApiClient loadCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("raavi_credentials", Context.MODE_PRIVATE);
        String base = prefs.getString("base", null);
        if (base != null) {
            String plainToken = prefs.getString("token", null);
            if (plainToken != null) {
                // Plaintext token: store it sealed, then use it.
                saveCredentials(context, base, plainToken, null);
                // saveCredentials has already written the sealed copy and removed the plain key by
                // now; if sealing threw, that exception left this method before this line.
                return new MeetingApiClient(base, plainToken, versionCode(context));
            }
            String sealed = prefs.getString("token_sealed", null);
            if (sealed != null) {
                Object result;
                try {
                    // Stored as base64(iv):base64(ciphertext).
                    List parts = StringUtils.split(sealed, new char[]{':'});
                    // Any exception in this block, whether from parsing the stored value, reading
                    // the key or decrypting, is caught below and becomes a null token.
                    String iv = (String) parts.get(0);
                    String ciphertext = (String) parts.get(1);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, AndroidKeyStore.key(),
                            new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)));
                    byte[] plain = cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP));
                    result = new String(plain, TextCharsets.UTF_8);
                } catch (Throwable e) {
                    result = new FailureResult(e);
                }
                // A FailureResult marks a caught error and maps to null, so control falls through
                // to return null.
                String token = (String) (result instanceof FailureResult ? null : result);
                if (token != null) {
                    return new MeetingApiClient(base, token, versionCode(context));
                }
            }
        }
        return null;
    }

    private void ignoreDiagnostic() {}

    private void ignoreResult(int code, Object data) {}

    /**
     * Writes base, the sealed token and, when owner is non-null, owner through one editor, and
     * removes any plaintext token so loadCredentials does not migrate it again; a null owner
     * leaves an earlier owner value in place. If anything throws before commit, nothing is
     * written, and the exception, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static void saveCredentials(Context context, String base, String token, String owner) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("raavi_credentials", Context.MODE_PRIVATE).edit()
                    .putString("base", base);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, AndroidKeyStore.key());
            // The IV is read after init because the cipher generated it there; decryption needs
            // the same bytes, so it is stored before the colon.
            String iv = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
            byte[] bytes = token.getBytes(TextCharsets.UTF_8);
            SharedPreferences.Editor sealedEditor = editor.putString("token_sealed",
                    iv + ":" + Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP)).remove("token");
            if (owner != null) {
                sealedEditor.putString("owner", owner);
            }
            // commit writes synchronously, so the sealed token is on disk when this method
            // returns.
            sealedEditor.commit();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Schedules a one-time ReadyWorker after delaySeconds, carrying the meeting id and attempt
     * number as input data, under a unique work name derived from the meeting id so repeated calls
     * for one meeting share that name.
     */
    public static void enqueueReadyWorker(Context context, String meetingUuid, int attempt, long delaySeconds) {
        RequestBuilder builder = new OneTimeRequestBuilder(ReadyWorker.class);
        KeyValue[] pairs = new KeyValue[2];
        pairs[0] = new KeyValue("meeting_uuid", meetingUuid);
        pairs[1] = new KeyValue("attempt", attempt);
        InputDataBuilder dataBuilder = new InputDataBuilder(0);
        for (int index = 0; index < 2; index++) {
            KeyValue pair = pairs[index];
            String key = (String) pair.first;
            // put receives the value first and the key second.
            dataBuilder.put(pair.second, key);
        }
        builder.spec.input = dataBuilder.build();
        RequestBuilder delayed = builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        LinkedHashSet triggers = new LinkedHashSet<>();
        ConnectivityRequest networkRequest = new ConnectivityRequest(null);
        Set triggerSet = CollectionUtils.toSet(triggers);
        WorkConstraints constraints = new WorkConstraints(networkRequest, 2, false, false, false, false, -1L, -1L, triggerSet);
        delayed.spec.constraints = constraints;
        OneTimeRequest request = (OneTimeRequest) delayed.build();
        // The unique name is ready- followed by the id, for example ready-abc for abc; a null
        // meetingUuid makes concat throw.
        WorkScheduler.getInstance(context).enqueueUnique("ready-".concat(meetingUuid), 1, request);
    }

    /**
     * Returns this app's own version code: the long form on API 28 and later, the int field
     * widened to long before that; any failure, such as the package lookup throwing, yields 0.
     */
    public static long versionCode(Context context) {
        Object result;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
        } catch (Throwable e) {
            result = new FailureResult(e);
        }
        return ((Number) (result instanceof FailureResult ? 0L : result)).longValue();
    }

    @Override
    public DatabaseHelper create(DatabaseHelperConfig config) {
        // Each call passes the config fields unchanged to a new FrameworkDatabaseHelper.
        return new FrameworkDatabaseHelper(config.context, config.name, config.callback,
                config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }

    @Override
    public boolean supportsFormat(TrackFormat format) {
        return false;
    }

    @Override
    public long getChunkStartTimeUs() {
        // Always throws: this cursor never holds a chunk, which matches next() always returning
        // false.
        throw new NoSuchElementException();
    }

    @Override
    public void load() throws IOException {
        synchronized (Util.loaderLock) {
            Object valueLock = Util.valueLock;
            synchronized (valueLock) {
                if (Util.initialized) {
                    return;
                }
            }
            long offsetMs = Util.loadOffsetMs();
            synchronized (valueLock) {
                Util.offsetMs = offsetMs;
                Util.initialized = true;
            }
        }
    }

    @Override
    public MediaCodecInfo getCodecInfoAt(int index) {
        return MediaCodecList.getCodecInfoAt(index);
    }

    @Override
    public ResolvedValue resolve(String name) {
        return EmptyResolvedValue.INSTANCE;
    }

    @Override
    public CueParser create(TrackFormat format) {
        throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public void cancelLoad() {}

    @Override
    public CodecAdapter createAdapter(CodecAdapterConfig config) throws IOException {
        MediaCodec codec = null;
        try {
            codec = createCodec(config);
            Trace.beginSection("configureCodec");
            codec.configure(config.mediaFormat, config.surface, config.crypto, 0);
            Trace.endSection();
            Trace.beginSection("startCodec");
            codec.start();
            Trace.endSection();
            return new SynchronousCodecAdapter(codec);
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            throw e;
        }
    }

    @Override
    public void handle(HandlerRequest request, Completion completion) {
        // Completes at once with null, without looking at the request.
        completion.complete(null);
    }

    @Override
    public SeekMapping createSeekMap() {
        // The stream is reported as unseekable; read returns -1 on every call, endTracks, seekMap
        // and startSeek ignore their input, and track hands out a discarding sink.
        return new UnseekableMapping(-9223372036854775807L);
    }

    @Override
    public long read(StreamInput input) {
        return -1L;
    }

    @Override
    public boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities capabilities) {
        return false;
    }

    @Override
    public int getCodecCount() {
        // Together with getCodecInfoAt, exposes the platform codec list by index, with valid
        // indices from 0 to getCodecCount() - 1.
        return MediaCodecList.getCodecCount();
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public long getChunkEndTimeUs() {
        throw new NoSuchElementException();
    }

    @Override
    public void onDiagnosticReceived() {
        // Logs the same fixed diagnostic message for every diagnostic unless kind is 13.
        switch (kind) {
            case 13:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public TrackSink track(int id, int type) {
        return new DiscardingTrackSink();
    }

    @Override
    public void onResultReceived(int code, Object data) {
        // Maps the installer result code to its name and logs it, or logs nothing when kind is 13.
        // Unlisted codes, such as 9, log an empty message at debug level.
        switch (kind) {
            case 13:
                break;
            default:
                String message;
                switch (code) {
                    case 1:
                        message = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        message = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        message = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        message = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        message = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        message = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        message = "";
                        break;
                }
                // Codes 6, 7 and 8 are failures and carry a Throwable.
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message);
                    break;
                }
                // For codes 6, 7 and 8, data is cast to Throwable, so it must be a Throwable or
                // null; any other type throws ClassCastException.
                Log.e("ProfileInstaller", message, (Throwable) data);
                break;
        }
    }

    @Override
    public void endTracks() {}

    @Override
    public void seekMap(SeekMapping seekMapping) {}

    @Override
    public boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
        // True only for the pair secure-playback and video/avc; any other feature or MIME type,
        // including null, gives false.
        return "secure-playback".equals(feature) && "video/avc".equals(mimeType);
    }

    @Override
    public int getCueReplacementBehavior(TrackFormat format) {
        return 1;
    }

    @Override
    public void startSeek(long position) {}

    @Override
    public boolean secureDecodersExplicit() {
        return false;
    }

    public BasicViewModel create(Class modelClass) {
        // The one-argument form always throws; only the two-argument form yields a model, ignoring
        // both arguments and returning a new BasicViewModel.
        throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
    }

    public BasicViewModel create(Class modelClass, CreationArgs extras) {
        return new BasicViewModel();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
