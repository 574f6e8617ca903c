package sh.android.wifi.image_access_helper.storage_access.item;

/**
 * One image file of a Photo (a thumbnail or the original). Its url is the file path: StorageAccess
 * stores the media store's DATA column there, and the pickers use it as the photo's key.
 */
public class PhotoData {

    private String url;

    public PhotoData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PhotoData [url=" + url + "]";
    }
}
