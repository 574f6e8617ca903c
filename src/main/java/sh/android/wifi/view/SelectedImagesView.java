/*
 * Inflates the same album detail layout that AlbumDetailView uses, this time for the
 * selected-images activity, and attaches it to or detaches it from that activity's non-scrolling
 * draw area.
 */
package sh.android.wifi.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import sh.android.wifi.R;
import sh.android.wifi.activity.SelectedImagesListActivity;

public class SelectedImagesView
{
    private final FrameLayout baseLayout;
    private final LinearLayout subLayout;

    public SelectedImagesView(final SelectedImagesListActivity activity)
    {
        baseLayout = (FrameLayout) activity.findViewById(R.id.nonscroll_drawarea);
        subLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.albumdetailview,null);
    }

    /**
     * Throws if called again before remove, because the layout would already have a parent.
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
     * Returns the first ExGridView direct child, or null if the layout has none.
     */
    public ExGridView getGridView()
    {
        for(int j= 0; j< subLayout.getChildCount(); j++) {
            View v = subLayout.getChildAt(j);
            if (v instanceof ExGridView) {
                return (ExGridView)v;
            }
        }
        return null;
    }

}
