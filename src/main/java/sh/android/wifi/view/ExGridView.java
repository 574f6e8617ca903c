/*
 * A GridView that keeps its own list of Photo items beside its adapter, readable back through
 * getItemList.
 */
package sh.android.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import sh.android.wifi.image_access_helper.storage_access.item.Photo;

public class ExGridView extends GridView
{
    public ExGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores a copy, so later edits to the caller's list do not show here; passing null throws.
     */
    public void setItemList(List<Photo> items)
    {
        itemList= new ArrayList<Photo>(items);
    }

    /**
     * Returns null until setItemList has been called.
     */
    public ArrayList<Photo> getItemList()
    {
        return itemList;
    }

    private ArrayList<Photo> itemList;
}
