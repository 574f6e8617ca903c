package sh.android.wifi.movie;

/**
 * The kiosk's video option: whether it takes videos and their longest playback time.
 */
public class ActionSettingsBean {
    private final String loadableMovieFlag;
    private final int moviePlaybackTime;

    /**
     * @param loadableMovieFlag "1" when the kiosk takes videos, "0" otherwise
     * @param moviePlaybackTime longest video playback time in minutes
     */
    public ActionSettingsBean(String loadableMovieFlag, int moviePlaybackTime) {
        this.loadableMovieFlag = loadableMovieFlag;
        this.moviePlaybackTime = moviePlaybackTime;
    }

    public String getLoadableMovieFlag() {
        return loadableMovieFlag;
    }

    public int getMoviePlaybackTime() {
        return moviePlaybackTime;
    }
}
