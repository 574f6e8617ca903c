package sh.android.wifi.image_access_helper.storage_access.exif;

/**
 * Description: Exif IFD0 information (the main image's directory). No tag of it is read yet.
 */
public class IFD0 {

    public IFD0() {
    }

    @Override
    public String toString() {
        return "IFD0 []";
    }
}
