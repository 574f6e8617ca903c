package sh.android.wifi.database;

/**
 * One text row. lng, name and text are all Strings, so the constructor argument order must be
 * kept.
 */
public class Texts {
    int _id;
    String _lng;
    String _name;
    String _text;

    // Empty constructor
    public Texts(){

    }
    // constructor
    public Texts(int id, String lng, String name, String text){
        this._id = id;
        this._lng = lng;
        this._name = name;
        this._text = text;
    }
    // constructor
    public Texts(String lng, String name, String text){
        // This constructor leaves the id at 0 until setID is called.
        this._lng = lng;
        this._name = name;
        this._text = text;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting lng (String)
    public String getLng(){
        return this._lng;
    }

    // setting lng (String)
    public void setLng(String lng){
        this._lng = lng;
    }

    // getting name (String)
    public String getName(){
        return this._name;
    }

    // setting name (String)
    public void setName(String name){
        this._name = name;
    }

    // getting text (String)
    public String getText(){
        return this._text;
    }

    // setting text (String)
    public void setText(String text){
        this._text = text;
    }
}
