/*
 * Value holder pairing a lng string and a cc string with an int version under an int ID; values go
 * in through a constructor or setters and come back unchanged through getters.
 */
package sh.android.wifi.database;

public class CountryLng {

    int _id;
    String _cc;
    String _lng;
    int _version;

    // Empty constructor
    public CountryLng(){

    }
    // constructor
    public CountryLng(int id, String lng, String cc, int version){
        // Arguments arrive as id, lng, cc, version, so the second argument lands in _lng and the
        // third in _cc, whatever the order of the assignments here.
        this._id = id;
        this._cc = cc;
        this._lng = lng;
        this._version = version;
    }
    // constructor
    public CountryLng(String lng, String cc, int version){
        // This constructor leaves _id at 0 until setID is called.
        this._lng = lng;
        this._cc = cc;
        this._version = version;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting cc
    public String getCC(){
        return this._cc;
    }

    // setting cc
    public void setCC(String cc){
        this._cc = cc;
    }

    // getting lng
    public String getLng(){
        return this._lng;
    }

    // setting lng
    public void setLng(String lng){
        this._lng = lng;
    }

    // getting version
    public int getVersion(){
        return this._version;
    }

    // setting version
    public void setVersion(int version){
        this._version = version;
    }
}
