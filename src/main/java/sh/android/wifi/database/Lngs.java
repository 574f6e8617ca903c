/*
 * Value holder for a language record: an int ID plus lng, lng CC and version strings, set through
 * a constructor or setters and returned as stored by the getters.
 */
package sh.android.wifi.database;

public class Lngs {

    int _id;
    String _lng;
    String _lng_CC;
    /**
     * Kept as a String, unlike the int version held by CountryLng.
     */
    String _version;

    // Empty constructor
    public Lngs(){

    }
    // constructor
    public Lngs(int id, String lng, String lngCC, String version){
        this._id = id;
        this._lng = lng;
        this._lng_CC = lngCC;
        this._version = version;
    }
    // constructor
    public Lngs(String lng, String lngCC, String version){
        // With no id argument, _id keeps Java's default of 0 until setID is called.
        this._lng = lng;
        this._lng_CC = lngCC;
        this._version = version;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting ID
    public void setID(int id){
        this._id = id;
    }

    // getting lng
    public String getLng(){
        return this._lng;
    }

    // setting lng
    public void setLng(String lng){
        this._lng = lng;
    }

    // getting lng CC
    public String getLngCC(){
        return this._lng_CC;
    }

    // setting lng CC
    public void setLngCC(String lngCC){
        this._lng_CC = lngCC;
    }

    // getting version
    public String getVersion(){
        return this._version;
    }

    // setting version
    public void setVersion(String version){
        this._version = version;
    }
}
