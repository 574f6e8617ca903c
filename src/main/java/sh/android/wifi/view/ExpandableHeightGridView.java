/*
 * A GridView that, when expanded, takes its height limit from the adapter's item count instead of
 * from the parent's height constraint.
 */
package sh.android.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;
    public ExpandableHeightGridView(Context context) {
        super(context);
    }
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public boolean isExpanded() {
        return expanded;
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isExpanded())
        {
            // Height hint of 200 per row, with 3 items per row.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    (int) Math.ceil((double)getAdapter().getCount()/3) * 200
                    , MeasureSpec.AT_MOST
            );
            super.onMeasure(widthMeasureSpec, expandSpec);

            // The measured height is also written into the layout params, so the parent sees a
            // fixed height rather than the one originally set.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
