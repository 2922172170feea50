/*
 * Draws the camera-preview overlay. On each landscape draw it picks a frame rectangle from the
 * canvas size and the shared card type. Then, depending on CameraActivity.recogMode, it either
 * shades around the frame and marks its corners and detected sides, or outlines a quadrilateral
 * supplied through setFourLines and shades outside it. Card type and direction are static, so
 * every instance shares them; the four side flags, the quadrilateral and the default point belong
 * to each instance and are read on the next draw. onDraw ends by scheduling another invalidation
 * 50 ms later, as does setFourLines, so the overlay keeps redrawing and picks up new state without
 * an explicit invalidate.
 */
package com.rallarex.passportreader.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.rallarex.passportreader.activtiy.CameraActivity;
import com.rallarex.passportreader.model.FourLines;

/**
 * This view is overlaid on top of the camera preview. It draws the viewfinder
 * frame and the shaded mask outside it, or the detected document edges.
 */
public final class ViewfinderView extends View {

    private static final int[] shadeLevels = {0x00, 0x40, 0x80, 0xC0, 0xFF,
            0xC0, 0x80, 0x40};
    /**
     * Thickness in pixels of each frame bar. Vertical bars span from POINT_SIZE - 2 to POINT_SIZE
     * + 2 in from the frame edge, e.g. x = left + 2 to left + 6.
     */
    private static final int POINT_SIZE = 4;
    /**
     * Static, so setDirection on any instance changes the value seen by all instances.
     */
    private static int direction = 1;
    /**
     * Static like direction, so setIdcardType changes the frame geometry chosen by the next onDraw
     * of every instance. Type 3000, a fixed list of types, types 5 and 6, and all other values
     * each get their own rectangle.
     */
    private static int idcardType = 0;
    /**
     * Set on the first landscape draw, so the thirds below are computed once from that canvas size
     * and are not recomputed if the size later changes.
     */
    private boolean sizesInitialized = false;
    private final Paint paint;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * Reference point for the quadrilateral corners in recognition mode 1. When all eight corner
     * coordinates of fourLines equal this point, the dashed guide is drawn instead of the detected
     * outline.
     */
    public int defaultX;
    public int defaultY;
    private Rect frameRect;
    private int oneThirdHeight;
    private int twoThirdsWidth;
    private int oneThirdWidth;
    private int mode;
    private Context context;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Side flags set by callers. Only the value 1 makes onDraw draw the full bar on that side, and
     * only in recognition mode 0 for card types other than 3000; any other value leaves just the
     * corner marks.
     */
    private int checkLeftFrame = 0;
    private int checkTopFrame = 0;
    private int checkRightFrame = 0;
    private int checkBottomFrame = 0;

    /**
     * Replaced wholesale by setFourLines and read only in recognition mode 1.
     */
    private FourLines fourLines = new FourLines();

    /**
     * Colours are looked up by resource name in the context's package at construction. A missing
     * name gives identifier 0, and getColor then throws Resources.NotFoundException. The context
     * must be an Activity, because onDraw casts it to reach the application's package name.
     */
    public ViewfinderView(Context context) {
        super(context);

        paint = new Paint();
        Resources resources = getResources();
        this.context = context;
        maskColor = resources.getColor(resources.getIdentifier(
                "viewfinder_mask", "color", context.getPackageName()));
        resultColor = resources.getColor(resources.getIdentifier(
                "result_view", "color", context.getPackageName()));
        frameColor = resources.getColor(resources.getIdentifier(
                "viewfinder_frame", "color", context.getPackageName()));
        laserColor = resources.getColor(resources.getIdentifier(
                "viewfinder_laser", "color", context.getPackageName()));
        mode = 0;
    }

    public static int getIdcardType() {
        return idcardType;
    }

    public static void setIdcardType(int idcardType) {
        ViewfinderView.idcardType = idcardType;
    }

    public int getCheckBottomFrame() {
        return checkBottomFrame;
    }

    public void setCheckBottomFrame(int checkBottomFrame) {
        this.checkBottomFrame = checkBottomFrame;
    }

    public int getCheckLeftFrame() {
        return checkLeftFrame;
    }

    public void setCheckLeftFrame(int checkLeftFrame) {
        this.checkLeftFrame = checkLeftFrame;
    }

    public int getCheckRightFrame() {
        return checkRightFrame;
    }

    public void setCheckRightFrame(int checkRightFrame) {
        this.checkRightFrame = checkRightFrame;
    }

    public int getCheckTopFrame() {
        return checkTopFrame;
    }

    public void setCheckTopFrame(int checkTopFrame) {
        this.checkTopFrame = checkTopFrame;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        ViewfinderView.direction = direction;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas size is re-read on every draw. setFourLines reuses these values for its
        // invalidation region, so before the first draw they are both 0.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        // Only landscape canvases are drawn on. In portrait nothing is painted, though a redraw is
        // still scheduled.
        if (canvasWidth >= canvasHeight) {
            if (idcardType == 3000) {
                // Example for a 1920 by 1080 canvas: left 192, top 1080 / 3 = 360 (integer
                // division happens before the cast), right 1536, bottom 2160 / 3 = 720.
                Double left = (double) (0.1 * canvasWidth);
                Double top = (double) (canvasHeight / 3);
                Double right = (double) (0.8 * canvasWidth);
                Double bottom = (double) (2 * canvasHeight / 3);

                frameRect = new Rect(left.intValue(), top.intValue(),
                        right.intValue(), bottom.intValue());

            } else if (idcardType == 2
                    || idcardType == 22
                    || idcardType == 1030
                    || idcardType == 1031
                    || idcardType == 1032
                    || idcardType == 1005
                    || idcardType == 1001
                    || idcardType == 2001
                    || idcardType == 2004
                    || idcardType == 2002
                    || idcardType == 2003
                    || idcardType == 14
                    || idcardType == 15
                    || idcardType == 3) {
                // The frame height is 0.41004673 of the width, centred vertically. For 1920 by
                // 1080 the band is 787.29 tall, top is (1080 - 787.29) / 2 = 146.35 truncated to
                // 146, bottom is 933, left 288 and right 1536. If the band is taller than the
                // canvas, top goes negative.
                Double left = (double) (0.15 * canvasWidth);
                Double top = (double) (canvasHeight - canvasWidth * 0.41004673) / 2;
                Double right = (double) (0.8 * canvasWidth);
                Double bottom = (double) (canvasHeight + canvasWidth * 0.41004673) / 2;

                frameRect = new Rect(left.intValue(), top.intValue(),
                        right.intValue(), bottom.intValue());
            } else if (idcardType == 5
                    || idcardType == 6) {
                // Same vertical band as the list above but narrower: for width 1920, left is 364
                // (364.8 truncated) and right is 1459.
                Double left = (double) (0.19 * canvasWidth);
                Double top = (double) (canvasHeight - canvasWidth * 0.41004673) / 2;
                Double right = (double) (0.76 * canvasWidth);
                Double bottom = (double) (canvasHeight + canvasWidth * 0.41004673) / 2;

                frameRect = new Rect(left.intValue(), top.intValue(),
                        right.intValue(), bottom.intValue());
            } else {
                // Fallback for any other type, with a height of 0.45 of the width. For 1920 by
                // 1080 the frame is 288, 108, 1536, 972.
                Double left = (double) (0.15 * canvasWidth);
                Double top = (double) (canvasHeight - canvasWidth * 0.45) / 2;
                Double right = (double) (0.8 * canvasWidth);
                Double bottom = (double) (canvasHeight + canvasWidth * 0.45) / 2;
                frameRect = new Rect(left.intValue(), top.intValue(),
                        right.intValue(), bottom.intValue());

            }
            if (frameRect == null) {
                return;
            }

            if (!sizesInitialized) {
                sizesInitialized = true;
                oneThirdWidth = canvasWidth / 3;
                twoThirdsWidth = canvasWidth * 2 / 3;
                oneThirdHeight = canvasHeight / 3;

            }

            // Mode 0 shades the area outside the frame with maskColor. Full-width bands go above
            // and below, with side pieces between them, so the frame interior stays clear.
            if (CameraActivity.recogMode == 0) {
                // 绘制阴影
                paint.setColor(maskColor);
                // 上面阴影
                canvas.drawRect(0, 0, canvasWidth, frameRect.top, paint);
                // 左边阴影
                canvas.drawRect(0, frameRect.top, frameRect.left,
                        frameRect.bottom + 1, paint);
                // 右边阴影
                canvas.drawRect(frameRect.right + 1, frameRect.top, canvasWidth,
                        frameRect.bottom + 1, paint);
                // 底部阴影
                canvas.drawRect(0, frameRect.bottom + 1, canvasWidth, canvasHeight, paint);
            }

            // The frame colour is red when the application's package name is one of six fixed
            // names, and the viewfinder_frame colour otherwise. It applies to the outline, corner
            // marks, side bars and detected lines drawn next.
            if (((Activity) context).getApplication().getPackageName()
                    .equals("com.rallarex.passportreader")
                    || ((Activity) context).getApplication()
                    .getPackageName()
                    .equals("com.rallarex.idcard")
                    || ((Activity) context).getApplication()
                    .getPackageName()
                    .equals("com.rallarex.idcard1")
                    || ((Activity) context).getApplication()
                    .getPackageName()
                    .equals("com.rallarex.passport")
                    || ((Activity) context).getApplication()
                    .getPackageName()
                    .equals("com.rallarex.drivinglicense")
                    || ((Activity) context).getApplication()
                    .getPackageName()
                    .equals("com.rallarex.idcard.free")) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(frameColor);

            }
            // Type 3000 always gets a full four-sided outline, whatever the recognition mode and
            // side flags. Its side bars run down to bottom + POINT_SIZE, and its bottom bar sits
            // just below the frame, from bottom to bottom + 4.
            if (idcardType == 3000) {
                // 绘制四条边
                canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.top,
                        frameRect.right - POINT_SIZE + 2, frameRect.top + POINT_SIZE,
                        paint);
                canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.top,
                        frameRect.left + POINT_SIZE + 2, frameRect.bottom + POINT_SIZE,
                        paint);
                canvas.drawRect(frameRect.right - POINT_SIZE - 2, frameRect.top,
                        frameRect.right - POINT_SIZE + 2, frameRect.bottom + POINT_SIZE,
                        paint);

                canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.bottom,
                        frameRect.right - POINT_SIZE + 2, frameRect.bottom + POINT_SIZE,
                        paint);

            } else if (CameraActivity.recogMode == 0) {

                // 绘制四个角
                int squareLength = 50;

                // 左上角
                canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.top,
                        frameRect.left + POINT_SIZE - 2 + squareLength, frameRect.top
                                + POINT_SIZE, paint);
                // Each corner has two 50-pixel arms: a horizontal bar POINT_SIZE tall and a
                // vertical bar 4 pixels wide, both inside the frame. For left 288 and top 146,
                // this arm covers x 290 to 294 and y 146 to 196.
                canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.top,
                        frameRect.left + POINT_SIZE + 2, frameRect.top + squareLength,
                        paint);
                // 右上角
                canvas.drawRect(frameRect.right - POINT_SIZE - 2, frameRect.top,
                        frameRect.right - POINT_SIZE + 2, frameRect.top + squareLength,
                        paint);
                // The top-right horizontal arm starts 50 pixels left of the right vertical bar and
                // ends at that bar's right side, e.g. from 1480 to 1534 when right is 1536.
                canvas.drawRect(frameRect.right - POINT_SIZE - 2 - squareLength,
                        frameRect.top, frameRect.right - POINT_SIZE + 2, frameRect.top
                                + POINT_SIZE, paint);
                // 左下角
                canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.bottom
                        - squareLength, frameRect.left + POINT_SIZE + 2, frameRect.bottom, paint);
                canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.bottom
                                - POINT_SIZE, frameRect.left + POINT_SIZE - 2 + squareLength,
                        frameRect.bottom, paint);
                // 右下角
                canvas.drawRect(frameRect.right - POINT_SIZE - 2, frameRect.bottom
                        - squareLength, frameRect.right - POINT_SIZE + 2, frameRect.bottom,
                        paint);
                canvas.drawRect(frameRect.right - POINT_SIZE - 2 - squareLength,
                        frameRect.bottom - POINT_SIZE, frameRect.right - POINT_SIZE - 2,
                        frameRect.bottom, paint);

                // 已检测到的边
                if (checkLeftFrame == 1) {
                    // A detected side is drawn as a full-length bar at the same inset as the
                    // corner arms, so the corners join into a continuous side.
                    canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.top,
                            frameRect.left + POINT_SIZE + 2, frameRect.bottom, paint);
                }
                if (checkTopFrame == 1) {
                    canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.top,
                            frameRect.right - POINT_SIZE + 2, frameRect.top + POINT_SIZE, paint);
                }
                if (checkRightFrame == 1) {
                    canvas.drawRect(frameRect.right - POINT_SIZE - 2, frameRect.top,
                            frameRect.right - POINT_SIZE + 2, frameRect.bottom, paint);
                }
                if (checkBottomFrame == 1) {
                    canvas.drawRect(frameRect.left + POINT_SIZE - 2, frameRect.bottom - POINT_SIZE,
                            frameRect.right - POINT_SIZE - 2, frameRect.bottom, paint);
                }

            } else if (CameraActivity.recogMode == 1) {
                // In mode 1 the detected quadrilateral is drawn as soon as any corner coordinate
                // differs from the default point. The branch after it is its exact complement, so
                // one of the two always runs.
                if (fourLines.topRightX != defaultX || fourLines.topRightY != defaultY
                        || fourLines.bottomRightX != defaultX || fourLines.bottomRightY != defaultY
                        || fourLines.topLeftX != defaultX || fourLines.topLeftY != defaultY
                        || fourLines.bottomLeftX != defaultX || fourLines.bottomLeftY != defaultY) {
                    // Stroke width only affects the drawLine calls. The paint is not reset on this
                    // path, so this width carries into later frames.
                    paint.setStrokeWidth(6);
                    // The four lines join adjacent corners: top-right to top-left, top-right to
                    // bottom-right, bottom-right to bottom-left, and top-left to bottom-left.
                    canvas.drawLine(fourLines.topRightX, fourLines.topRightY,
                            fourLines.topLeftX, fourLines.topLeftY, paint);
                    canvas.drawLine(fourLines.topRightX, fourLines.topRightY,
                            fourLines.bottomRightX, fourLines.bottomRightY, paint);
                    canvas.drawLine(fourLines.bottomRightX, fourLines.bottomRightY,
                            fourLines.bottomLeftX, fourLines.bottomLeftY, paint);
                    canvas.drawLine(fourLines.topLeftX, fourLines.topLeftY,
                            fourLines.bottomLeftX, fourLines.bottomLeftY, paint);
                    // After the lines, the colour switches to translucent white (alpha 0x50) for
                    // four regions. Each runs from one side of the quadrilateral to the matching
                    // canvas edge, joined through the canvas corners, so together they cover the
                    // area between a quadrilateral lying inside the canvas and the canvas border.
                    paint.setColor(Color.argb(0x50, 0xff, 0xff, 0xff));
                    Path path = new Path();
                    path.moveTo(fourLines.topLeftX, fourLines.topLeftY);
                    path.lineTo(fourLines.topRightX, fourLines.topRightY);
                    path.lineTo(canvasWidth, 0);
                    path.lineTo(0, 0);
                    path.close();
                    canvas.drawPath(path, paint);
                    // Left region: canvas top-left corner, quadrilateral top-left, quadrilateral
                    // bottom-left, canvas bottom-left.
                    Path path2 = new Path();
                    path2.moveTo(0, 0);
                    path2.lineTo(fourLines.topLeftX, fourLines.topLeftY);
                    path2.lineTo(fourLines.bottomLeftX, fourLines.bottomLeftY);
                    path2.lineTo(0, canvasHeight);
                    path2.close();
                    canvas.drawPath(path2, paint);

                    // Right region: quadrilateral top-right, canvas top-right, canvas
                    // bottom-right, quadrilateral bottom-right.
                    Path path3 = new Path();
                    path3.moveTo(fourLines.topRightX, fourLines.topRightY);
                    path3.lineTo(canvasWidth, 0);
                    path3.lineTo(canvasWidth, canvasHeight);
                    path3.lineTo(fourLines.bottomRightX, fourLines.bottomRightY);
                    path3.close();
                    canvas.drawPath(path3, paint);

                    // Bottom region: quadrilateral bottom-left and bottom-right, then the two
                    // bottom canvas corners.
                    Path path4 = new Path();
                    path4.moveTo(fourLines.bottomLeftX, fourLines.bottomLeftY);
                    path4.lineTo(fourLines.bottomRightX, fourLines.bottomRightY);
                    path4.lineTo(canvasWidth, canvasHeight);
                    path4.lineTo(0, canvasHeight);
                    path4.close();
                    canvas.drawPath(path4, paint);
                } else if (fourLines.topRightX == defaultX && fourLines.topRightY == defaultY
                        && fourLines.bottomRightX == defaultX && fourLines.bottomRightY == defaultY
                        && fourLines.topLeftX == defaultX && fourLines.topLeftY == defaultY
                        && fourLines.bottomLeftX == defaultX && fourLines.bottomLeftY == defaultY) {
                    // With no corners detected, a green dashed guide rectangle is drawn instead of
                    // the outline.
                    paint.setColor(Color.rgb(0, 255, 0));
                    paint.setStrokeWidth(5);
                    paint.setAntiAlias(true); //设置画笔的锯齿效果
                    paint.setStyle(Paint.Style.STROKE); //设置空心
                    // Dashes and gaps are 10 pixels each, and the pattern starts 1 pixel into its
                    // first dash.
                    float[] dashIntervals = {10, 10, 10, 10};
                    DashPathEffect effects = new DashPathEffect(dashIntervals, 1);
                    paint.setPathEffect(effects); //设置画笔虚线
                    Path path4 = new Path();
                    // The guide always uses the 0.41004673 band and the 0.15 to 0.8 width span,
                    // whatever the card type. Here the int cast happens before the division by 2,
                    // so for 1920 by 1080 the top is 292 / 2 = 146 and the bottom is 1867 / 2 =
                    // 933.
                    path4.moveTo((int) (0.15 * canvasWidth), (int) (canvasHeight - canvasWidth * 0.41004673) / 2);
                    path4.lineTo((int) (0.8 * canvasWidth), (int) (canvasHeight - canvasWidth * 0.41004673) / 2);
                    path4.lineTo((int) (0.8 * canvasWidth), (int) (canvasHeight + canvasWidth * 0.41004673) / 2);
                    path4.lineTo((int) (0.15 * canvasWidth), (int) (canvasHeight + canvasWidth * 0.41004673) / 2);
                    path4.close();
                    canvas.drawPath(path4, paint);
                    // Clears the STROKE style, dash effect, colour and width, so the next frame's
                    // filled rectangles start from default paint settings.
                    paint.reset();//重置
                }
            }
        }
        // Request another redraw of the whole view after 50 ms.
        postInvalidateDelayed(50, 0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Stores the reference without copying it and schedules a redraw 50 ms later of the canvas
     * area measured in the last onDraw. Changes made to the object afterwards also show on later
     * draws.
     */
    public void setFourLines(FourLines fourLines) {
        this.fourLines = fourLines;
        postInvalidateDelayed(50, 0, 0, canvasWidth, canvasHeight);
    }

}
