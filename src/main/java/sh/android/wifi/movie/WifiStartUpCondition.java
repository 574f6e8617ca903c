package sh.android.wifi.movie;

/**
 * Held by AppBase (getwCondition/setwCondition); nothing reads or writes any of its state.
 */
public class WifiStartUpCondition {
}
