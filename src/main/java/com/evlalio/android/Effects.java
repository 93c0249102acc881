/*
 * Builds mirror reflections: the result holds the original, a gap strip below it and a vertically
 * flipped copy of the image's bottom rows, faded by an alpha gradient. The resource-id overloads
 * load the bitmap through Resource.getBitmap, recycle it once the reflection is built and wrap the
 * result in a BitmapDrawable.
 */
package com.evlalio.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class Effects {
	
	public static Bitmap createReflection(Bitmap original) {
		return createReflection(original, 1f);
	}
	
	public static Bitmap createReflection(Bitmap original, float percent) {
		return createReflection(original, percent, percent, 0);
	}
	
	/**
	 * Both size and scale must lie in (0, 1]. The reflection height is the smaller of the two
	 * truncated products. For example, h 200 with size 0.5 and scale 0.3 gives sh 60, so the
	 * result is 200 + 60 + gap pixels tall.
	 */
	public static Bitmap createReflection(Bitmap original, float size, float scale, int gap) {
	    if(size <= 0 || size > 1) throw new IllegalArgumentException("size must be > 0.0 and <= 1.0.");
	    if(scale <= 0 || scale > 1) throw new IllegalArgumentException("scale must be > 0.0 and <= 1.0.");
	    
	    final int w  = original.getWidth();
	    final int h  = original.getHeight();
	    final int sh = Math.min((int) (h * size), (int) (h * scale));

	    Matrix m = new Matrix();
	    m.preScale(1, -1);
	    Bitmap reflection = Bitmap.createBitmap(original, 0, h - sh, w, sh, m, false);
	    Bitmap result = Bitmap.createBitmap(w, h + sh + gap, Bitmap.Config.ARGB_8888);
	    
	    Canvas canvas = new Canvas(result);
	    Paint paint   = new Paint();
	    canvas.drawBitmap(original, 0, 0, null);
	    // The gap strip is drawn with a fresh Paint, whose default colour is opaque black.
	    canvas.drawRect(0, h, w, h + gap, paint);
	    canvas.drawBitmap(reflection, 0, h + gap, null);
	    // DST_IN keeps the pixels already drawn and scales their alpha by the gradient, which runs
	    // from 0x70 at the original's bottom edge to 0 at a point past the result's bottom.
	    paint.setShader(new LinearGradient(0, original.getHeight(), 0, 
	            result.getHeight() + gap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    canvas.drawRect(0, h, w, result.getHeight() + gap, paint);
	    
	    // The flipped intermediate bitmap is no longer needed once drawn onto the result.
	    reflection.recycle();
	    
	    return result;
	}

	public static Drawable createReflection(int resId) {
        return createReflection(resId, 1f);
    }
	
    public static Drawable createReflection(int resId, float percent) {
    	return createReflection(resId, percent, percent, 0);
    }
    
    public static Drawable createReflection(int resId, float size, float scale, int gap) {
    	Bitmap bmp = Resource.getBitmap(resId);
    	Bitmap reflect = createReflection(bmp, size, scale, gap);
    	Drawable drawable = new BitmapDrawable(reflect);
    	// The source bitmap is recycled; the drawable holds only the newly created reflection
    	// bitmap.
    	bmp.recycle();
    	return drawable;
    }
    
}
