/*
 * Holds one basket record as plain values: an int ID, a name and two int flags. The four-argument
 * constructor fills all of them, and the two-argument one sets the flags to 0. Paired getters and
 * setters then read and change each field.
 */
package sh.android.wifi.database;

public class Basket {

    int _id;
    String _name;
    /**
     * Stored as an int, not a boolean, and nothing here limits it to 0 or 1.
     */
    int _isdefault;
    int _isselected;

    // Empty constructor
    public Basket(){

    }
    // constructor
    public Basket(int id, String name, int isDefault, int selected){
        this._id = id;
        this._name = name;
        this._isdefault = isDefault;
        this._isselected = selected;
    }

    // constructor
    public Basket(int id, String name){
        this._id = id;
        this._name = name;
        // Both flags start at 0 when only the ID and name are given.
        this._isdefault = 0;
        this._isselected = 0;
    }

    // getting ID
    public int getBasketID(){
        return this._id;
    }

    // setting id
    public void setBasketID(int id){
        this._id = id;
    }

    // getting name
    public String getBasketName(){
        return this._name;
    }

    // setting name
    public void setBasketName(String name){
        this._name = name;
    }

    // getting default
    public int getBasketIsDefault(){
        return this._isdefault;
    }

    // setting default
    public void setBasketIsDefault(int isDefault){
        this._isdefault = isDefault;
    }

    // getting selected
    public int getBasketIsSelected(){
        return this._isselected;
    }

    // setting selected
    public void setBasketIsSelected(int selected){
        this._isselected = selected;
    }

}
