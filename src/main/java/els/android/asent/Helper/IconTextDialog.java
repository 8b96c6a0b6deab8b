/*
 * Pairs a text with a drawable for a list entry. The constructor stores the same text as both name
 * and value, and only the image can be replaced afterwards.
 */
package els.android.asent.Helper;

import android.graphics.drawable.Drawable;

public class IconTextDialog {
    public String getName() {
        return _name;
    }

    public void setImg(Drawable img) {
        this._img = img;
    }

    public Drawable getImg() {
        return _img;
    }

    public String getVal() {
        return _val;
    }

    private String _name;
    private String _val;
    private Drawable _img;
    public IconTextDialog(String text, Drawable img) {
        _name = text;
        _img = img;
        _val = text;
    }
}
