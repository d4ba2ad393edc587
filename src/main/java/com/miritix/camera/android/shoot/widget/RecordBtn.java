package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.R;
import com.miritix.camera.android.shoot.config.CameraMode;
import com.miritix.camera.android.shoot.model.RecordStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The shutter. PHOTO: a tap takes a photo (click listener). VIDEO: taps start and stop clips (click
 * listener); the ring shows the recorded time against the maximum, with a mark where each clip
 * ended. LIVE: the button is held to record and released to stop, up to the maximum; it tells its
 * OnRecordListener itself.
 */
public class RecordBtn extends View {

    public interface OnRecordListener {
        /** LIVE: the button was pressed. */
        void onRecordStart();

        /** LIVE: the button was released before the maximum. */
        void onRecordStop();

        /** The recorded time reached the maximum. */
        void onRecordEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final List<Long> stopTimes = new ArrayList<>();
    private OnRecordListener recordListener;
    private CameraMode recordType = CameraMode.PHOTO;
    private RecordStatus recordStatus = RecordStatus.UNSTART;
    private long second;
    private long max = 60000;
    private int circleColor = Color.WHITE;
    private float ringWidth;
    private final int progressColor;

    public RecordBtn(Context context) {
        this(context, null);
    }

    public RecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = 5 * getResources().getDisplayMetrics().density;
        progressColor = ContextCompat.getColor(context, R.color.main_color);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setRecordType(CameraMode type) {
        recordType = type;
        invalidate();
    }

    public void setRecordStatus(RecordStatus status) {
        // a clip ended: its end is marked on the ring
        if (recordStatus == RecordStatus.RECORDING && status != RecordStatus.RECORDING
                && recordType == CameraMode.VIDEO && (stopTimes.isEmpty() || second > last())) {
            stopTimes.add(second);
        }
        recordStatus = status;
        invalidate();
    }

    public RecordStatus getmRecordStatus() {
        return recordStatus;
    }

    /**
     * The total recorded time in ms; reaching the maximum while recording ends the recording.
     */
    public void setSecond(Long millis) {
        second = millis;
        invalidate();
        if (recordStatus == RecordStatus.RECORDING && second >= max) {
            setRecordStatus(RecordStatus.END);
            if (recordListener != null) {
                recordListener.onRecordEnd();
            }
        }
    }

    public Long getSecond() {
        return second;
    }

    public void setMax(long millis) {
        max = millis;
        invalidate();
    }

    public long getMax() {
        return max;
    }

    private long last() {
        return stopTimes.isEmpty() ? 0L : stopTimes.get(stopTimes.size() - 1);
    }

    /**
     * Drops the last clip; the recorded time left, in ms.
     */
    public Long deleteStopTime() {
        if (!stopTimes.isEmpty()) {
            stopTimes.remove(stopTimes.size() - 1);
        }
        second = last();
        invalidate();
        return second;
    }

    /**
     * Back from a finished video that was not kept: the clips stay, and recording may go on.
     */
    public void deleteOne() {
        second = last();
        invalidate();
    }

    /**
     * No clips, no time.
     */
    public void reSetVideoMode() {
        stopTimes.clear();
        second = 0;
        invalidate();
    }

    /**
     * LIVE: the button grows while held.
     */
    public void addCircleAnim() {
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(200);
    }

    public void setScal() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
    }

    public void setCricleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setringWidth(int px) {
        ringWidth = px;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordType != CameraMode.LIVE) {
            return super.onTouchEvent(event);
        }
        if (recordListener == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && recordStatus != RecordStatus.RECORDING) {
            second = 0;
            recordListener.onRecordStart();
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && recordStatus == RecordStatus.RECORDING) {
            recordListener.onRecordStop();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - ringWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        if (recordType != CameraMode.PHOTO && max > 0) {
            arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setColor(progressColor);
            canvas.drawArc(arcRect, -90, 360f * Math.min(second, max) / max, false, paint);
            paint.setColor(Color.WHITE);
            for (Long stop : stopTimes) {
                canvas.drawArc(arcRect, -90 + 360f * stop / max - 1, 2, false, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recordType == CameraMode.PHOTO ? circleColor : progressColor);
        float inner = recordStatus == RecordStatus.RECORDING ? radius * 0.4f : radius * 0.75f;
        canvas.drawCircle(cx, cy, inner, paint);
    }
}
