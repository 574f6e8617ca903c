/*
 * Pairs the IFD0 and Exif IFD value holders of one image; both start as empty objects, so the
 * getters return null only after a setter stores null.
 */
package sh.android.wifi.image_access_helper.storage_access.exif;

/**
 * Description: Exif information record
 */
public class ExifTags {
    private IFD0 ifd0 = new IFD0();
    private ExifIFD exifIfd = new ExifIFD();

    public IFD0 getIfd0() {
        return ifd0;
    }

    public void setIfd0(IFD0 ifd0) {
        this.ifd0 = ifd0;
    }

    public ExifIFD getExifIfd() {
        return exifIfd;
    }

    public void setExifIfd(ExifIFD exifIfd) {
        this.exifIfd = exifIfd;
    }

    @Override
    public String toString() {
        return "ExifTags [ifd0=" + ifd0 + ", exifIfd=" + exifIfd + "]";
    }
}
