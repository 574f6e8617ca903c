/*
 * Value holder for one store location. It keeps a database row ID apart from the store's own ID,
 * along with city, street, zip and cc strings, a name, and latitude and longitude as floats. The
 * nine-argument constructor fills every field, and the eight-argument one fills all but the row
 * ID. Each field has a getter and a setter that pass values through unchanged.
 */
package sh.android.wifi.database;

public class Stores {
    /**
     * Row ID of the record, separate from _store_id; neither is derived from the other here.
     */
    int _id;
    int _store_id;
    String _city;
    /**
     * Coordinates are single-precision floats with roughly seven significant digits, so a value
     * such as 52.520008 may read back slightly rounded.
     */
    float _lat;
    float _lng;
    String _name;
    String _street;
    String _zip;
    String _cc;

    // Empty constructor
    public Stores(){

    }
    // constructor
    public Stores(int id, int store_id, String city, float lat, float lng, String name, String street, String zip, String cc){
        this._id = id;
        this._store_id = store_id;
        this._city = city;
        this._lat = lat;
        this._lng = lng;
        this._name = name;
        this._street = street;
        this._zip = zip;
        this._cc = cc;
    }

    // constructor
    public Stores(int store_id, String city, float lat, float lng, String name, String street, String zip, String cc){
        // _id is not set here and stays 0 until setID supplies the row ID.
        this._store_id = store_id;
        this._city = city;
        this._lat = lat;
        this._lng = lng;
        this._name = name;
        this._street = street;
        this._zip = zip;
        this._cc = cc;
    }

    // getting ID (DB ID)
    public int getID(){
        return this._id;
    }

    // settting ID (DB ID)
    public void setID(int id){
        this._id = id;
    }

    // getting ID
    public int getStoreID(){
        return this._store_id;
    }

    // setting id
    public void setStoreID(int store_id){
        this._store_id = store_id;
    }

    // getting city
    public String getStoreCity(){
        return this._city;
    }

    // setting city
    public void setStoreCity(String city){
        this._city = city;
    }

    // getting lat
    public float getStoreLat(){
        return this._lat;
    }

    // setting lat
    public void setStoreLat(float lat){
        this._lat = lat;
    }

    // getting lng
    public float getStoreLng(){
        return this._lng;
    }

    // setting lng
    public void setStoreLng(float lng){
        this._lng = lng;
    }

    // getting name
    public String getStoreName(){
        return this._name;
    }

    // setting name
    public void setStoreName(String name){
        this._name = name;
    }

    // getting street
    public String getStoreStreet(){
        return this._street;
    }

    // setting street
    public void setStoreStreet(String street){
        this._street = street;
    }

    // getting zip
    public String getStoreZip(){
        return this._zip;
    }

    // setting zip
    public void setStoreZip(String zip){
        this._zip = zip;
    }

    // getting cc
    public String getStoreCC(){
        return this._cc;
    }

    // setting cc
    public void setStoreCC(String cc){
        this._cc = cc;
    }
}
