package sh.android.wifi.database;

// used for storing comments, text
public class Comments {
    /**
     * The id is a long here, unlike the int ids of most rows. The empty constructor leaves the
     * text null.
     */
    long _id;
    String _text;

    // Empty constructor
    public Comments(){

    }
    // constructor
    public Comments(long id, String text){
        this._id = id;
        this._text = text;
    }

    // getting ID
    public long getCommentID(){
        return this._id;
    }

    // setting id
    public void setCommentID(long id){
        this._id = id;
    }

    // getting text
    public String getCommentText(){
        return this._text;
    }

    // setting text
    public void setCommentText(String text){
        this._text = text;
    }
}
