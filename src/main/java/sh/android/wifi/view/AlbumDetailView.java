/*
 * Inflates the album detail layout once and attaches it to, or detaches it from, the activity's
 * non-scrolling draw area, giving callers the grid inside it.
 */
package sh.android.wifi.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import sh.android.wifi.R;
import sh.android.wifi.activity.SelectImageListActivity;

public class AlbumDetailView
{
    private final FrameLayout baseLayout;
    private final LinearLayout subLayout;

    public AlbumDetailView(final SelectImageListActivity activity)
    {
        baseLayout = (FrameLayout) activity.findViewById(R.id.nonscroll_drawarea);
        subLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.albumdetailview,null);
    }

    /**
     * Call only while the layout is detached, because adding a view that already has a parent
     * throws.
     */
    public void add()
    {
        baseLayout.addView(subLayout);
    }

    public void remove()
    {
        baseLayout.removeView(subLayout);
    }

    /**
     * Returns the first ExGridView among the direct children, or null if there is none; nested
     * grids are not searched.
     */
    public ExGridView getGridView()
    {
        for(int j= 0; j< subLayout.getChildCount(); j++) {
            View v= subLayout.getChildAt(j);
            if (v instanceof ExGridView) {
                return (ExGridView)v;
            }
        }
        return null;
    }
}
