package unnamed;

/** Stand-in for Play services' call that starts the SMS retriever. */
public final class StartRetrieverCall implements Runnable {
    @Override
    public void run() {
        SmsRetrieverApiClient.listening = true;
    }
}
