// Stand-in for jp.wasabeef.glide.transformations.CropCircleTransformation (glide-transformations, for Glide 3):
// crops the picture to the circle inside its centred square; the rest is transparent. The result bitmap comes
// from Glide's BitmapPool when it has one of the size.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = pool.get(side, side, Bitmap.Config.ARGB_8888);
        if (circle == null) {
            circle = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // move the source so its centred square lies on the result
        Matrix shift = new Matrix();
        shift.setTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
        shader.setLocalMatrix(shift);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        float radius = side / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        return circle;
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
