/*
 * Inflates a date section holding a heading and an expandable grid, and appends it to the
 * activity's scrolling draw area. Because that area is a LinearLayout, several instances appear in
 * the order they are added. The child views are searched again on each call.
 */
package sh.android.wifi.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sh.android.wifi.R;
import sh.android.wifi.activity.SelectImageListActivity;

public class DateImageListView
{
    private final LinearLayout baseLayout;
    private final LinearLayout subLayout;

    public DateImageListView(final SelectImageListActivity activity)
    {
        baseLayout = (LinearLayout) activity.findViewById(R.id.scroll_drawarea);
        subLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dateimagelistview,null);
    }

    public void add()
    {
        baseLayout.addView(subLayout);
    }

    public void remove()
    {
        baseLayout.removeView(subLayout);
    }

    /**
     * Writes to the first TextView direct child only and then stops; without such a child, nothing
     * changes.
     */
    public void setDateText(String text)
    {
        for(int j= 0; j< subLayout.getChildCount(); j++) {
            View v= subLayout.getChildAt(j);
            if (v instanceof TextView) {
                TextView sv= (TextView)v;
                sv.setText(text);
                break;
            }
        }
    }

    /**
     * Looks for an ExpandableHeightGridView rather than an ExGridView, and returns null if none is
     * a direct child.
     */
    public ExpandableHeightGridView getGridView()
    {
        for(int j= 0; j< subLayout.getChildCount(); j++) {
            View v= subLayout.getChildAt(j);
            if (v instanceof ExpandableHeightGridView) {
                return (ExpandableHeightGridView)v;
            }
        }
        return null;
    }

}
