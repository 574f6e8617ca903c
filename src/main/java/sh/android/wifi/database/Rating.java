package sh.android.wifi.database;

/**
 * Rating for one image. The image id is a long, but the image order fields below are ints.
 */
public class Rating {
    long _image_id;
    String _image_url;
    int _value;
    int _art;

    // image order support
    /**
     * No constructor sets the image order image id. Only setRatingIOImageID does, so otherwise it
     * stays 0.
     */
    int _io_image_id;
    int _io_group_id;
    int _io_order;

    // Empty constructor
    public Rating(){

    }
    // constructor
    public Rating(long image_id, String image_url, int value, int io_group_id, int io_order, int art){
        // This constructor sets the group and order but not the image order image id.
        this._image_id = image_id;
        this._image_url = image_url;
        this._value = value;
        this._io_group_id = io_group_id;
        this._io_order = io_order;
        this._art = art;
    }
    // constructor
    public Rating(long image_id, String image_url, int value, int art){
        // This constructor leaves the image order group id and order at 0.
        this._image_id = image_id;
        this._image_url = image_url;
        this._value = value;
        this._art = art;
    }

    // constructor
    public Rating(long image_id, String image_url, int value){
        this._image_id = image_id;
        this._image_url = image_url;
        this._value = value;
        // Setting art to 0 matches the Java default, so all three short constructors leave art at
        // 0 unless it is passed in.
        this._art = 0;
    }

    // getting ID (long)
    public long getRatingImageID(){
        return this._image_id;
    }

    // setting id (long)
    public void setRatingImageID(long image_id){
        this._image_id = image_id;
    }

    // getting image_url (String)
    public String getRatingImageURL(){
        return this._image_url;
    }

    // setting image_url (String)
    public void setRatingImageURL(String image_url){
        this._image_url = image_url;
    }

    // getting Value (int)
    public int getRatingValue(){
        return this._value;
    }

    // setting value (int)
    public void setRatingValue(int value){
        this._value = value;
    }

    // getting art (int)
    public int getRatingArt(){
        return this._art;
    }

    // setting art (int)
    public void setRatingArt(int art){
        this._art = art;
    }

    // image order
    // getting image id (int)
    public int getRatingIOImageID(){
        return this._io_image_id;
    }

    // setting id (int)
    public void setRatingIOImageID(int io_image_id){
        this._io_image_id = io_image_id;
    }

    // getting group id (int)
    public int getRatingIOGroupID(){
        return this._io_group_id;
    }

    // setting group id (int)
    public void setRatingIOGroupID(int io_group_id){
        this._io_group_id = io_group_id;
    }

    // getting order (int)
    public int getRatingIOOrder(){
        return this._io_order;
    }

    // setting order (int)
    public void setRatingIOOrder(int io_order){
        this._io_order = io_order;
    }
}
