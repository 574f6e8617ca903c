package sh.android.wifi.image_access_helper.storage_access.item;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;

import sh.android.wifi.image_access_helper.storage_access.exif.ExifTags;

/**
 * A media entry built from MediaStore rows or other sources. Most fields are optional and stay
 * null or 0 until set.
 */
public class Photo {

    /**
     * Filled from the MediaStore _ID column and used as the thumbnail lookup key.
     */
    private long id;				//id
    private String albumId;			//albumId
    private String title;			//title
    private String fileName;		//fileName
    private String mimeType;		//mimeType
    private String description;		//description
    private Date updateDate;		//updateDate
    private Date pubDate;			//pubDate
    private Long commentCount;	//commentCount
    private Long likeCount;		//likeCount
    private String userID;			//userID
    private String editLink;		//editLink

    /**
     * StorageAccess stores a one-element array whose url holds the file path. The array is kept by
     * reference, not copied.
     */
    private PhotoData[] thumbnails;		//thumbnail images
    private PhotoData original;			//original image
    /**
     * Boxed, so it stays null until set, which is different from a rotation of 0.
     */
    private Integer rotation;
    /**
     * Length in milliseconds for video rows. It stays 0 for images and when the length is unknown.
     */
    private int duration;
    private ExifTags exiftags;
    private AbstractTag[] tags;

    /**
     * A weak reference lets the GC reclaim the bitmap under memory pressure, so a cached image can
     * disappear at any time.
     */
    private WeakReference<Bitmap> imageCache;

    private long lastModified;
    /**
     * StorageAccess fills this with the file's modification time, and it is the sort key of
     * LibraryImageComparator. A missing file gives 0.
     */
    private long fileDate;
    private boolean checkFlg;
    /**
     * Set from the file suffix check against mime_array, not from the MIME type column.
     */
    private boolean enabled;	//file enabled

    private int sortIndex;
    /**
     * All rating values start at 0 and nothing here checks their range.
     */
    private int ratingValue = 0;
    private int ratingStar = 0;
    private int ratingGroup = 0;
    private int ratingOrder = 0;
    private boolean previewed = false;

    @Override
    public String toString() {
        return "Image" +
                " [id=" + id +
                ", albumID=" + albumId +
                ", title=" + title +
                ", fileName=" + fileName +
                ", description=" + description +
                ", editLink=" + editLink +
                ", thumbnails=" + Arrays.toString(thumbnails) +
                ", pubDate=" + pubDate +
                ", original=" + original +
                ", rotation=" + rotation +
                ", duration=" + duration +
                ", exiftags=" + exiftags +
                ", tags=" + Arrays.toString(tags) +
                ", updateDate=" + updateDate +
                ", userID=" + userID +
                ", sortIndex=" + sortIndex +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", lastModified= " + lastModified +
                ", fileDate=" + fileDate +
                ", checkFlg=" + checkFlg +
                ", enabled=" + enabled +
                ", fileName=" + fileName +
                ", mimeType= "+mimeType+"]";
    }

    public void setPreviewed(boolean previewed) {
        this.previewed = previewed;
    }
    public boolean getPreviewed() {
        return previewed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean getEnabled() {
        return enabled;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getSortIndex() {
        return sortIndex;
    }
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
    /**
     * This sets the flag to the given value; it does not toggle it.
     */
    public void switchCheckFlg(boolean checked) {
        checkFlg = checked;
    }
    public boolean getCheckFlg() {
        return checkFlg;
    }

    /**
     * Returns null when no bitmap was cached, when null was cached, or after the GC cleared it.
     * Callers must be ready to reload.
     */
    public Bitmap getImageCache() {
        Bitmap bmp = null;

        if (imageCache != null) {
            bmp = imageCache.get(); // 弱参照上のBitmapオブジェクトを取得し、GCでクリアされていないかチェック
        }

        return bmp;
    }

    /**
     * A new reference replaces the old one on every call, and passing null clears the cache.
     */
    public void setImageCache(Bitmap bmp) {
        imageCache = new WeakReference<Bitmap>(bmp); // WeakReferenceインスタンスを生成
    }

    public long getLastModified() {
        return lastModified;
    }
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
    public long getFileDate() {
        return fileDate;
    }
    public void setFileDate(long fileDate) {
        this.fileDate = fileDate;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * StorageAccess passes this value to isVideoMIMEType, so it decides between video and image
     * thumbnail lookup.
     */
    public String getMIMEType() {
        return mimeType;
    }
    public void setMIMEType(String mimeType) {
        this.mimeType = mimeType;
    }
    //=====================================================================================
    /**
     * Gets the album ID.
     * @return the album ID.
     */
    public String getAlbumId() {
        return albumId;
    }
    /**
     * Sets the album ID.
     * @param albumId album ID.
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
    /**
     * Gets the Tag array.
     * @return The Tag array.
     */
    public AbstractTag[] getTags() {
        return tags;
    }
    /**
     * Sets the Tag array.
     * @param tags Tag array.
     */
    public void setTags(AbstractTag[] tags) {
        this.tags = tags;
    }
    /**
     * Gets the editing URL.
     * @return the editing URL.
     */
    public String getEditLink() {
        return editLink;
    }
    /**
     * Sets the editing URL.
     * @param editLink editing URL.
     */
    public void setEditLink(String editLink) {
        this.editLink = editLink;
    }
    /**
     * This method obtains image title.
     * @return the image title.
     */
    public String getTitle() {
        return title;
    }
    /**
     * Set the image title.
     * @param title the image title.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Gets the description of the image.
     * @return the description of the image.
     */
    public String getDescription() {
        return description;
    }
    /**
     * Sets the description of the image.
     * @param description description of the image.
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Gets the publishing date.
     * @return the publishing date.
     */
    public Date getPubDate() {
        return pubDate;
    }
    /**
     * Sets the publishing date.
     * @param pubDate Publication Date.
     */
    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }
    /**
     * Gets the date of updating the image.
     * @return the date of updating the image.
     */
    public Date getUpdateDate() {
        return updateDate;
    }
    /**
     * Set the date of updating the image.
     * @param updateDate the date of updating the image.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
    /**
     * EXIF tags of the image.
     * @return EXIF tag.
     */
    public ExifTags getExifTags() {
        return exiftags;
    }
    /**
     * EXIF tag of the image.
     * @param exiftags EXIF tag.
     */
    public void setExifTags(ExifTags exiftags) {
        this.exiftags = exiftags;
    }

    /**
     * Rotation of the image.
     * @return Image rotation.
     */
    public Integer getRotation() {
        return rotation;
    }
    /**
     * Sets the rotation of the image.
     * @param rotation Image rotation.
     */
    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }
    /**
     * Gets the thumbnail images.
     * @return the thumbnail images.
     */
    public PhotoData[] getThumbnails() {
        // Returns the stored array itself, so changes to its elements are visible through this
        // Photo.
        return thumbnails;
    }
    /**
     * Sets the thumbnail images.
     * @param thumbnails thumbnail images
     */
    public void setThumbnails(PhotoData[] thumbnails) {
        this.thumbnails = thumbnails;
    }
    public PhotoData getOriginal(){
        return original;
    }
    /**
     * Sets the original image
     * @param original the original image
     */
    public void setOriginal(PhotoData original) {
        this.original = original;
    }
    /**
     * Gets the comment count
     * @return the comment count.
     */
    public Long getCommentCount() {
        return commentCount;
    }
    /**
     * Sets the comment count
     */
    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }
    /**
     * Gets the like count
     * @return the like count.
     */
    public Long getLikeCount() {
        return likeCount;
    }
    /**
     * Sets the like count
     */
    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }
    /**
     * Gets the user ID
     * @return the user ID.
     */
    public String getUserID() {
        return userID;
    }
    /**
     * Sets the user ID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }
    /**
     * Milliseconds, or 0 when no duration is known.
     */
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRatingValue() {
        return ratingValue;
    }
    public void setRatingValue(int Rating) {
        this.ratingValue = Rating;
    }
    public int getRatingStar() {
        return ratingStar;
    }

    public void setRatingStar(int ratingStar) {
        this.ratingStar = ratingStar;
    }

    public int getRatingGroup() {
        return ratingGroup;
    }
    public void setRatingGroup(int ratingGroup) {
        this.ratingGroup = ratingGroup;
    }

    public int getRatingOrder() {
        return ratingOrder;
    }
    public void setRatingOrder(int ratingOrder) {
        this.ratingOrder = ratingOrder;
    }
}
