package sh.android.wifi.database;

public class Smilies {
    /**
     * Only an id is stored. The empty constructor leaves it at 0.
     */
    long _id;

    // Empty constructor
    public Smilies(){

    }
    // constructor
    public Smilies(long id){
        this._id = id;
    }

    // getting ID
    public long getSmilieID(){
        return this._id;
    }

    // setting id
    public void setSmilieID(long id){
        this._id = id;
    }
}
