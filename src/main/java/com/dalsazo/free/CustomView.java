/*
 * Draws a face photo scaled and centred on a landmark of the first detected face, then paints
 * translucent lips, eyelash bitmaps and blush bitmaps over it at control points built from that
 * face's landmarks. setContent stores the inputs and computes the transform. Each onDraw
 * recomputes the scale and translation, builds the 21 view-space control points once per view
 * size, draws the photo under the scale and then draws the overlays in view coordinates. In
 * adjustment mode a touch drags the nearest point of the selected feature in place. getBitmap maps
 * the points back into photo coordinates and renders the overlays onto a full-size copy.
 */
package com.dalsazo.free;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.List;

/**
 * View which displays a bitmap containing a face along with makeup overlays (lips, eye lashes and
 * blush) placed at the detected facial landmarks. In adjustment mode the control points can be
 * dragged by touch.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomView extends View {
    /**
     * Starts true. The selected feature's point circles are drawn, and touches move points, only
     * while this is true.
     */
    private boolean isAdjustmentMode = true;
    /**
     * View width divided by the doubled landmark-triangle width. Every onDraw recomputes it, so a
     * value given to the setter lasts only until the next draw.
     */
    private float mAdjustmentScaleFactor;
    /**
     * Selects the slice of control points that getNearestPoint and drawPoints use: 0-3, 4-7 or
     * 8-17. Any other value covers the whole list.
     */
    public static final int LEFT_EYE = 1;
    public static final int RIGHT_EYE = 2;
    public static final int LIPS = 3;
    /**
     * Eye box size as a fraction of the distance between the eye landmarks. A distance of 200
     * gives a box 64 wide and 48 tall.
     */
    private static final float HEIGHT_RATIO = 0.24f;
    private static final float WIDTH_RATIO = 0.32f;
    /**
     * Lip shadow in view pixels. getBitmap divides these by the scale so the shadow stays the same
     * size relative to the face in the saved image.
     */
    private static final float SHADOW_RADIUS = 6;
    private static final float SHADOW_DX = 2;
    private static final float SHADOW_DY = 2;

    private int mCurrentSelection=LIPS;

    /**
     * Set to drawable resources on every setContent and replaced by setLeftAndRightBlush.
     */
    private Bitmap mBitmapRightBlush;
    private Bitmap mBitmapLeftBlush;

    //==============================================================================================
    // Member variables
    //==============================================================================================
    private Face mFace;
    private Context mContext;
    /**
     * Only the entry at index 0 is read.
     */
    private SparseArray<Face> mFaces;
    private Bitmap mBitmap;
    private Bitmap mLeftEyeLashes;
    private Bitmap mRightEyeLashes;
    /**
     * Parsed with Color.parseColor on every lip draw, so a string it cannot parse throws during
     * drawing.
     */
    private String mColor;
    private int tx, ty;
    private double eyeLashScaleFactor;
    private NoFaceDetectedListener mNoFaceDetectedListener;
    /**
     * The 21 control points in view coordinates, laid out as described on calculateControlPoints.
     * It is null until built. setContent and onSizeChanged reset it to null, and touch drags edit
     * its PointF objects directly.
     */
    private List<PointF> mListControlPoints;
    /**
     * Shadow colour for the lip fill; setShaderColor replaces it.
     */
    private int shadeColor = Color.parseColor("#a60a02");
    /**
     * Offset that moves landmark 2 to the view centre before the scale is applied.
     */
    private float mAdjustmentTx;
    private float mAdjustmentTy;

    //==============================================================================================
    // Constructor
    //==============================================================================================

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    //==============================================================================================
    // Public
    //==============================================================================================

    public float getmAdjustmentScaleFactor() {
        return mAdjustmentScaleFactor;
    }

    public void setmAdjustmentScaleFactor(float mAdjustmentScaleFactor) {
        this.mAdjustmentScaleFactor = mAdjustmentScaleFactor;
    }

    public int getmCurrentSelection() {
        return mCurrentSelection;
    }

    /**
     * Redraws because the selection decides which point circles are shown.
     */
    public void setmCurrentSelection(int mCurrentSelection) {
        this.mCurrentSelection = mCurrentSelection;
        invalidate();
    }

    public boolean isAdjustmentMode() {
        return isAdjustmentMode;
    }

    /**
     * Redraws because the circles appear only in adjustment mode.
     */
    public void setAdjustmentMode(boolean adjustmentMode) {
        isAdjustmentMode = adjustmentMode;
        invalidate();
    }

    /**
     * Sets the bitmap background and the associated face detections.
     */
    void setContent(final Bitmap bitmap, SparseArray<Face> faces, final Bitmap mLeftEyeLashes, Bitmap mRightEyeLashes,
                    String color, NoFaceDetectedListener noFaceDetectedListener) {
        // The lip fill uses Paint.setShadowLayer on a path, which hardware-accelerated canvases
        // ignore on older platform versions, so this view renders in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mNoFaceDetectedListener = noFaceDetectedListener;
        // The default blush bitmaps are decoded again on each call, replacing any set through
        // setLeftAndRightBlush.
        mBitmapLeftBlush = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_sample_blush_left);
        mBitmapRightBlush = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_sample_blush_right);
        mBitmap = bitmap;
        this.mLeftEyeLashes = mLeftEyeLashes;
        this.mRightEyeLashes = mRightEyeLashes;
        this.mColor = color;
        mFaces = faces;
        // Only the first face is used. Clearing the points makes the new face's landmarks rebuild
        // them instead of keeping the previous face's drag positions.
        if (mFaces != null && mFaces.size() > 0) {
            mFace = mFaces.valueAt(0);
            mListControlPoints = null;
            // Before layout getWidth() is 0, so no points are built here; onDraw repeats the
            // calculation once the view has a size.
            calculateTranslationAndScaleFactorForFace(mFace);
            invalidate();
        } else {
            noFaceDetectedListener.onNoFaceDetected();
        }
    }

    /**
     * Reads landmarks by index (0, 1, 2 and 7), so the face needs at least eight landmarks. Fewer
     * makes landmarks.get(7) or calculateControlPoints throw.
     */
    private void calculateTranslationAndScaleFactorForFace(Face face) {
        List<Landmark> landmarks = face.getLandmarks();

        Path convexHull = new Path();
        convexHull.moveTo(landmarks.get(0).getPosition().x, landmarks.get(0).getPosition().y);
        convexHull.lineTo(landmarks.get(1).getPosition().x, landmarks.get(1).getPosition().y);
        convexHull.lineTo(landmarks.get(7).getPosition().x, landmarks.get(7).getPosition().y);
        convexHull.lineTo(landmarks.get(0).getPosition().x, landmarks.get(0).getPosition().y);
        RectF convexBounds = new RectF();
        convexHull.computeBounds(convexBounds, true);
        // The triangle through landmarks 0, 1 and 7 is bounded and doubled: a 150-pixel-wide bound
        // gives faceWidth 300, and on a 1080-wide view a scale of 3.6.
        float faceWidth = convexBounds.width() * 2;

        mAdjustmentScaleFactor = getWidth() / faceWidth;
        // Landmark 2 is moved to the view centre. getWidth()/2 is integer division, so a width of
        // 1080 and a landmark x of 300 give a translation of 240.
        mAdjustmentTx = getWidth() / 2 - landmarks.get(2).getPosition().x;
        mAdjustmentTy = getHeight() / 2 - landmarks.get(2).getPosition().y;

        Log.e("size", mAdjustmentTx + " " + getWidth() + " " + getHeight());

        // Built only once per view size and face; later calls keep the existing list, so dragged
        // positions survive redraws. Before layout the width is 0, nothing is built, and the next
        // onDraw tries again.
        if (mListControlPoints == null && getWidth() > 0) {
            List<PointF> mPointAdjustment = new ArrayList<>();
            // At most eight landmarks are mapped, and calculateControlPoints reads indexes 0 to 7
            // of them.
            for (int i = 0; i < landmarks.size() && i < 8; i++) {
                float pointX = landmarks.get(i).getPosition().x + mAdjustmentTx;
                float pointY = landmarks.get(i).getPosition().y + mAdjustmentTy;
                PointF ptF = new PointF(pointX, pointY);
                Matrix matrix = new Matrix();
                // Scaling about the view center after translating matches canvas.scale plus
                // drawBitmap at (mAdjustmentTx, mAdjustmentTy) in onDraw, so the points land on the
                // drawn face. Example: scale 2, center (540, 960), translation (440, 760):
                // landmark (150, 200) becomes (590, 960), then (640, 960).
                matrix.postScale(mAdjustmentScaleFactor,mAdjustmentScaleFactor,getWidth()/2,getHeight()/2);
                float[] points = {ptF.x, ptF.y};
                matrix.mapPoints(points);
                ptF.x = points[0];
                ptF.y = points[1];
                mPointAdjustment.add(ptF);
            }
            // The smile variant always applies here, widening and raising the mouth corners.
            mListControlPoints = calculateControlPoints(mPointAdjustment, true);
        }
    }


    /**
     * Fit-inside factor for the left lash bitmap against the canvas. A 1080 by 1920 canvas and a
     * 200 by 100 bitmap give min(5.4, 19.2) = 5.4. mLeftEyeLashes must be non-null.
     */
    public double calculateEyeLashesScaleFactor(Canvas canvas) {
        double mCanvasWidth = canvas.getWidth();
        double mCanvasHeight = canvas.getHeight();
        double mBitmapWidth = mLeftEyeLashes.getWidth();
        double mBitmapHeight = mLeftEyeLashes.getHeight();
        return Math.min(mCanvasWidth / mBitmapWidth, mCanvasHeight / mBitmapHeight);
    }

    //==============================================================================================
    // Graphics
    //==============================================================================================

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The points depend on the view centre and scale, so they are dropped and the next onDraw
        // rebuilds them from the landmarks, losing any dragged positions.
        mListControlPoints=null;
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setContent has supplied a bitmap and at least one face.
        if (mBitmap == null) return;
        if (mFaces == null || mFace == null) return;
        // Both branches draw the same way; only adjustment mode adds the point circles.
        if (isAdjustmentMode && mFace != null) {
            // Runs on every frame because the scale and translation depend on the current view
            // size. The points themselves are built only while the list is null.
            calculateTranslationAndScaleFactorForFace(mFace);
            canvas.save();
            // Scaling about the centre and then drawing at the translation maps photo pixels
            // exactly as the control-point matrix does, so the points line up with the photo.
            canvas.scale(mAdjustmentScaleFactor, mAdjustmentScaleFactor,getWidth()/2,getHeight()/2);
            canvas.drawBitmap(mBitmap, mAdjustmentTx, mAdjustmentTy, null);
            // Restored before the overlays because the control points are already in view
            // coordinates; drawing them under the scale would scale them twice.
            canvas.restore();
            if (mListControlPoints != null) {

                // Circles are drawn first, so the lips, lashes and blush paint over them.
                drawPoints(canvas, mListControlPoints);
                drawLips(canvas, mListControlPoints, SHADOW_RADIUS, SHADOW_DX, SHADOW_DY);
                drawLeftEye(canvas, mListControlPoints);
                drawRightEye(canvas, mListControlPoints);
                drawLeftBlush(canvas, mListControlPoints);
                drawRightBlush(canvas, mListControlPoints);
            }
        } else {
            calculateTranslationAndScaleFactorForFace(mFace);
            canvas.save();
            canvas.scale(mAdjustmentScaleFactor, mAdjustmentScaleFactor,getWidth()/2,getHeight()/2);
            canvas.drawBitmap(mBitmap, mAdjustmentTx, mAdjustmentTy, null);
            canvas.restore();
            if (mListControlPoints != null) {

                drawLips(canvas, mListControlPoints, SHADOW_RADIUS, SHADOW_DX, SHADOW_DY);
                drawLeftEye(canvas, mListControlPoints);
                drawRightEye(canvas, mListControlPoints);
                drawLeftBlush(canvas, mListControlPoints);
                drawRightBlush(canvas, mListControlPoints);
            }

        }
    }

    /**
     * Only the lip path is drawn. Each cubicTo uses its start point as the first control point, so
     * every segment bends toward the middle point given.
     */
    private void drawLips(Canvas canvas, List<PointF> point, float shadowRadius, float shadowDx, float shadowDy) {

        Path pathLeftEye = new Path();
        pathLeftEye.moveTo(point.get(0).x, point.get(0).y);

        pathLeftEye.cubicTo(point.get(0).x, point.get(0).y, point.get(1).x, point.get(1).y, point.get(2).x, point.get(2).y);
        pathLeftEye.cubicTo(point.get(2).x, point.get(2).y, point.get(3).x, point.get(3).y, point.get(0).x, point.get(0).y);

        Path pathRightEye = new Path();
        pathRightEye.moveTo(point.get(4).x, point.get(4).y);

        pathRightEye.cubicTo(point.get(4).x, point.get(4).y, point.get(5).x, point.get(5).y, point.get(6).x, point.get(6).y);
        pathRightEye.cubicTo(point.get(6).x, point.get(6).y, point.get(7).x, point.get(7).y, point.get(4).x, point.get(4).y);

        Path path = new Path();
        // First loop: corner 8 to point 10 bending toward 9, 10 to corner 12 bending toward 11,
        // then back to 8 bending toward 13.
        path.moveTo(point.get(8).x, point.get(8).y);
        path.cubicTo(point.get(8).x, point.get(8).y, point.get(9).x, point.get(9).y, point.get(10).x, point.get(10).y);
        path.cubicTo(point.get(10).x, point.get(10).y, point.get(11).x, point.get(11).y, point.get(12).x, point.get(12).y);
        path.cubicTo(point.get(12).x, point.get(12).y, point.get(13).x, point.get(13).y, point.get(8).x, point.get(8).y);

        // Second loop: 8 to 12 bending toward 14, 12 to 15 bending toward 16, then back to 8
        // bending toward 17. Points 14 and 15 start at the same place.
        path.cubicTo(point.get(8).x, point.get(8).y, point.get(14).x, point.get(14).y, point.get(12).x, point.get(12).y);
        path.cubicTo(point.get(12).x, point.get(12).y, point.get(16).x, point.get(16).y, point.get(15).x, point.get(15).y);
        path.cubicTo(point.get(15).x, point.get(15).y, point.get(17).x, point.get(17).y, point.get(8).x, point.get(8).y);
        path.lineTo(point.get(8).x, point.get(8).y);


        Paint paint = new Paint();
        paint.setColor(Color.parseColor(mColor));
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // An alpha of 80 out of 255 keeps the fill translucent so the photo shows through. The
        // shadow offsets are negated, so the shadow falls up and to the left.
        paint.setAlpha(80);
        paint.setShadowLayer(shadowRadius, -shadowDx, -shadowDy, shadeColor);
        canvas.drawPath(path, paint);

        // While a point is being dragged, a line joins the finger to that point as feedback.
        paint.setStyle(Paint.Style.STROKE);
        if (touching && movablePoint != null) {
            paint.setColor(Color.BLUE);
            canvas.drawLine(touchX, touchY, movablePoint.x, movablePoint.y, paint);
        }
    }

    /**
     * Drag state shared by onTouchEvent, which sets it, and drawLips, which draws the feedback
     * line from it.
     */
    int lastX;
    int lastY;
    int touchX;
    int touchY;
    PointF movablePoint = null;
    boolean touching = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside adjustment mode events are still consumed, because true is returned, but they
        // change nothing.
        if (isAdjustmentMode) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Null when there are no points yet; later MOVE events then only update lastX
                    // and lastY.
                    movablePoint = getNearestPoint(event);
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                    movablePoint = null;
                    touching = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (movablePoint != null) {
                        // The point is the same object held in mListControlPoints, so this offset
                        // changes the overlay directly. The move delta is taken from int-truncated
                        // previous coordinates.
                        movablePoint.offset(
                                event.getX() - lastX,
                                event.getY() - lastY);
                    }
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    break;
            }
            // Every handled event redraws so the dragged point and its feedback line follow the
            // finger.
            invalidate();
        }
        return true;
    }

    /**
     * Searches only the selected feature's slice and returns the closest point object itself, not
     * a copy. On equal distances the lower index wins because the comparison is strict.
     */
    private PointF getNearestPoint(MotionEvent event) {
        PointF result=null;
        if (mListControlPoints != null && mListControlPoints.size()>0) {
            int startPosition=0;
            int endPosition=mListControlPoints.size();
            switch (mCurrentSelection){
                case LEFT_EYE:
                    startPosition=0;
                    endPosition=4;
                    break;
                case RIGHT_EYE:
                    startPosition=4;
                    endPosition=8;
                    break;
                case LIPS:
                    startPosition=8;
                    endPosition=18;
                    break;
            }
            // Any point closer than this starting value replaces it, so the first point in range
            // is always taken before nearer ones are compared.
            int nearestDistance = 1000000;

            for (int i=startPosition;i<endPosition;i++) {
                int distance = getDistanceBetweenTwoPoints(new PointF(event.getX(), event.getY()), mListControlPoints.get(i));
                if (distance < nearestDistance) {
                    result = mListControlPoints.get(i);
                    nearestDistance = distance;
                }
            }
        }
        return result;
    }

    /**
     * Euclidean distance truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
     */
    private int getDistanceBetweenTwoPoints(PointF p1, PointF p2) {
        return (int) Math.sqrt((double) ((p1.x - p2.x) * (p1.x - p2.x)) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * Draws circles of radius 8 at the selected slice, using the same index ranges as
     * getNearestPoint so every circle shown can be grabbed.
     */
    private void drawPoints(Canvas canvas, List<PointF> mListControlPoints) {
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);
        int startPosition=0;
        int endPosition=mListControlPoints.size();
        switch (mCurrentSelection){
            case LEFT_EYE:
                startPosition=0;
                endPosition=4;
                break;
            case RIGHT_EYE:
                startPosition=4;
                endPosition=8;
                break;
            case LIPS:
                startPosition=8;
                endPosition=18;
                break;
        }

        for (int i=startPosition;i<endPosition;i++) {
            canvas.drawCircle(mListControlPoints.get(i).x, mListControlPoints.get(i).y, 8, paint);
        }
    }

    /**
     * Fits the photo inside the canvas and centres it, storing the offsets in tx and ty. A 1080 by
     * 1920 canvas and a 540 by 540 photo give scale 2, a 1080 by 1080 bound, tx 0 and ty 420.
     */
    private float drawBitmap(Canvas canvas) {
        float fitScaleFactor = 1;
        float mCanvasWidth = canvas.getWidth();
        float mCanvasHeight = canvas.getHeight();

        float mBitmapWidth = mBitmap.getWidth();
        float mBitmapHeight = mBitmap.getHeight();
        fitScaleFactor = Math.min(mCanvasWidth / mBitmapWidth, mCanvasHeight / mBitmapHeight);

        Rect mBitmapBound = new Rect(0, 0, (int) (mBitmapWidth * fitScaleFactor), (int) (mBitmapHeight * fitScaleFactor));
        tx = (getWidth() - mBitmapBound.width()) / 2;
        ty = (getHeight() - mBitmapBound.height()) / 2;

        mBitmapBound.offset(tx, ty);
        canvas.drawBitmap(mBitmap, null, mBitmapBound, null);
        return fitScaleFactor;
    }

    /**
     * Outlines the face box, with its position and size multiplied by scale, as a green 5-pixel
     * stroke.
     */
    private void drawFaceRectangle(Canvas canvas, double scale) {

        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);
        Log.e("CustomView", "Size:" + mFaces.size());
        for (int i = 0; i < mFaces.size(); i++) {
            Face face = mFaces.valueAt(0);
            canvas.drawRect(
                    (float) (face.getPosition().x * scale),
                    (float) (face.getPosition().y * scale),
                    (float) ((face.getPosition().x + face.getWidth()) * scale),
                    (float) ((face.getPosition().y + face.getHeight()) * scale),
                    rectPaint);
        }
    }

    /**
     * Builds the 21 on-screen control points from eight mapped landmarks: 0-3 are the left eye box
     * (left, top, right, bottom), 4-7 the right eye box, 8-17 the lip outline read by drawLips,
     * and 18-20 copies of input points 3, 4 and 2 that anchor the blush. getNearestPoint,
     * drawPoints and every draw method depend on this order.
     */
    private List<PointF> calculateControlPoints(List<PointF> listPoints, boolean isSmile) {
        // These are the input PointF objects, not copies, so the shifts below also change
        // listPoints. Output points 8, 12 and 14 are built from these same corner objects.
        PointF mouthRightMarker = listPoints.get(5);
        PointF mouthBottomLeftMarker = listPoints.get(7);
        PointF mouthLeftMarker =listPoints.get(6);
        PointF mouthMiddleMarker =listPoints.get(4);
        List<PointF> listReturnPoints = new ArrayList<>();
        PointF mLeftEyePosition = listPoints.get(0);
        PointF mRightEyePosition = listPoints.get(1);
        // Eyes at (400,800) and (680,800) are 280 apart, giving w1 = 89 and h1 = 67. w1 / 2 and h1
        // / 2 are integer divisions (44 and 33).
        int mDistanceBetweenTwoEyes = (int) Math.sqrt((double) ((mLeftEyePosition.x - mRightEyePosition.x) * (mLeftEyePosition.x - mRightEyePosition.x)) + (mLeftEyePosition.y - mRightEyePosition.y) * (mLeftEyePosition.y - mRightEyePosition.y));

        int w1 = (int) (mDistanceBetweenTwoEyes * WIDTH_RATIO);
        int h1 = (int) (mDistanceBetweenTwoEyes * HEIGHT_RATIO);
        RectF leftRectf = new RectF();
        leftRectf.left = mLeftEyePosition.x - (w1 / 2);
        leftRectf.top = mLeftEyePosition.y - (h1 / 2);
        leftRectf.right = mLeftEyePosition.x + (w1 / 2);
        leftRectf.bottom = mLeftEyePosition.y + (h1 / 2);
        int w2 = (int) (mDistanceBetweenTwoEyes * WIDTH_RATIO);
        int h2 = (int) (mDistanceBetweenTwoEyes * HEIGHT_RATIO);
        RectF rightRectf = new RectF();

        rightRectf.left = mRightEyePosition.x - (w2 / 2);
        rightRectf.top = mRightEyePosition.y - (h2 / 2);
        rightRectf.right = mRightEyePosition.x + (w2 / 2);
        rightRectf.bottom = mRightEyePosition.y + (h2 / 2);

        // The four extremes of each eye box, in left, top, right, bottom order, which drawLeftEye
        // and drawRightEye rebuild into a rect.
        PointF leftEyeLeft = new PointF(leftRectf.left, leftRectf.centerY());
        PointF leftEyeTop = new PointF(leftRectf.centerX(), leftRectf.top);
        PointF leftEyeRight = new PointF(leftRectf.right, leftRectf.centerY());
        PointF leftEyeBottom = new PointF(leftRectf.centerX(), leftRectf.bottom);
        PointF rightEyeLeft = new PointF(rightRectf.left, rightRectf.centerY());
        PointF rightEyeTop = new PointF(rightRectf.centerX(), rightRectf.top);
        PointF rightEyeRight = new PointF(rightRectf.right, rightRectf.centerY());
        PointF rightEyeBottom = new PointF(rightRectf.centerX(), rightRectf.bottom);
        listReturnPoints.add(leftEyeLeft);
        listReturnPoints.add(leftEyeTop);
        listReturnPoints.add(leftEyeRight);
        listReturnPoints.add(leftEyeBottom);
        listReturnPoints.add(rightEyeLeft);
        listReturnPoints.add(rightEyeTop);
        listReturnPoints.add(rightEyeRight);
        listReturnPoints.add(rightEyeBottom);
        //----Lip
        int mLipSize;
        int rightLip = (int) Math.sqrt((double) ((mouthMiddleMarker.x - mouthRightMarker.x) * (mouthMiddleMarker.x - mouthRightMarker.x)) + (mouthMiddleMarker.y - mouthRightMarker.y) * (mouthMiddleMarker.y - mouthRightMarker.y));
        int leftLip = (int) Math.sqrt((double) ((mouthMiddleMarker.x - mouthLeftMarker.x) * (mouthMiddleMarker.x - mouthLeftMarker.x)) + (mouthMiddleMarker.y - mouthLeftMarker.y) * (mouthMiddleMarker.y - mouthLeftMarker.y));
        // Uses the smaller of the two middle-to-corner distances, divided by 1.25. Distances 100
        // and 120 give 80, so the bottom marker drops by 10.
        mLipSize = leftLip < rightLip ? leftLip : rightLip;
        mLipSize = (int) (mLipSize / 1.25f);
        mouthBottomLeftMarker.y += (mLipSize / 8);
        // With lip size 80 each corner moves 20 outward and 20 up.
        if (isSmile) {
            mouthLeftMarker.x -= (mLipSize / 4);
            mouthRightMarker.x += (mLipSize / 4);
            mouthLeftMarker.y -= (mLipSize / 4);
            mouthRightMarker.y -= (mLipSize / 4);
        }
        // Lip size below the middle marker, halfway between the corners. Corners at x 400 and 600,
        // middle y 900 and lip size 80 give (500, 980). The side points then lie a third of the
        // way toward each corner and 20 higher: (466.7, 960) and (533.3, 960).
        PointF mFirstControlPoint = new PointF((mouthLeftMarker.x + mouthRightMarker.x) / 2, mouthMiddleMarker.y + mLipSize);
        PointF mSecondControlPoint = new PointF(mFirstControlPoint.x - ((mFirstControlPoint.x - mouthLeftMarker.x) / 3), mFirstControlPoint.y - mLipSize / 4);
        PointF mThirdControlPoint = new PointF(mFirstControlPoint.x + (( mouthRightMarker.x- mFirstControlPoint.x) / 3), mFirstControlPoint.y - mLipSize / 4);

        listReturnPoints.add(mouthLeftMarker);
        listReturnPoints.add(mSecondControlPoint);
        listReturnPoints.add(mFirstControlPoint);
        listReturnPoints.add(mThirdControlPoint);
        listReturnPoints.add(mouthRightMarker);
        // Point 17 (left) and point 16 (right) sit under the corners at the bottom marker's
        // height. Point 13 is the average of the corner midpoint and the bottom marker.
        PointF left = new PointF(mouthLeftMarker.x, mouthBottomLeftMarker.y);
        PointF right = new PointF(mouthRightMarker.x, mouthBottomLeftMarker.y);
        PointF firstPoint = new PointF( ( (mouthLeftMarker.x + mouthRightMarker.x) / 2 + mouthBottomLeftMarker.x)/ 2 , ( (mouthLeftMarker.y + mouthRightMarker.y) / 2 + mouthBottomLeftMarker.y) / 2);
        listReturnPoints.add(firstPoint);
        // Two separate objects at the same position, so points 14 and 15 can be dragged apart.
        listReturnPoints.add(new PointF(mouthBottomLeftMarker.x, mouthBottomLeftMarker.y));
        listReturnPoints.add(new PointF(mouthBottomLeftMarker.x, mouthBottomLeftMarker.y));
        listReturnPoints.add(right);
        listReturnPoints.add(left);

        // Copies of mapped inputs 3, 4 and 2 become points 18, 19 and 20, the blush anchors.
        // Copying keeps dragging them from moving the lip points.
        listReturnPoints.add(new PointF(listPoints.get(3).x,listPoints.get(3).y));
        listReturnPoints.add(new PointF(listPoints.get(4).x,listPoints.get(4).y));
        listReturnPoints.add(new PointF(listPoints.get(2).x,listPoints.get(2).y));
        return listReturnPoints;
    }

    /**
     * The rect spans points 0 to 3. The negative inset grows it by its own width and height on
     * each side, tripling both sizes around the same centre, and it is rotated to follow the line
     * from point 0 to point 2.
     */
    private void drawLeftEye(Canvas canvas, List<PointF> listEyeCoordinates) {
        if (listEyeCoordinates != null && listEyeCoordinates.size() > 3 && mLeftEyeLashes != null) {

            float angle = getAngle(listEyeCoordinates.get(0).x, listEyeCoordinates.get(0).y, listEyeCoordinates.get(2).x, listEyeCoordinates.get(2).y);

            RectF rect = new RectF(listEyeCoordinates.get(0).x,
                    listEyeCoordinates.get(1).y,
                    listEyeCoordinates.get(2).x,
                    listEyeCoordinates.get(3).y);
            rect.inset(-rect.width(), -rect.height());
            canvas.save();
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            canvas.drawBitmap(mLeftEyeLashes, null, rect, null);
            canvas.restore();
        }
    }

    private void drawLeftBlush(Canvas canvas, List<PointF> listEyeCoordinates) {
        if (listEyeCoordinates != null && listEyeCoordinates.size() > 3 && mLeftEyeLashes != null) {

            // The reversed argument order adds 180 degrees to the eye angle, so level eye points
            // give 180. Both blushes take their angle from the left eye's points 0 and 2.
            float angle = getAngle(listEyeCoordinates.get(2).x, listEyeCoordinates.get(2).y, listEyeCoordinates.get(0).x, listEyeCoordinates.get(0).y);
            // The blush is as wide as the distance from point 19 to point 20 and one and a half
            // times as tall, reaching half a width above its center point and a full width below:
            // a distance of 100 gives a 100 by 150 rect starting 50 above. width / 2 truncates.
            int width=getDistanceBetweenTwoPoints(listEyeCoordinates.get(19), listEyeCoordinates.get(20));
            float left=listEyeCoordinates.get(19).x-width/2;
            float top=listEyeCoordinates.get(19).y-width/2;
            float right=listEyeCoordinates.get(19).x+width/2;
            float bottom=listEyeCoordinates.get(19).y+width;
            RectF rect = new RectF(left, top, right, bottom);
            canvas.save();
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            canvas.drawBitmap(mBitmapLeftBlush, null, rect, null);
            canvas.restore();
        }
    }

    /**
     * Same shape rules as the left blush, but centred on point 18 and sized by the distance from
     * 18 to 20.
     */
    private void drawRightBlush(Canvas canvas, List<PointF> listEyeCoordinates) {
        if (listEyeCoordinates != null && listEyeCoordinates.size() > 3 && mLeftEyeLashes != null) {

            float angle = getAngle(listEyeCoordinates.get(2).x, listEyeCoordinates.get(2).y, listEyeCoordinates.get(0).x, listEyeCoordinates.get(0).y);
            int width=getDistanceBetweenTwoPoints(listEyeCoordinates.get(18), listEyeCoordinates.get(20));
            float left=listEyeCoordinates.get(18).x-width/2;
            float top=listEyeCoordinates.get(18).y-width/2;
            float right=listEyeCoordinates.get(18).x+width/2;
            float bottom=listEyeCoordinates.get(18).y+width;
            RectF rect = new RectF(left, top, right, bottom);
            canvas.save();
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            canvas.drawBitmap(mBitmapRightBlush, null, rect, null);
            canvas.restore();
        }
    }

    /**
     * Same tripled, rotated box as drawLeftEye, built from points 4 to 7 with the right lash
     * bitmap.
     */
    private void drawRightEye(Canvas canvas, List<PointF> listEyeCoordinates) {
        if (listEyeCoordinates != null && listEyeCoordinates.size() > 7 && mLeftEyeLashes != null) {

            float angle = getAngle(listEyeCoordinates.get(4).x, listEyeCoordinates.get(4).y, listEyeCoordinates.get(6).x, listEyeCoordinates.get(6).y);

            RectF rect = new RectF(listEyeCoordinates.get(4).x,
                    listEyeCoordinates.get(5).y,
                    listEyeCoordinates.get(6).x,
                    listEyeCoordinates.get(7).y);
            rect.inset(-rect.width(), -rect.height());

            canvas.save();
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            canvas.drawBitmap(mRightEyeLashes, null, rect, null);
            canvas.restore();
        }
    }

    /**
     * Rotation in degrees that follows the line from focus to source. Source (100,0) from focus
     * (0,0) gives 360, which means no turn; source (100,10) gives about 365.7, a turn of 5.7
     * degrees.
     */
    public float getAngle(float xFocus, float yFocus, float xSource, float ySource) {
        return 360.0f - (float) Math.toDegrees(Math.atan2(xFocus - xSource, yFocus - ySource)) - 90;
    }

    /**
     * Renders at the photo's own size with the photo at the origin, so the overlays use the points
     * mapped back into photo coordinates. The shadow is divided by the scale to keep its size
     * relative to the face.
     */
    public Bitmap getBitmap(){
        List<PointF> tempList=getControlPointsForSaving();
        Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mBitmap,0,0,null);
        if (mListControlPoints != null) {

            float scale=1/mAdjustmentScaleFactor;
            drawLips(canvas, tempList, SHADOW_RADIUS*scale, SHADOW_DX*scale, SHADOW_DY*scale);
            drawLeftEye(canvas, tempList);
            drawRightEye(canvas, tempList);
            drawLeftBlush(canvas, tempList);
            drawRightBlush(canvas, tempList);
        }

        return result;
    }

    /**
     * Inverse of the mapping in calculateTranslationAndScaleFactorForFace. With scale 2, centre
     * (540,960) and translation (440,760), (640,960) becomes (590,960) and then (150,200). The
     * results are new objects, so mListControlPoints is not changed.
     */
    private List<PointF> getControlPointsForSaving() {
        List<PointF> tempList =new ArrayList<>();
        for (int i=0;i<mListControlPoints.size();i++){
            PointF newPoint=new PointF(mListControlPoints.get(i).x,mListControlPoints.get(i).y);
            Matrix matrix = new Matrix();
            // Undo the on-screen scaling around the view center, then the translation,
            // to map the point back into bitmap coordinates
            float scaleFactor=1/mAdjustmentScaleFactor;
            matrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            float[] points = new float[]{newPoint.x, newPoint.y};
            matrix.mapPoints(points);
            newPoint.x = points[0];
            newPoint.y = points[1];
            newPoint.offset(-mAdjustmentTx,-mAdjustmentTy);
            tempList.add(newPoint);
        }
        return tempList;
    }

    /**
     * A later setContent replaces these with the drawable defaults, so call this after setContent.
     */
    public void setLeftAndRightBlush(Bitmap left, Bitmap right) {
        mBitmapLeftBlush = left;
        mBitmapRightBlush = right;
        invalidate();
    }

    /**
     * Does not redraw, so the new colour shows on the next draw. Parsing throws for a string
     * Color.parseColor does not accept.
     */
    public void setShaderColor(String color) {
        shadeColor = Color.parseColor(color);
    }
}
