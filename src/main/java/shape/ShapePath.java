package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.shadow.ShadowRenderer;

/**
 * Contains details for how a path should be drawn.
 */
public class ShapePath {
    /**
     * The x coordinate for the start of this shape.
     */
    @Deprecated public float startX;
    /**
     * The y coordinate for the start of this shape.
     */
    @Deprecated public float startY;

    /**
     * The current X coordinate for the end of this shape.
     */
    @Deprecated public float currentX;
    /**
     * The current Y coordinate for the end of this shape.
     */
    @Deprecated public float currentY;

    /**
     * The current angle of this shape.
     */
    @Deprecated public float currentAngle;
    /**
     * The end angle of this shape.
     */
    @Deprecated public float endAngle;

    /**
     * Whether this path should be considered a closed path with nothing else drawn.
     */
    public boolean closed;

    /**
     * The list of {@link PathOperation} to draw this object.
     */
    // path 附加的数据 pathOperation
    public final List<PathOperation> operations = new ArrayList<>();

    // 用于附加在 shapepath 产生阴影所用到的数据列表
    public final List<ShadowOperation> shadowOperations = new ArrayList<>();

    /**
     * Creates a new shape path that is ready to have edge operations added.
     */
    public ShapePath() {
    // 设置初始化变量 默认左上角是起点
        reset(0, 0);
    }

    /**
     * Resets this shape back to start
     *
     * @param startX The x coordinate to start from.
     * @param startY The y coordinate to start from.
     */
    public void reset(float startX, float startY) {
        // Start angle 270 with sweep 0 makes currentAngle equal endAngle, so a shape with no
        // operations gets no closing shadow arc.
        resetWithAngles(startX, startY, 270, 0);
    }

    /**
     * Resets this shape back to start
     *
     * @param startX The x coordinate to start from.
     * @param startY The y coordinate to start from.
     * @param startAngle The shadow start angle
     * @param sweepAngle The shadow sweep angle
     */
    public void resetWithAngles(
            float startX, float startY, float startAngle, float sweepAngle) {
        // 初始化起点坐标
        setStartX(startX);
        setStartY(startY);
        // 初始化 X 轴的坐标 和 Y轴的坐标
        setCurrentX(startX);
        setCurrentY(startY);
        // 设置shadow 的相关数据
        setCurrentAngle(startAngle);
        // Java's % keeps the sign, so start 270 with sweep 180 gives 90, but start 0 with sweep
        // -90 stays -90.
        setEndAngle((startAngle + sweepAngle) % 360);

        // The lists are final and reused, so a reset must empty them rather than replace them.
        operations.clear();
        shadowOperations.clear();
        closed = false;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Adds a {@link ArcOperation} for this shape and sets
     * the current x and y coordinates.
     */
    public void addArc(
            float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        ArcOperation operation = new ArcOperation(left, top, right, bottom);
        operation.setStartAngle(startAngle);
        operation.setSweepAngle(sweepAngle);
        operations.add(operation);

        ArcShadowOperation arcShadowOperation = new ArcShadowOperation(operation);
        float endAngle = startAngle + sweepAngle;
        // A negative sweep rotates both shadow angles by 180 degrees, so a start of 90 becomes
        // 270.
        boolean drawClockwise = sweepAngle < 0;
        // 这里对相关阴影数据赋值
        addShadowOperation(
                arcShadowOperation,
                drawClockwise ? (startAngle + 180) % 360 : startAngle,
                drawClockwise ? (endAngle + 180) % 360 : endAngle);

        // endAngle is not wrapped here; cos and sin accept any degree value.
        double angle = Math.toRadians(endAngle);

        // Set the current x,y to the ends of the arc.
        float cx = (left + right) * 0.5f;
        float cy = (top + bottom) * 0.5f;

        // 生成对应的 X 轴和 Y 轴的坐标
        setCurrentX(cx + (((right - left) / 2f) * (float) Math.cos(angle)));
        setCurrentY(cy + (((bottom - top) / 2f) * (float) Math.sin(angle)));
    }

    /**
     * 为阴影补上一段从当前阴影角度到 endShadowAngle 的圆弧，扫过角度超过 180 时忽略
     */
    public final void addShadowArc(float endShadowAngle) {
        // The comparison uses exact float equality, so an angle that is already reached adds
        // nothing.
        if (getCurrentAngle() == endShadowAngle) {
            return;
        }

        // This holds the gap in 0..359 when both angles are within one turn of each other, so
        // current 350 to end 10 gives 20.
        float sweep = ((endShadowAngle - getCurrentAngle()) + 360) % 360;

        // The gap is skipped and currentAngle is left unchanged, so 0 to 270, a 270 sweep, adds no
        // arc.
        if (sweep > 180) {
            return;
        }

        // Use an ArcOperation at the current position. Note that shadows sweep towards the origin,
        // so this may take a "backwards" path around.
        // 构建绘制阴影的 shape operation
        ArcOperation drawOrigin =
                new ArcOperation(
                        getCurrentX(), getCurrentY(),
                        getCurrentX(), getCurrentY());
        drawOrigin.setStartAngle(getCurrentAngle());
        drawOrigin.setSweepAngle(sweep);

        shadowOperations.add(new ArcShadowOperation(drawOrigin));
        // currentAngle changes here only when a filler arc was actually added.
        setCurrentAngle(endShadowAngle);
    }

    /**
     * The filler arc up to startShadowAngle must be queued before the operation itself, or the
     * shadow pieces end up out of order.
     */
    public final void addShadowOperation(
            ShadowOperation shadowOperation, float startShadowAngle, float endShadowAngle) {
        addShadowArc(startShadowAngle);
        // 附加形状对应的 shadow operation 列表
        shadowOperations.add(shadowOperation);
        // 这里是用于判断是否需要拼接 shapppath 生成的 shadowOperation 中的绘制角度所用
        setCurrentAngle(endShadowAngle);
    }

    /**
     * Adds a {@link LineOperation} for this shape and sets the current x and y
     * coordinates.
     *
     * @param x The x position the line is drawn to.
     * @param y The y position the line is drawn to.
     */
    public void lineTo(float x, float y) {
        // 添加直线绘制的相关数据， 数据为 X轴和Y轴的 坐标
        LineOperation operation = new LineOperation();
        operation.x = x;
        operation.y = y;
        operations.add(operation);

        // This captures the current point before it is moved below, because the shadow line starts
        // there.
        LineShadowOperation shadowOperation =
                new LineShadowOperation(operation, getCurrentX(), getCurrentY());
        // lineTo 不需要角度和扫过的角度，这里主要是用在阴影的角度修正。
        addShadowOperation(
                shadowOperation, shadowOperation.getAngle() + 270, shadowOperation.getAngle() + 270);

        setCurrentX(x);
        setCurrentY(y);
    }

    public final float getEndAngle() {
        return endAngle;
    }

    public final float getCurrentAngle() {
        return currentAngle;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    /**
     * The current x coordinate of the path as a result of the previously added path.
     */
    public float getCurrentX() {
        return currentX;
    }

    /**
     * The current y coordinate of the path as a result of the previously added path.
     */
    public float getCurrentY() {
        return currentY;
    }

    public final void setStartX(float startX) {
        this.startX = startX;
    }

    public final void setStartY(float startY) {
        this.startY = startY;
    }

    public final void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public final void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
    }

    public final void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    public final void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    /**
     * Apply the operations to the given path. This<br>
     * will mutate
     * the given path to contain all the operations {@link #addArc},
     * {@link #lineTo} in this shape.
     */
    public void applyToPath(Matrix transform, Path path) {
        // Operations are applied in the order they were added.
        int length = operations.size();
        for (int i = 0; i < length; i++) {
            operations.get(i).applyTo(transform, path);
        }
    }

    /**
     * Creates a ShadowOperation for this path and includes any padding required to account
     * for an edge that is not currently at the end position.
     */
    public ShadowOperation createShadowOperation(final Matrix transform) {
        // A shadow from the current position to the end angle must be included to account for incomplete
        // shapes.
        addShadowArc(getEndAngle());
        // The copy keeps later changes to the caller's matrix out of the returned operation.
        final Matrix mutableTransform = new Matrix(transform);
        // Use a copy of shadowOperations so that it can't be changed after this call.
        final List<ShadowOperation> operations = new ArrayList<>(shadowOperations);

        return new ShadowOperation() {
            @Override
            public void draw(
                    Matrix matrix, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
                // The matrix argument is ignored; every shadow is drawn with the transform
                // captured at creation.
                for (ShadowOperation shadowOperation : operations) {
                    shadowOperation.draw(mutableTransform, shadowRenderer, shadowElevation, canvas);
                }
            }
        };
    }

    /**
     * Straight line operation to the point x, y.
     */
    public static class LineOperation extends PathOperation {
        public float x;
        public float y;

        @Override
        public void applyTo(Matrix transform, Path path) {
            // The operation's own matrix is overwritten with the inverse on every call.
            Matrix inverse = this.matrix;
            //  新旧坐标系适配
            transform.invert(inverse);

            // The whole path is mapped back to shape space so that x and y can be appended in
            // shape coordinates, then mapped forward again.
            path.transform(inverse);
            path.lineTo(x, y);
            // 还原坐标系
            path.transform(transform);
        }
    }

    /**
     * This operation should perform a transformation of a path, such as appending an arc segment or
     * adding a line.
     *
     * <p>The matrix transform should NOT be applied to {@code path} immediately, but via
     * {@link Path#transform(Matrix)} after matrix has inverted and applied to the path.
     */
    public abstract static class PathOperation {
        public final Matrix matrix = new Matrix();

        public abstract void applyTo(Matrix transform, Path path);
    }

    /**
     * A {@link PathOperation} that adds an arc within the given bounds at the defined angles.
     */
    public static class ArcOperation extends PathOperation {
        // 共享的矩形
        public static final RectF rectF = new RectF();
        @Deprecated public float left;
        @Deprecated public float top;
        @Deprecated public float right;
        @Deprecated public float bottom;
        @Deprecated public float startAngle;
        // 绘制的扫过角度，以度为单位。
        @Deprecated public float sweepAngle;

        public ArcOperation(float left, float top, float right, float bottom) {
            setLeft(left);
            setTop(top);
            setRight(right);
            setBottom(bottom);
        }

        public final float getLeft() {
            return left;
        }

        public final void setLeft(float left) {
            this.left = left;
        }

        public final float getTop() {
            return top;
        }

        public final void setTop(float top) {
            this.top = top;
        }

        public final float getRight() {
            return right;
        }

        public final void setRight(float right) {
            this.right = right;
        }

        public final float getBottom() {
            return bottom;
        }

        public final void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public final float getStartAngle() {
            return startAngle;
        }

        public final void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        public final float getSweepAngle() {
            return sweepAngle;
        }

        public final void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        @Override
        public void applyTo(Matrix transform, Path path) {
            Matrix inverse = this.matrix;
            transform.invert(inverse);
            path.transform(inverse);
            rectF.set(getLeft(), getTop(), getRight(), getBottom());
            // With forceMoveTo false, a line joins the current point to the start of the arc.
            path.arcTo(rectF, getStartAngle(), getSweepAngle(), false);
            path.transform(transform);
        }
    }

    /**
     * Draws the shadow of an {@link ArcOperation}.
     */
    public static class ArcShadowOperation extends ShadowOperation {
        public final ArcOperation arcOperation;

        public ArcShadowOperation(ArcOperation arcOperation) {
            this.arcOperation = arcOperation;
        }

        @Override
        public void draw(Matrix matrix, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
            // These are the arc's own angles, not the flipped ones passed to addShadowOperation;
            // those only steer currentAngle.
            float startAngle = arcOperation.getStartAngle();
            float sweepAngle = arcOperation.getSweepAngle();
            shadowRenderer.drawCornerShadow(
                    canvas,
                    matrix,
                    new RectF(
                            arcOperation.getLeft(),
                            arcOperation.getTop(),
                            arcOperation.getRight(),
                            arcOperation.getBottom()),
                    shadowElevation,
                    startAngle,
                    sweepAngle);
        }
    }

    /**
     * 形状的每一条线段的阴影，
     * 可以用于计算阴影的旋转角度
     */
    public static class LineShadowOperation extends ShadowOperation {
        public final LineOperation operation;
        public final float startX;
        public final float startY;

        public LineShadowOperation(LineOperation operation, float startX, float startY) {
            this.operation = operation;
            this.startX = startX;
            this.startY = startY;
        }

        @Override
        public void draw(Matrix matrix, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
            float outX = operation.x;
            float outY = operation.y;
            float dy = outY-startY;
            float dx = outX-startX;
            // The line is laid flat along x from the origin with its length, so (0,0) to (3,4)
            // gives a width of 5.
            RectF bounds = new RectF(0, 0, (float) Math.hypot(dy, dx), 0);

            Matrix shadowMatrix = new Matrix(matrix);
            // Translate to the start of the line operation.
            shadowMatrix.preTranslate(startX, startY);
            // The pre-operations rotate the flat segment first and then move it to the start
            // point.
            shadowMatrix.preRotate(getAngle());
            shadowRenderer.drawEdgeShadow(canvas, shadowMatrix, bounds, shadowElevation);
        }

        public float getAngle() {
            // (0,0) to (3,4) gives atan(4/3), about 53.13 degrees. A dx of 0 gives plus or minus
            // 90, and 0/0 gives NaN.
            return (float) Math.toDegrees(Math.atan(
                    (operation.y - startY) / (operation.x - startX)
            ));
        }

    }

    /**
     * An operation that draws a shadow for a shape.
     */
    public abstract static class ShadowOperation {
        /**
         * This matrix is shared by all shadow operations, so it must never be modified.
         */
        public static final Matrix identityMatrix = new Matrix();

        public abstract void draw(
                Matrix transform, ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas);

        /**
         * Calls {@link #draw(Matrix, ShadowRenderer, int, Canvas)} with the identity matrix.
         */
        public final void drawWithIdentity(ShadowRenderer shadowRenderer, int shadowElevation, Canvas canvas) {
            draw(identityMatrix, shadowRenderer, shadowElevation, canvas);
        }
    }
}
