package unnamed;

/** Stand-in for Play services' SMS API features. */
public final class SmsFeatures {
    public static final ApiFeature SMS_RETRIEVER = new ApiFeature("sms_retrieve", 1L);

    private SmsFeatures() {}
}
