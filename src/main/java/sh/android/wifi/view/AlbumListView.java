/*
 * Builds one album row from its layout and places it in the activity's scrolling draw area,
 * keeping references to a thumbnail and three labels found inside it. The constructor looks up
 * those child views once, and the setters work only through the references gathered then. A
 * missing child, or a child of the wrong class, leaves its reference null, and the matching setter
 * then does nothing.
 */
package sh.android.wifi.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sh.android.wifi.R;
import sh.android.wifi.activity.SelectImageListActivity;

public class AlbumListView
{
    private final LinearLayout baseLayout;
    private final LinearLayout subLayout;
    private ThumbnailImageView thumnailView;
    private TextView dirTextView;
    private TextView imageCountTextView;
    private TextView pathTextView;

    public AlbumListView(final SelectImageListActivity activity)
    {
        baseLayout = (LinearLayout) activity.findViewById(R.id.scroll_drawarea);
        subLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.albumlistview,null);

        // The thumbnail and labels are looked for only inside the first RelativeLayout direct
        // child; any later RelativeLayout is ignored.
        RelativeLayout subS= null;
        for(int j= 0; j< subLayout.getChildCount(); j++) {
            View v= subLayout.getChildAt(j);
            if (v instanceof RelativeLayout) {
                subS= (RelativeLayout)v;
                break;
            }
        }
        thumnailView= null;
        dirTextView= null;
        imageCountTextView= null;
        pathTextView= null;
        // Each child is matched by id and then type-checked, so a view with the right id but the
        // wrong class is skipped rather than cast.
        if (subS != null) {
            for(int j= 0; j< subS.getChildCount(); j++) {
                View v= subS.getChildAt(j);
                if (v.getId() == R.id.image_album_thumbnail) {
                    if (v instanceof ThumbnailImageView) {
                        thumnailView = (ThumbnailImageView) v;
                    }
                } else if (v.getId() == R.id.label_album_dir) {
                    if (v instanceof TextView) {
                        dirTextView = (TextView) v;
                    }
                } else if (v.getId() == R.id.label_album_imagecount) {
                    if (v instanceof TextView) {
                        imageCountTextView = (TextView) v;
                    }
                } else if (v.getId() == R.id.label_album_path) {
                    if (v instanceof TextView) {
                        pathTextView = (TextView) v;
                    }
                }
            }
        }
    }

    /**
     * Appends this row at the end of the scroll area; adding it a second time without remove
     * throws, because the row already has a parent.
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
     * thumnailViewのgetter
     *
     * @return thumnailView
     */
    public ThumbnailImageView getImageView() {
        return this.thumnailView;
    }

    /**
     * Each label setter does nothing when its label was not found at construction, so callers need
     * no null checks of their own.
     */
    public void setDirLabelText(String text) {
        if (dirTextView != null) {
            dirTextView.setText(text);
        }
    }

    public void setImageCountLabelText(String val) {
        if (imageCountTextView != null) {
            imageCountTextView.setText(val);
        }
    }

    public void setPathLabelText(String val) {
        if (pathTextView != null) {
            pathTextView.setText(val);
        }
    }



}
