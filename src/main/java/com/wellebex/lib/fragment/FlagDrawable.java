/*
 * A BitmapDrawable that draws a badge over its top-right corner, after the bitmap, while its flag
 * is on. Constructors that take Resources load icon_head_exp as the badge. The Bitmap-only
 * constructor leaves both the badge and the stored Resources unset, so no badge is drawn.
 */
package com.wellebex.lib.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.wellebex.lib.R;

import java.io.InputStream;

public class FlagDrawable extends BitmapDrawable {

    private Drawable mFlag;
    private boolean hasFlag;
    private Resources resources;

    public FlagDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public FlagDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        init(res, R.drawable.icon_head_exp);
    }

    public FlagDrawable(Resources res, InputStream is) {
        super(res, is);
        init(res, R.drawable.icon_head_exp);
    }

    public FlagDrawable(Resources res, String filepath) {
        super(res, filepath);
        init(res, R.drawable.icon_head_exp);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mFlag != null && hasFlag) {
            // Bounds use the bitmap's intrinsic width: a 100px bitmap with a 24px badge puts the
            // badge from x 76 to 100, from the top edge down to the badge's own height.
            mFlag.setBounds(
                    getIntrinsicWidth() - mFlag.getIntrinsicWidth(), 0,
                    getIntrinsicWidth(),
                    mFlag.getIntrinsicHeight());
            mFlag.draw(canvas);
        }
    }

    public boolean hasFlag() {
        return hasFlag;
    }

    void init(Resources res, int id) {
        this.resources = res;
        mFlag = res.getDrawable(id);
    }

    public void setFlag(boolean hasFlag) {
        // XOR is true only when the value changes, so repeated calls with the same value do not
        // invalidate.
        if (this.hasFlag ^ hasFlag) {
            this.hasFlag = hasFlag;
            invalidateSelf();
        }
    }

    public void setFlag(int res) {
        // Swaps the badge using the stored Resources but does not invalidate, so the new badge
        // shows on the next redraw.
        init(resources,res);
    }
}
