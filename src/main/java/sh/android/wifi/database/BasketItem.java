package sh.android.wifi.database;

/**
 * One image in a basket. The empty constructor leaves the id and image id at 0 and both strings
 * null.
 */
public class BasketItem {

    int _id;
    long _image_id;
    String _image_url;
    String _image_thumb;

    // Empty constructor
    public BasketItem(){

    }
    // constructor
    public BasketItem(int id, long image_id, String image_url, String image_thumb){
        this._id = id;
        this._image_id = image_id;
        this._image_url = image_url;
        this._image_thumb = image_thumb;
    }

    // getting ID
    public long getBasketItemID(){
        // The int id is widened to long here, but the setter takes an int, so values stay in int
        // range.
        return this._id;
    }

    // setting id
    public void setBasketItemID(int id){
        this._id = id;
    }

    // getting image id
    public long getBasketItemImageID(){
        return this._image_id;
    }

    // setting image id
    public void setBasketItemImageID(long image_id){
        this._image_id = image_id;
    }

    // getting image url
    public String getBasketItemURL(){
        return this._image_url;
    }

    // setting image url
    public void setBasketItemURL(String image_url){
        this._image_url = image_url;
    }

    // getting image thumb
    public String getBasketItemThumb(){
        return this._image_thumb;
    }

    // setting image thumb
    public void setBasketItemThumb(String image_thumb){
        this._image_thumb = image_thumb;
    }
}
