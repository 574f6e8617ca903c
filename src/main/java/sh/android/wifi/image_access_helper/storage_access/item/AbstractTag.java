/*
 * Base for tag objects carrying a type string, which the no-argument constructor sets empty rather
 * than null.
 */
package sh.android.wifi.image_access_helper.storage_access.item;

public abstract class AbstractTag {
    protected String type;

    public AbstractTag() {
        type = "";
    }

    public AbstractTag(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AbstractTag [type=" + type + "]";
    }

}
