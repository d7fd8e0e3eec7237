/*
 * Builds a line and an arc in ShapePath, then checks two things. The first is the geometry it
 * writes into a Path under a matrix. The second is that its shadow operations draw into a bitmap.
 */
package shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import com.google.android.material.shadow.ShadowRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapePathTest {

    @Test
    public void appliesLineAndArcToPathAndDrawsTheirShadows() {
        ShapePath shape = new ShapePath();
        shape.lineTo(10, 0);
        // The arc is inside the oval 0,0 to 20,20 and sweeps from 0 to 90 degrees, so the path
        // reaches 20 on both axes.
        shape.addArc(0, 0, 20, 20, 0, 90);
        Matrix matrix = new Matrix();
        matrix.setScale(2, 2);
        Path path = new Path();
        shape.applyToPath(matrix, path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // The matrix scales by 2, so the unscaled bounds of 0 to 20 become 0 to 40.
        assertEquals(new RectF(0, 0, 40, 40), bounds);

        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // setTranslate replaces the scale, so the shadows are drawn unscaled and moved 20 pixels
        // right and down.
        matrix.setTranslate(20, 20);
        shape.createShadowOperation(matrix).drawWithIdentity(new ShadowRenderer(), 8, new Canvas(bitmap));
        // Line, filler arc, arc, filler arc to the end angle; the line's shadow is above it.
        assertEquals(4, shape.shadowOperations.size());
        // The pixel (25, 19) is just above the translated line at y = 20, so a non-zero value
        // means the line's shadow was drawn there.
        assertNotEquals(0, bitmap.getPixel(25, 19));
    }
}
