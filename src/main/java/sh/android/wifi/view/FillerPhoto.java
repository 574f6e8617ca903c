/*
 * A placeholder Photo that carries a date string and a height in dip. It is given one empty
 * PhotoData thumbnail, so code that reads its thumbnails finds an entry.
 */
package sh.android.wifi.view;

import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.storage_access.item.PhotoData;

public class FillerPhoto extends Photo {
    public FillerPhoto(String dateStr, float hightDip) {
        super();
        this.dateStr= dateStr;
        this.hightDip= hightDip;
        PhotoData[] thumbnails= new PhotoData[1];
        thumbnails[0]= new PhotoData();
        setThumbnails(thumbnails);
    }

    public String getDateStr() {
        return dateStr;
    }
    public float getHightDip() {
        return hightDip;
    }

    private final String dateStr;
    private final float hightDip;
}
