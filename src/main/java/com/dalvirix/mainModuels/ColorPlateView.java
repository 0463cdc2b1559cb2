/*
 * Draws a circular colour plate and lets the user pick from it by touch, either with one selector
 * that follows the finger or with five numbered points that are dragged and joined into a closed
 * polygon. Each touch is clamped to the plate's inscribed circle by calculatePointerPosition. It
 * is then turned into an RGB sample from a bitmap copy of the plate, or into a 0–255 value from
 * its vertical position, and reported through ColorPlateViewCallback. The type field picks the
 * path; in five-point mode SpiderWebPoint children are built from the points list and moved as
 * they are dragged. A Handler hides the single selector two seconds after the finger lifts.
 */
package com.dalvirix.mainModuels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ColorPlateView extends ViewGroup {
    /**
     * TYPE_ONE and TYPE_FIVE are the values of type; DATA_RGB and DATA_255 are the values of
     * dataType.
     */
    public static final int TYPE_ONE = 0;
    public static final int TYPE_FIVE = 1;
    public static final int DATA_RGB = 0;
    public static final int DATA_255 = 1;
    /**
     * Message code for the auto-hide message; each ACTION_DOWN in single mode removes it, so a
     * pending hide is cancelled while the user touches again.
     */
    private static final int autoHideMsgKey = 1;
    private int type = TYPE_ONE;
    private int dataType = DATA_RGB;// ---------------设置颜色数据自动转化类型
    private int mR, mG, mB; // ----------------------RGB记录数据
    private int valueOf255;// ----------------------255计数数据
    /**
     * Set by getSelectedSpiderWebPoint to the list index of the point hit on ACTION_DOWN; a miss
     * leaves the old value, and in single mode it keeps its last value (0 at first).
     */
    private int indexOfSelectedPoint;// ------------选中的第几个点
    private Bitmap mSelectorBitmap;
    // ----------------------------外部接口------------------------------------------
    private ColorPlateViewCallback callback;
    private Paint spiderWebPaint = null;
    /**
     * Centre of the single selector in plate pixel coordinates; it starts at the plate centre and
     * is replaced by the clamped touch position on each touch event.
     */
    private float[] mSelectorPosition;
    private Drawable mColorPlateDrawable; // --------背景圆
    private Drawable mSelectorDrawable; // ----------选中器
    /**
     * Starts true, so no selector is drawn until the first ACTION_DOWN sets it false.
     */
    private boolean selectorHidden = true; // -------判断是否隐藏selector
    private List<Point> points; // ------------------指示器的位置
    private List<SpiderWebPoint> spiderWebPoints; // 指示器视图
    /**
     * Non-null only from an ACTION_DOWN that hit a point until ACTION_UP or ACTION_CANCEL; only
     * then does a drag move a point.
     */
    private SpiderWebPoint selSpiderWebPoint; // ----当点击某个指示器点时
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the hide
     * runs on that thread and can call invalidate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case autoHideMsgKey:
                    selectorHidden = true;
                    ColorPlateView.this.invalidate();
                    break;
            }
        }
    }; // -------------------自动隐藏选中器的handler
    /**
     * Built lazily by calculateRGBAtPosition and set back to null by setColorPlateDrawable.
     */
    private Bitmap mColorPlateBitmap;
    Paint mSelectorPaint = new Paint();
    /**
     * Side length in pixels of each SpiderWebPoint square, for example 20dp at density 2.0 gives
     * 40 px.
     */
    private int pointSize = calculateDpToPx(20);

    public ColorPlateView(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorPlateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Rounds to the nearest pixel: 15dp at density 1.5 is 22.5 + 0.5, truncated to 23.
     */
    private int calculateDpToPx(int padding_in_dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (padding_in_dp * scale + 0.5f);
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * 设置五个点
     */
    public void setPoints(List<Point> points) {
        // Only stores the list. setType reads its first five entries when it builds the points the
        // first time; to rebuild existing points, use resetSpiderPoints.
        this.points = points;
    }

    public int getType() {
        return type;
    }

    /**
     * Leaving TYPE_FIVE sets the points to GONE but keeps them. Entering TYPE_FIVE builds five
     * children once from points, which then needs at least five entries; later switches reuse
     * them. Entering TYPE_ONE hides the selector until the next touch.
     */
    public void setType(int type) {
        if (this.type == TYPE_FIVE && this.type != type) {
            setSpiderViewHidden(true);
        }
        this.type = type;
        if (this.type == TYPE_FIVE) {
            if (spiderWebPoints == null) {// 填充spiderpoint
                spiderWebPoints = new ArrayList<SpiderWebPoint>();
                for (int i = 0; i < 5; i++) {
                    Point point = points.get(i);
                    SpiderWebPoint spiderWebPoint = new SpiderWebPoint(
                            getContext(), i + 1, point.positionX, point.positionY);
                    addView(spiderWebPoint);
                    spiderWebPoints.add(spiderWebPoint);
                }
            }
            setSpiderViewHidden(false);
        } else if (this.type == TYPE_ONE) {
            selectorHidden = true;
        }
        invalidate();
    }

    /**
     * Removes every existing point child and builds five new ones from the first five entries of
     * the list. It needs spiderWebPoints to be built already by setType(TYPE_FIVE). The new views
     * are visible whatever the current type.
     */
    public void resetSpiderPoints(List<Point> points) {
        this.points = points;
        for (int i = 0; i < spiderWebPoints.size(); i++) {
            SpiderWebPoint spiderWebPoint = spiderWebPoints.get(i);
            removeView(spiderWebPoint);
        }
        spiderWebPoints.clear();
        for (int i = 0; i < 5; i++) {
            Point point = points.get(i);
            SpiderWebPoint spiderWebPoint = new SpiderWebPoint(getContext(), i + 1, point.positionX, point.positionY);
            addView(spiderWebPoint);
            spiderWebPoints.add(spiderWebPoint);
        }
        invalidate();
    }

    private void setSpiderViewHidden(final boolean hidden) {
        for (int i = 0; i < spiderWebPoints.size(); i++) {
            SpiderWebPoint spiderWebPoint = spiderWebPoints.get(i);
            if (hidden) {
                spiderWebPoint.setVisibility(View.GONE);
            } else {
                spiderWebPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    // -------------------外部接口

    public ColorPlateViewCallback getCallback() {
        return callback;
    }

    public void setCallback(final ColorPlateViewCallback callback) {
        this.callback = callback;
    }

    /**
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default. The selector is
     * rendered to a bitmap once here. The start position reads the plate's intrinsic size, so the
     * plate drawable attribute has to be present.
     */
    private void init(final AttributeSet attrs,
                      final int defStyle) {
        setWillNotDraw(false);
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ColorPlateView, defStyle, 0);
        if (a.hasValue(R.styleable.ColorPlateView_colorPlateDrawable)) {
            mColorPlateDrawable = a
                    .getDrawable(R.styleable.ColorPlateView_colorPlateDrawable);
            mColorPlateDrawable.setCallback(this);
        }
        if (a.hasValue(R.styleable.ColorPlateView_selectorDrawable)) {
            mSelectorDrawable = a.getDrawable(R.styleable.ColorPlateView_selectorDrawable);
            mSelectorDrawable.setCallback(this);
            mSelectorBitmap = drawableToBitmap(mSelectorDrawable);
        }
        // Integer halves of the intrinsic size: a 301×300 plate starts the selector at (150,150).
        mSelectorPosition = new float[]{
                mColorPlateDrawable.getIntrinsicWidth() / 2,
                mColorPlateDrawable.getIntrinsicHeight() / 2};
        spiderWebPaint = new Paint();
        spiderWebPaint.setStrokeWidth(calculateDpToPx(1));
        spiderWebPaint.setColor(Color.BLACK);
        spiderWebPaint.setAntiAlias(true);
        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();
        invalidate();
    }

    /**
     * Called from onDraw in single mode; the selector draws nothing while hidden.
     */
    private void updateOneType(final Canvas canvas) {
        if (!selectorHidden) {
            // The selector bitmap is drawn centred on mSelectorPosition. Drawing it needs a
            // selector drawable, from the attribute or setSelectorDrawable.
            canvas.drawBitmap(mSelectorBitmap, mSelectorPosition[0]
                    - mSelectorDrawable.getIntrinsicWidth() / 2,
                    mSelectorPosition[1] - mSelectorDrawable.getIntrinsicHeight()
                            / 2, mSelectorPaint);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        if (mColorPlateDrawable != null) {
            // The plate is drawn at its intrinsic size, offset by padding, not scaled to the view;
            // bounds are set again each frame because drawableToBitmap also sets them.
            mColorPlateDrawable.setBounds(paddingLeft, paddingTop,
                    paddingLeft + mColorPlateDrawable.getIntrinsicWidth(),
                    paddingTop + mColorPlateDrawable.getIntrinsicHeight());
            mColorPlateDrawable.draw(canvas);
        }
        if (type == TYPE_ONE) {// 单个视图
            updateOneType(canvas);
        } else if (type == TYPE_FIVE) {// 五个点
            // Lines need at least two points. Each point joins the next and the last wraps to the
            // first, so five points give five segments, 1-2 through 5-1.
            if (spiderWebPoints != null && spiderWebPoints.size() > 1) {// 当点大于1个点以上时进行绘制
                for (int i = 0; i < spiderWebPoints.size(); i++) {
                    SpiderWebPoint startSpiderWebPoint = spiderWebPoints.get(i);
                    SpiderWebPoint stopSpiderWebPoint;
                    if (i == spiderWebPoints.size() - 1) { // 最后一个点连回第一个点
                        stopSpiderWebPoint = spiderWebPoints.get(0);
                    } else {
                        stopSpiderWebPoint = spiderWebPoints.get(i + 1);
                    }
                    // Centres come from the children's current layout bounds, so the lines follow
                    // a point as soon as a drag calls layout on it.
                    float startX = startSpiderWebPoint.getLeft()
                            + startSpiderWebPoint.getWidth() / 2;
                    float startY = startSpiderWebPoint.getTop()
                            + startSpiderWebPoint.getHeight() / 2;
                    float stopX = stopSpiderWebPoint.getLeft()
                            + stopSpiderWebPoint.getWidth() / 2;
                    float stopY = stopSpiderWebPoint.getTop()
                            + stopSpiderWebPoint.getHeight() / 2;
                    canvas.drawLine(startX, startY, stopX, stopY, spiderWebPaint);
                }
            }
        }
    }

    // -----------------------------重要的点击事件
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Stops a scrolling parent from taking over the gesture while the user drags on the plate.
        getParent().requestDisallowInterceptTouchEvent(true);
        final float x = event.getX();
        final float y = event.getY();
        // The radius is half the plate's intrinsic width, so the clamp circle is inscribed in the
        // plate image.
        float[] position = calculatePointerPosition(x, y,
                mColorPlateDrawable.getIntrinsicWidth() / 2);
        // In single mode the callback fires on every touch event, including moves. In five-point
        // mode it fires only on lifting a dragged point. A callback must be set before the first
        // touch.
        if (this.type == TYPE_ONE) {// -----------------------当没点指示器点时
            if (this.dataType == DATA_RGB) {
                calculateRGBAtPosition((int) position[0], (int) position[1]);// 颜色数据更新
                callback.colorPlateViewUpdateRGB(mR, mG, mB);
            } else if (this.dataType == DATA_255) {
                calculate255AtPosition((int) position[0], (int) position[1]);
                callback.colorPlateViewUpdate255(indexOfSelectedPoint,
                        valueOf255);
            }
        } else {// -------------------------------------------当点指示器点时
            // The switch below clears selSpiderWebPoint only after this block runs. At ACTION_UP
            // it therefore still holds the dragged point, and the colour is sampled where the
            // point was released.
            if (event.getAction() == MotionEvent.ACTION_UP && selSpiderWebPoint != null) {// --判断抬起时更新色盘
                if (this.dataType == DATA_RGB) {
                    calculateRGBAtPosition((int) position[0], (int) position[1]);// 颜色数据更新
                    callback.colorPlateViewUpdateRGB(mR, mG, mB,
                            indexOfSelectedPoint);
                } else if (this.dataType == DATA_255) {
                    calculate255AtPosition((int) position[0], (int) position[1]);
                    callback.colorPlateViewUpdate255(indexOfSelectedPoint,
                            valueOf255);
                }
            }
        }
        if (type == TYPE_ONE) {
            mSelectorPosition = position;
            invalidate();
        } else if (type == TYPE_FIVE) {// 五个点
            if (selSpiderWebPoint != null) {// 拖动当前的点
                position = calculatePointerPosition(x, y,
                        mColorPlateDrawable.getIntrinsicWidth() / 2);
                // Stores the top-left so that onLayout puts the point back in the same place,
                // while layout moves it at once. For a finger at x 100 and a 40 px point, left
                // becomes 80.
                selSpiderWebPoint.point
                        .setPositionX((int) position[0] - selSpiderWebPoint.getWidth() / 2);
                selSpiderWebPoint.point
                        .setPositionY((int) position[1] - selSpiderWebPoint.getWidth() / 2);
                selSpiderWebPoint.layout(
                        (int) position[0] - selSpiderWebPoint.getWidth() / 2,
                        (int) position[1] - selSpiderWebPoint.getHeight() / 2,
                        (int) position[0] + selSpiderWebPoint.getWidth() / 2,
                        (int) position[1] + selSpiderWebPoint.getHeight() / 2);
                invalidate();
            }
        }
        // The hit test on ACTION_DOWN runs after the drag block, so the down event itself never
        // moves a point; dragging starts with the first ACTION_MOVE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectorHidden = false;
                if (this.type == TYPE_ONE) {
                    // Removes any pending hide so the selector stays visible while touched.
                    handler.removeMessages(autoHideMsgKey);
                } else if (this.type == TYPE_FIVE) {
                    selSpiderWebPoint = getSelectedSpiderWebPoint(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.type == TYPE_ONE) {// ------------when one point is selected,
                    // hide it 2s later
                    handler.removeMessages(autoHideMsgKey);
                    // After 2000 ms the handler sets selectorHidden and redraws.
                    handler.sendEmptyMessageDelayed(autoHideMsgKey, 2000);
                } else if (this.type == TYPE_FIVE) {
                    selSpiderWebPoint = null;
                }
                break;
            // A cancelled gesture is treated like a lift: the hide is scheduled or the dragged
            // point is released.
            case MotionEvent.ACTION_CANCEL:
                if (this.type == TYPE_ONE) {// ------------when one point is selected,
                    // hide it 2s later
                    handler.removeMessages(autoHideMsgKey);
                    handler.sendEmptyMessageDelayed(autoHideMsgKey, 2000);
                } else if (this.type == TYPE_FIVE) {
                    selSpiderWebPoint = null;
                }
                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 获取选中的spiderWeb's Point
     */
    private SpiderWebPoint getSelectedSpiderWebPoint(final MotionEvent event) {
        // The first point in list order whose enlarged bounds contain the touch is chosen and its
        // index saved; with no hit, or before points exist, it returns null.
        if (spiderWebPoints != null) {
            SpiderWebPoint selSpiderWebPoint = null;
            for (int i = 0; i < spiderWebPoints.size(); i++) {
                SpiderWebPoint spiderWebPoint = spiderWebPoints.get(i);
                if (inRangeOfView(spiderWebPoint, event)) {
                    selSpiderWebPoint = spiderWebPoint;
                    this.indexOfSelectedPoint = i;
                    break;
                }
            }
            return selSpiderWebPoint;
        } else {
            return null;
        }
    }

    /**
     * Clamps (x,y) to the circle of radius r centred at (r,r). With r 150 and a touch at
     * (450,150), distance 300 > 150 and direction (1,0), so the result is (300,150). Points on or
     * inside the circle are returned as they are. This includes the centre, so the zero vector is
     * never normalized.
     */
    private float[] calculatePointerPosition(final float x, final float y,
                                             final float r) {
        float[] resultPosition = new float[]{x, y};
        float colorWheelRadius = r;
        float[] center = new float[]{r, r};
        double distance = Math.sqrt(Math.pow(x - center[0], 2)
                + Math.pow(y - center[1], 2));
        if (distance > colorWheelRadius) {
            resultPosition = ccpAdd(
                    center,
                    ccpMult(ccpNormalize(ccpSub(resultPosition, center)),
                            colorWheelRadius));
        }
        return resultPosition;
    }

    /**
     * Adds two (x,y) vectors into a new array.
     */
    private float[] ccpAdd(final float[] p1, final float[] p2) {
        return new float[]{p1[0] + p2[0], p1[1] + p2[1]};
    }

    /**
     * 颜色数据计算 ，相当重要
     */
    public void calculate255AtPosition(final int x, final int y) {
        // Splits the view height into 256 bands and returns the band index of y: height 512 gives
        // a band of 2, so y 100 gives 50. The x argument is not used.
        final float average = (float) getHeight() / 256;
        this.valueOf255 = (int) (y / average);
        Log.i("当前255位置", Integer.toString(this.valueOf255));
    }

    /**
     * 颜色数据计算 ，相当重要
     */
    public void calculateRGBAtPosition(final int x, final int y) {
        // The plate is rendered once on the first RGB sample and reused until the plate changes.
        if (mColorPlateBitmap == null) {
            mColorPlateBitmap = drawableToBitmap(mColorPlateDrawable);
        }
        // x and y are in the plate's intrinsic pixel space, the same space
        // calculatePointerPosition clamps to. Its clamp can reach 2r, one past the last pixel,
        // so a touch on the right or bottom edge samples the last column or row. The bitmap is
        // built again after setColorPlateDrawable sets a new plate.
        final int rgbPixel = mColorPlateBitmap.getPixel(Math.min(x, mColorPlateBitmap.getWidth() - 1),
                Math.min(y, mColorPlateBitmap.getHeight() - 1));
        // Alpha is dropped; only the three colour channels are kept.
        mR = Color.red(rgbPixel);
        mG = Color.green(rgbPixel);
        mB = Color.blue(rgbPixel);
        // ---------------------对上边两个点的误差粗处理
        if (mR >= 253 && mG <= 20 && mB <= 20) {
            mR = 255;
            mG = 0;
            mB = 0;
        } else if (mG >= 253 && mR <= 20 && mB <= 20) {
            mG = 255;
            mR = 0;
            mB = 0;
        } else if (mB >= 253 && mG <= 20 && mR <= 20) {
            mB = 255;
            mG = 0;
            mR = 0;
        }
        Log.i("Value", "rgb: r---" + mR + "  g-- " + mG + " b--" + mB);
    }

    /**
     * ccpSub, ccpNormalize除以长度等
     */
    public float[] ccpSub(final float[] p1, final float[] p2) {
        // The vector helpers treat a float[2] as (x,y), and each returns a new array.
        return new float[]{p1[0] - p2[0], p1[1] - p2[1]};
    }

    public float[] ccpNormalize(final float[] p) {
        // Divides by the length; a zero-length vector would give NaN components, since 0 times
        // infinity is NaN in float arithmetic.
        return ccpMult(p, 1.0f / ccpLength(p));
    }

    public float[] ccpMult(final float[] p, final float s) {
        return new float[]{p[0] * s, p[1] * s};
    }

    public float ccpLength(final float[] p) {
        return (float) Math.sqrt(ccpLengthSQ(p));
    }

    public float ccpLengthSQ(final float[] p) {
        // The dot product of a vector with itself is its squared length: (3,4) gives 25, so
        // ccpLength gives 5.
        return ccpDot(p, p);
    }

    public float ccpDot(final float[] p1, final float[] p2) {
        return p1[0] * p2[0] + p1[1] * p2[1];
    }

    /**
     * Renders the drawable at its intrinsic size, as ARGB_8888 unless it reports itself opaque,
     * then RGB_565. The intrinsic width and height must be positive for Bitmap.createBitmap, and
     * drawing leaves the drawable's bounds at (0,0,w,h).
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        final int w = drawable.getIntrinsicWidth();
        final int h = drawable.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public Drawable getColorPlateDrawable() {
        return this.mColorPlateDrawable;
    }

    public void setColorPlateDrawable(final Drawable drawable) {
        // Clearing the cached bitmap makes the next RGB sample render the new plate.
        this.mColorPlateDrawable = drawable;
        this.mColorPlateBitmap = null;
        this.invalidate();
    }

    public Drawable getSelectorDrawable() {
        return this.mSelectorDrawable;
    }

    public void setSelectorDrawable(final Drawable drawable) {
        // The selector bitmap is rendered at once, but nothing is invalidated, so the change shows
        // on the next redraw.
        this.mSelectorDrawable = drawable;
        this.mSelectorBitmap = drawableToBitmap(drawable);
    }

    public int getR() {
        return this.mR;
    }

    /**
     * These setters only overwrite the stored channel; the next RGB sample replaces it, and
     * nothing is redrawn.
     */
    public void setR(final int r) {
        this.mR = r;
    }

    public int getG() {
        return this.mG;
    }

    public void setG(final int g) {
        this.mG = g;
    }

    public int getB() {
        return this.mB;
    }

    public void setB(final int b) {
        this.mB = b;
    }

    // ----------------------------------------------控件逻辑方法
    private boolean inRangeOfView(final View view, final MotionEvent ev) {
        // The hit area grows by 10dp on every side: a 40 px point at density 2.0 is hit anywhere
        // within an 80 px square.
        int x = view.getLeft() - calculateDpToPx(10);
        int y = view.getTop() - calculateDpToPx(10);
        if (ev.getX() < x || ev.getX() > x + view.getWidth() + calculateDpToPx(10)
                * 2 || ev.getY() < y
                || ev.getY() > y + view.getHeight() + calculateDpToPx(10) * 2) {
            return false;
        }
        return true;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
                            final int b) {
        // Each point is laid out at its stored top-left as a pointSize square; the parent bounds
        // l, t, r and b are not used.
        if (spiderWebPoints != null) {
            for (int i = 0; i < spiderWebPoints.size(); i++) {
                final SpiderWebPoint spiderWebPoint = spiderWebPoints.get(i);
                spiderWebPoint.layout(spiderWebPoint.point.getPositionX(), spiderWebPoint.point.getPositionY(), spiderWebPoint.point.getPositionX()
                        + pointSize, spiderWebPoint.point.getPositionY() + pointSize);
            }
        } else {
            return;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The points are laid out here as well, so they have bounds even before the next layout
        // pass.
        if (spiderWebPoints != null) {
            for (int i = 0; i < spiderWebPoints.size(); i++) {
                final SpiderWebPoint spiderWebPoint = spiderWebPoints.get(i);
                spiderWebPoint.layout(spiderWebPoint.point.getPositionX(), spiderWebPoint.point.getPositionY(), spiderWebPoint.point.getPositionX()
                        + pointSize, spiderWebPoint.point.getPositionY() + pointSize);
            }
        } else {
            return;
        }
    }

    /**
     * In five-point mode the four-argument RGB form passes the dragged point's index; the
     * three-argument form is used in single mode; the 255 form is used in both modes.
     */
    public interface ColorPlateViewCallback {
        void colorPlateViewUpdateRGB(int r, int g, int b, int index);

        void colorPlateViewUpdateRGB(int r, int g, int b);

        void colorPlateViewUpdate255(int pointIndex, int value);
    }

    /**
     * Holds the top-left of a point in plate pixels; the constructor rounds with Math.round, so
     * 12.5 becomes 13 and -12.5 becomes -12.
     */
    public class Point {
        private int positionX;

        private int positionY;

        public Point(double x, double y) {
            positionX = (int) Math.round(x);
            positionY = (int) Math.round(y);
        }

        public int getPositionX() {
            return positionX;
        }

        public void setPositionX(int positionX) {
            this.positionX = positionX;
        }

        public int getPositionY() {
            return positionY;
        }

        public void setPositionY(int positionY) {
            this.positionY = positionY;
        }
    }

    /**
     * 像蜘蛛网一样的 点
     *
     */
    private class SpiderWebPoint extends View {
        private int identity;
        private Point point;
        private Paint circlePaint;

        public SpiderWebPoint(final Context context, final int id, final int x, final int y) {
            super(context);
            this.identity = id;
            point = new Point(x, y);
            circlePaint = new Paint();
            circlePaint.setColor(Color.BLACK);
            invalidate();
        }

        public int getIdentity() {
            return this.identity;
        }

        public void setIdentity(final int identity) {
            this.identity = identity;
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            circlePaint.setStrokeWidth(calculateDpToPx(2));
            circlePaint.setStyle(Paint.Style.STROKE);
            // The ring is centred at half the width on both axes with radius width/2.4; a 40 px
            // point gives about 16.7 px.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2,
                    (float) (getWidth() / 2.4), circlePaint);
            circlePaint.setStyle(Paint.Style.FILL);
            // 设置字体为粗体
            Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            circlePaint.setTypeface(font);
            circlePaint.setTextSize(calculateDpToPx(15));
            circlePaint.setStrokeWidth(calculateDpToPx(1));
            Rect targetRect = new Rect(0, 0, getWidth(), getWidth());
            Paint.FontMetricsInt fontMetrics = circlePaint.getFontMetricsInt();
            // Centres the text vertically in the square. With a box of 40, top -15 and bottom 4,
            // (40 - 4 - 15) / 2 = 10, and 10 + 15 gives a baseline of 25.
            int baseline = targetRect.top
                    + (targetRect.bottom - targetRect.top
                    - fontMetrics.bottom + fontMetrics.top) / 2
                    - fontMetrics.top;
            circlePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(identity), targetRect.centerX(),
                    baseline, circlePaint);
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r,
                                final int b) {
            int width = getWidth();
            int height = getHeight();

            // Lays the view out again at its stored position with its current size, which keeps it
            // pinned to its Point.
            layout(point.getPositionX(), point.getPositionY(), point.getPositionX()
                    + width, point.getPositionY() + height);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // During measurement the view takes its stored position as a pointSize square.
            layout(point.getPositionX(), point.getPositionY(), point.getPositionX()
                    + pointSize, point.getPositionY() + pointSize);
        }

    }

}
