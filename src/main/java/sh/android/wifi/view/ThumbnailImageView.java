/*
 * An ImageView that also holds a URL and a name string, and that always measures as a square whose
 * side is its measured width.
 */
package sh.android.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThumbnailImageView extends ImageView {

    /**
     * Both strings are only stored and returned here; nothing in this class loads the image from
     * the URL.
     */
    private String url;     //画像URL
    private String name;    //名称

    /**
     * コンストラクタ
     *
     * @param context
     */
    public ThumbnailImageView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     */
    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context
     */
    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * urlのsetter
     *
     * @param url 画像URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * urlのgetter
     *
     * @return Url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * nameのsetter
     *
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * nameのgetter
     * @return Name
     */
    public String getName() {
        return this.name;
    }

    /**
     * サムネイル画像の表示サイズを正方形で表示する
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec as well means the parent's height constraint
        // is ignored, and the result is then forced square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        //横幅を基準に画像の幅と高さを設定
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // For example, a measured 120x90 is reset to 120x120, while a 120x120 result is left as it
        // is.
        if (width != height) {
            setMeasuredDimension(width, width);
        }
    }
}
