/*
 * Pairs a long ID with a float rating, where -1 marks a rating that the no-argument constructor
 * left unset.
 */
package sh.android.wifi.database;

public class Stars {
    long _id;
    float _rating;

    // Empty constructor
    public Stars(){
        this._rating = -1;
    }
    // constructor
    public Stars(long id, int rating){
        this._id = id;
        // The int argument widens to float, while setStarRating accepts fractional values
        // directly.
        this._rating = rating;
    }

    // getting ID
    public long getStarID(){
        return this._id;
    }

    // setting id
    public void setStarID(long id){
        this._id = id;
    }

    // getting Rating
    public float getStarRating(){
        return this._rating;
    }

    // setting rating
    public void setStarRating(float rating){
        this._rating = rating;
    }
}
