package sh.android.wifi.image_access_helper.iah;

/**
 * Holds the thumbnail version for local storage. The value is 1.
 */
public interface IAHIConstants {
	/** サムネイルのバージョン *****************************************************/

	/** LocalStorage Version */
	int LOCAL_STORAGE_THUMBNAIL_COUNT = 1;

	/** END Thumbnail Version ******************************************************/
}
