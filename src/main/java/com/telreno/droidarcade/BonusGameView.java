package com.telreno.droidarcade;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Wheel bonus game: the values are laid out on a circle, and a pointer spins, coasts, then
 * decelerates so it comes to rest on mWinningValueIndex. All motion is advanced inside onDraw, one
 * step per frame, so the speed depends on how often tickRate redraws.
 */
public class BonusGameView extends View implements Observer {
    private final String TAG = "BonusGameView";

    private final int SEGMENT_SUBDIVISIONS = 25;
    /**
     * Velocities are in hundredths of a degree per frame, so each frame turns the pointer by
     * velocity / TIME_DIVISOR degrees. The timer intervals below also divide by it: 100 / 100 = 1
     * ms and 1000 / 100 = 10 ms.
     */
    private final int TIME_DIVISOR = 100;

    private Paint        textDisplayPaint;
    private Paint        valuePaint;
    private Bitmap	     pointer;
    private Bitmap       pointerScaled;
    private int[]	     mDisplayValues;
    private Bitmap       spinButtonOn;
    private Bitmap       spinButtonOff;
    private Rect         spinButtonRect;
    private boolean      spinButtonClicked;
    private boolean	     startedSpinning;
    private boolean	     mIsStopping;
    private boolean	     mStopped;
    private boolean      mIsSpinning;
    private Point[]      valuePositions;

    private Matrix       pointerMatrix;
    private CountDownTimer tickRate;
    private CountDownTimer spinTimer;
    private int	         spinTime;

    private int          pointerWidth;
    private int          pointerHeight;
    private double	     pointerAngle;
    private int          circleRadius;
    private Point        circleCenter;
    private int          mCanvasWidth;
    private int          mCanvasHeight;

    private String       currentCredits;
    private String       currentBonusCredits;
    private double       mAngularVelocity;
    private double       mAngularVelocityAcceleration;
    /**
     * (360 degrees in radians / 12) * 25 * 100 is about 1309, used as a velocity, so full speed
     * turns the pointer about 13.09 degrees per frame.
     */
    private double       maxAngularVelocity = (Math.toRadians(360.0) / 12) * SEGMENT_SUBDIVISIONS * TIME_DIVISOR;
    private int          mPreviousSegment;
    private int          mWinningValueIndex;

    private List<Double> mDecelerationTable;

    public BonusGameView(Context context, int canvasWidth, int canvasHeight, int[] values, int winningIndex) {
        super(context);

        currentBonusCredits     = "";
        mCanvasWidth            = canvasWidth;
        mCanvasHeight           = canvasHeight;
        // Copied so later changes to the caller's array do not move values on the wheel.
        mDisplayValues          = values.clone();
        pointerMatrix           = new Matrix();
        mWinningValueIndex      = winningIndex;
        // At 8 per frame, reaching 1309 takes about 164 frames.
        mAngularVelocityAcceleration  = 8;
        mIsStopping             = false;
        mIsSpinning             = false;
        // Coast time at full speed is 500 to 1999 ms.
        spinTime                = new Random().nextInt(1500) + 500;

        // Ticks are ignored. Only onFinish matters, and it starts the deceleration after spinTime.
        spinTimer = new CountDownTimer(spinTime,100 / TIME_DIVISOR) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startStopping();
            }
        };

        // Restarts itself in onFinish, so the view is invalidated about every 10 ms until it is
        // detached.
        tickRate = new CountDownTimer(1000 / TIME_DIVISOR, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refresh();
                tickRate.start();
            }
        };

        textDisplayPaint = new Paint();
        textDisplayPaint.setColor(Color.WHITE);
        textDisplayPaint.setStyle(Paint.Style.FILL);

        valuePaint = new Paint();
        valuePaint.setColor(Color.WHITE);
        valuePaint.setStyle(Paint.Style.FILL);

        spinButtonClicked = false;

        // Must run after both paints are created, because it sets their text sizes.
        resetInterfaceOnOrientationChange();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A spin starts only on a press inside the button, and only while no spin is
                    // in progress. It also resets the pointer to straight up and the motion to
                    // its start, so a spin after one that stopped runs the whole way again.
                    if (!startedSpinning) {
                        if (spinButtonRect.contains((int) event.getX(), (int) event.getY())) {
                            spinButtonClicked = true;
                            startedSpinning = true;
                            pointerAngle = 0;
                            mAngularVelocity = 0;
                            mAngularVelocityAcceleration = 8;
                            mIsStopping = false;
                            mStopped = false;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    spinButtonClicked = false;
                }

                // Consuming every event, including presses outside the button, keeps ACTION_UP
                // arriving so the button image returns to its off state.
                return true;
            }
        });

        tickRate.start();

        ObservingService.getInstance().addObserver(Notification.CREDIT_UPDATED, this);

        // The shown balance leaves out the winning value. A CREDIT_UPDATED notification replaces
        // it through update().
        currentCredits = Integer.toString(NativeInterface.GetCreditStore() - mDisplayValues[mWinningValueIndex]);

        ArcadeApplication.playSound(ArcadeApplication.mBonusGameMusic);
    }

    /**
     * Recomputes every size and position as fractions of the canvas size given at construction,
     * using portrait or landscape proportions, and reloads the bitmaps. valuePositions is
     * reallocated to match mDisplayValues before plotCircleCoords fills it.
     */
    public void resetInterfaceOnOrientationChange() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            circleCenter = new Point(mCanvasWidth / 2, (int)(mCanvasHeight * 0.465F));
            circleRadius = (int)(mCanvasHeight * 0.23F);
            pointerHeight = (int)(1.5F * mCanvasWidth * 0.23F);
            pointerWidth = (int)(0.17F * pointerHeight);

            spinButtonRect = new Rect(  (int) (mCanvasWidth * 0.084F), (int) (mCanvasHeight  * 0.80F),
                    (int) (mCanvasWidth * 0.92F),  (int) (mCanvasHeight * 0.98F) );

            textDisplayPaint.setTextSize(mCanvasHeight * 0.046F);

            valuePaint.setTextSize(mCanvasHeight * 0.025F);
        }
        else {
            circleCenter = new Point(mCanvasWidth / 2, (int)(mCanvasHeight * 0.43F));
            circleRadius = (int)(mCanvasHeight * 0.3F);
            pointerHeight = (int)(mCanvasWidth * 0.2F);
            pointerWidth = (int)(0.17F * pointerHeight);

            spinButtonRect = new Rect(  (int) (mCanvasWidth * 0.084F), (int) (mCanvasHeight  * 0.82F),
                    (int) (mCanvasWidth * 0.92F),  (int) (mCanvasHeight * 1.0F) );

            textDisplayPaint.setTextSize(mCanvasHeight * 0.067F);

            valuePaint.setTextSize(mCanvasHeight * 0.05F);
        }

        pointer = BitmapFactory.decodeResource(getResources(), R.drawable.bonus_pointer);
        pointerScaled = Bitmap.createScaledBitmap(pointer, pointerWidth, pointerHeight, true);

        valuePositions = new Point[mDisplayValues.length];

        plotCircleCoords(mDisplayValues.length, circleRadius, circleCenter);

        spinButtonOn = BitmapFactory.decodeResource(getResources(),R.drawable.bonus_on);
        spinButtonOff = BitmapFactory.decodeResource(getResources(),R.drawable.bonus_off);
    }

    /**
     * Spaces noOfPoints evenly around the circle, starting at the right (angle 0) and going
     * clockwise, since screen y grows downward. With 12 values they are 30 degrees apart: index 3
     * is at the bottom and index 9 at the top.
     */
    private void plotCircleCoords(int noOfPoints, int radius, Point origin) {
        double radianDivision = Math.toRadians(360.0) / noOfPoints;
        int x, y;
        double currentRadian;

        for (int i = 0; i < noOfPoints; i++) {
            currentRadian = (radianDivision * i);
            x = (int) (origin.x + radius * Math.cos(currentRadian));
            y = (int) (origin.y + radius * Math.sin(currentRadian));

            valuePositions[i] = new Point(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
            super.onDraw(canvas);

            // draw the text
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                canvas.drawText(currentCredits, (mCanvasWidth * 0.25F) - textDisplayPaint.measureText(currentCredits) / 2, mCanvasHeight * 0.09F, textDisplayPaint);
                canvas.drawText(currentBonusCredits, (mCanvasWidth * 0.75F) - textDisplayPaint.measureText(currentBonusCredits) / 2, mCanvasHeight * 0.09F, textDisplayPaint);
            }
            else {
                canvas.drawText(currentCredits, (mCanvasWidth * 0.212F) - textDisplayPaint.measureText(currentCredits) / 2, mCanvasHeight * 0.1F, textDisplayPaint);
                canvas.drawText(currentBonusCredits, (mCanvasWidth * 0.787F) - textDisplayPaint.measureText(currentBonusCredits) / 2, mCanvasHeight * 0.1F, textDisplayPaint);
            }

            // draw the values
            String value;
            for (int i = 0; i < valuePositions.length; i++) {
                value = Integer.toString(mDisplayValues[i]);

                // Labels on the upper half, including the two on the horizontal line, have their
                // baseline lowered by half the text size. Labels below use the point itself as the
                // baseline.
                if (valuePositions[i].y <= circleCenter.y) {
                    canvas.drawText(value, valuePositions[i].x - valuePaint.measureText(value) / 2, valuePositions[i].y + valuePaint.getTextSize() / 2, valuePaint);
                }
                else {
                    canvas.drawText(value, valuePositions[i].x - valuePaint.measureText(value) / 2, valuePositions[i].y, valuePaint);
                }
            }

            // draw spin/stop button
            if (spinButtonClicked) {
                canvas.drawBitmap(spinButtonOn, null, spinButtonRect, null);
            }
            else {
                canvas.drawBitmap(spinButtonOff, null, spinButtonRect, null);
            }

            if (startedSpinning) {
                // Start moving the pointer.  We need to accelerate this for a second or two,
                // then let it coast, then decelerate and stop on the winning wedge.

                if ((!mIsSpinning) && (!mIsStopping)) {
                    // We're accelerating here when the pointer first begins ticking. We'll keep
                    // accelerating until the pointer has reached the max velocity.  Then, we'll
                    // spin at that speed for a random time, then decelerate and stop at the
                    // winning point!
                    pointerAngle += Math.toRadians((mAngularVelocity / TIME_DIVISOR));
                    // The angle advances before the velocity grows, and velocity starts at 0, so
                    // the first frame after a press does not move the pointer.
                    mAngularVelocity += mAngularVelocityAcceleration;

                    if (mAngularVelocity > maxAngularVelocity) {
                        mAngularVelocity = maxAngularVelocity;
                        // Overshoot is clamped, so coasting and the deceleration table both start
                        // from exactly maxAngularVelocity.
                        mIsSpinning = true;

                        // Start timer to decide how long to spin at max velocity
                        spinTimer.start();
                    }
                }
                else {
                    if (mIsSpinning) {
                        // We've reached max velocity. Per the lines above, we will continue spinning
                        // at this speed until the spintimer finishes, at which point we will begin
                        // to decelerate.
                        pointerAngle += Math.toRadians((mAngularVelocity / TIME_DIVISOR));

                        // We shouldn't accelerate while we are spinning at max velocity
                        mAngularVelocityAcceleration = 0;
                    }
                    else {
                        // One table entry is used per frame. startStopping predicted the landing
                        // angle with exactly these steps and the same wrap at 360 degrees, so any
                        // change to how the angle advances here must be made there too.
                        if (mDecelerationTable.size() > 0) {
                            // Decelerate since spintimer has finished
                            pointerAngle += Math.toRadians(mDecelerationTable.get(0) / TIME_DIVISOR);
                            mDecelerationTable.remove(0);
                        }
                        else {
                            if (!mStopped) {
                                // We have finished decelerating and have stopped on winning wedge.
                                ObservingService.getInstance().postNotification(Notification.HAND_STOPPED);
                                mStopped = true;
                            }
                        }
                    }
                }
            }

            while (pointerAngle > Math.toRadians(360.0)) {
                pointerAngle -= Math.toRadians(360.0);
            }

            float width = pointerScaled.getWidth();
            float height = pointerScaled.getHeight();

            // Places the pointer so the point 91% down the bitmap sits on the circle centre,
            // pointing up at angle 0. postRotate then turns it clockwise about that centre.
            pointerMatrix.setTranslate(circleCenter.x - (width / 2), circleCenter.y - height * 0.91F);
            pointerMatrix.postRotate((float)Math.toDegrees(pointerAngle),circleCenter.x, circleCenter.y);
            canvas.drawBitmap(pointerScaled, pointerMatrix, null);

            // Work out which segment of the circle the pointer is in, so that a tick
            // sound can be played whenever it moves into a new one.
            int currentSegment = (int) ((pointerAngle + ((Math.toRadians(360.0) / mDisplayValues.length) / 2)) / (Math.toRadians(360.0) / mDisplayValues.length));

            // Adding half a segment rounds to the nearest segment. With 12 values, 20 degrees
            // gives (20 + 15) / 30 = 1, and 350 degrees gives 12, which the modulo turns back into
            // 0.
            currentSegment = currentSegment % mDisplayValues.length;

            if (currentSegment != mPreviousSegment) {
                ArcadeApplication.playSound(ArcadeApplication.mBonusGameTickSound);

                // Pointer angle 0 is straight up, while value 0 sits at the right, a quarter turn
                // apart. On a 12-value wheel that is 3 segments, so the fixed 3 and 12 hold only
                // for 12 values.
                int valueIndex = currentSegment - 3;
                if (valueIndex < 0) {
                    valueIndex += 12;
                }

                // Starts as an empty string, so no bonus value is shown until the pointer first
                // enters a new segment.
                currentBonusCredits = Integer.toString(mDisplayValues[valueIndex]);

                mPreviousSegment = currentSegment;
            }

            // Special case. If pointer has stopped, reset 'startedSpinning' so that the user
            // can press the 'Start Spin' button again.
            if (mStopped) {
                if (startedSpinning) {
                    startedSpinning = false;
                }
            }
        }
        catch(IllegalArgumentException iae) {
            Log.e(TAG, iae.getMessage());
        }
    }

    private void refresh()
    {
        invalidate();
    }

    /**
     * The view is done with once off the screen: a rotation replaces it and closing the screen
     * ends it, so it stops redrawing and stops observing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tickRate.cancel();
        ObservingService.getInstance().removeObserver(Notification.CREDIT_UPDATED, this);
    }

    /**
     * Runs when spinTimer finishes, while velocity is exactly maxAngularVelocity. The mIsStopping
     * check keeps a second call from rebuilding the table.
     */
    private void startStopping() {
        if (!mIsStopping) {
            mIsSpinning = false;
            mIsStopping = true;

            // Build the table of decelerations so that the pointer comes to rest inside
            // the winning segment. The pointer is first decayed down to a slow speed, then
            // extra steps at the current velocity are prepended until the final resting
            // angle falls between the segment's start and end angles.
            int winningSegment = mWinningValueIndex + 3;

            // Converts the value index to a pointer segment, the reverse of the - 3 in onDraw. A
            // result of 12 is left as it is; the wrap loops below bring its angles back under 360
            // degrees.
            if (winningSegment > 12) {
                winningSegment -= 12;
            }

            double segment = Math.toRadians(360.0) / mDisplayValues.length;

            // The target window is the middle half of a segment. With 12 values that is 7.5 to
            // 22.5 degrees past segment * index. It never straddles 360 degrees, so one range test
            // is enough.
            double segmentStartAngle = (segment * winningSegment) + segment / 4;
            double segmentEndAngle = (segment * (winningSegment + 1)) - segment / 4;

            while (segmentEndAngle > Math.toRadians(360.0)) {
                segmentEndAngle -= (Math.toRadians(360.0));
            }

            while (segmentStartAngle > Math.toRadians(360.0)) {
                segmentStartAngle -= Math.toRadians(360.0);
            }

            mDecelerationTable = new ArrayList<Double>();

            double currentPointerAngle = pointerAngle;
            double currentPointerVelocity = mAngularVelocity;

            // The simulated angle runs half a segment ahead, matching the half segment onDraw adds
            // when rounding. A landing inside the window then means the pointer rests within a
            // quarter segment of the winning segment's centre.
            currentPointerAngle += segment / 2;

            // Starting from 1309, multiplying by 0.9825 per frame falls below 4 after about 328
            // frames.
            while (currentPointerVelocity >= 4.0) {
                currentPointerVelocity *= 0.9825;
                currentPointerAngle += Math.toRadians(currentPointerVelocity / TIME_DIVISOR);
                mDecelerationTable.add(currentPointerVelocity);
            }

            while (currentPointerAngle > Math.toRadians(360.0)) {
                currentPointerAngle -= Math.toRadians(360.0);
            }

            // Each added full-speed frame moves the landing point about 13.09 degrees. That is
            // less than the 15-degree window on a 12-value wheel, so the loop always ends within
            // one turn.
            while (true) {
                if ((currentPointerAngle > segmentStartAngle) && (currentPointerAngle < segmentEndAngle)) {
                    break;
                } else {
                    // Prepended, so the extra full-speed frames come before the slowdown and leave
                    // it unchanged.
                    mDecelerationTable.add(0, mAngularVelocity);
                    currentPointerAngle += Math.toRadians(mAngularVelocity / TIME_DIVISOR);

                    while (currentPointerAngle > Math.toRadians(360.0)) {
                        currentPointerAngle -= Math.toRadians(360.0);
                    }
                }
            }

            currentPointerAngle -= segment / 2;

            while (currentPointerAngle < 0) {
                currentPointerAngle += Math.toRadians(360.0);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data){
        Notification n = (Notification) data;

        if(n.isNotificationType(Notification.CREDIT_UPDATED)){
            currentCredits = Integer.toString(((Integer) n.get("credit")).intValue());
        }
    }
}
