/*
 * Inflates the calendar list layout and attaches it to, or detaches it from, the activity's
 * non-scrolling draw area, letting callers set its date label and reach its grid. The child views
 * are searched again on each call rather than cached.
 */
package sh.android.wifi.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import sh.android.wifi.R;
import sh.android.wifi.activity.SelectImageListActivity;

public class CalendarListView
{
    private final FrameLayout baseLayout;
    private final LinearLayout subLayout;

    public CalendarListView(final SelectImageListActivity activity)
    {
        baseLayout = (FrameLayout) activity.findViewById(R.id.nonscroll_drawarea);
        subLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.calendarlistview,null);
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
     * Sets only the first TextView direct child; if there is none, the text is dropped without
     * error.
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
     * Returns null when no direct child is an ExGridView.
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
