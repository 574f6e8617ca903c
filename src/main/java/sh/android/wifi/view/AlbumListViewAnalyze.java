/*
 * Holds the data for one album entry: its name, image strings, image count, path, a representative
 * photo and its list of photos. It also holds a progress bar, a processing state and a progress
 * value. The constructor seeds the progress value from the rating count and leaves no bar
 * attached, with the state at NOT_STARTED, so callers attach a bar and advance the state later
 * through the setters. The progress-related fields are volatile, so one thread's write is visible
 * to other threads, but read-then-write sequences through the setters are not atomic.
 */
package sh.android.wifi.view;

import android.widget.ProgressBar;

import java.util.ArrayList;

import sh.android.wifi.image_access_helper.storage_access.item.Photo;

public class AlbumListViewAnalyze {

    private String albumName;
    private String albumImageURL;
    private String albumImages;
    private int albumCntImages;
    private String albumPath;

    private Photo albumPhoto;
    private ArrayList<Photo> albumPhotoList;

    private int albumRatingCntImages;

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumImageURL(String albumImageURL) {
        this.albumImageURL = albumImageURL;
    }

    public void setAlbumImages(String albumImages) {
        this.albumImages = albumImages;
    }

    public void setAlbumCntImages(int albumCntImages) {
        this.albumCntImages = albumCntImages;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public void setAlbumPhoto(Photo albumPhoto) {
        this.albumPhoto = albumPhoto;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through getAlbumPhotoList.
     */
    public void setAlbumPhotoList(ArrayList<Photo> albumPhotoList) {
        this.albumPhotoList = albumPhotoList;
    }

    public void setAlbumRatingCntImages(int albumRatingCntImages) {
        this.albumRatingCntImages = albumRatingCntImages;
    }


    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumImageURL() {
        return albumImageURL;
    }

    public String getAlbumImages() {
        return albumImages;
    }

    public int getAlbumCntImages() {
        return albumCntImages;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public Photo getAlbumPhoto() {
        return albumPhoto;
    }

    public ArrayList<Photo> getAlbumPhotoList() {
        return albumPhotoList;
    }

    public int getAlbumRatingCntImages() {
        return albumRatingCntImages;
    }

    /**
     * コンストラクタ
     *
     * @param albumName アルバム名
     */
    public AlbumListViewAnalyze(String albumName, String albumImages, String albumImageURL, int albumCntImages
            , String albumPath, Photo albumPhoto, ArrayList<Photo> albumPhotoList, int cntRating) {
        this.albumName = albumName;
        this.albumImageURL = albumImageURL;
        this.albumImages = albumImages;
        this.albumCntImages = albumCntImages;
        this.albumPath = albumPath;
        this.albumPhoto = albumPhoto;
        this.albumPhotoList= albumPhotoList;
        // Progress starts equal to the rating count, the same value stored in
        // albumRatingCntImages; after that, the two fields change independently through their own
        // setters.
        mProgress= cntRating;
        // No bar is attached at construction, so getProgressBar returns null until setProgressBar
        // is called.
        mProgressBar= null;
        this.albumRatingCntImages = cntRating;
    }

    //=====================================================================

    private static final String TAG = "AlbumListViewAnalyze";

    /*
   * プログレスバーとそれを制御するTaskクラスのメンバ変数
   */
    private volatile ProgressBar mProgressBar;
    /**
     * Because it is initialized at its declaration, every new instance starts NOT_STARTED whatever
     * the constructor arguments are.
     */
    private volatile DownloadState mDownloadState = DownloadState.NOT_STARTED;
    private volatile Integer mProgress;

    /**
     * This class only stores the state; nothing here enforces the order in which an entry moves
     * between these values.
     */
    public enum DownloadState {
        NOT_STARTED,    //処理開始前
        QUEUED,     //処理キューイング完了
        DOWNLOADING,    //処理実行中
        COMPLETE    //処理完了
    }

    /**
     * 進捗バーを取得
     *
     * @return
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * 実行状態を取得
     *
     * @return
     */
    public DownloadState getDownloadState() {
        return mDownloadState;
    }

    /**
     * 進捗状態を取得
     *
     * @return
     */
    public Integer getProgress() {
        return mProgress;
    }

    /**
     * 進捗バーの設定
     *
     * @param progressBar
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    /**
     * 実行状態の設定
     *
     * @param downloadState
     */
    public void setDownloadState(DownloadState downloadState) {
        this.mDownloadState = downloadState;
    }

    /**
     * 進捗状態の設定
     *
     * @param progress
     */
    public void setProgress(Integer progress) {
        this.mProgress = progress;
    }


}
