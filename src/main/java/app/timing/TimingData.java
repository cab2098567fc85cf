package app.timing;

/**
 * The signed-in user of a session, as the session hands it out.
 */
public class TimingData {
}
