/*
 * Plays a list of drawables as a frame animation inside an image view. startFrameAnimation shows
 * frame 0 and starts a PulseTimer that is created on first use, and each onPulse moves
 * currentFrame on. At the last frame it wraps back to 0 when looping, or stops and keeps that
 * frame when not. The animating flag is the state that the start, stop and pulse paths share, so
 * repeated starts keep a single timer and stop reaches the timer only once.
 */
package com.priretro.policesirenlightsimulator.NeedClass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * An ImageView that shows its frames in turn, one each interval, clocked by a PulseTimer.
 * The interval is read when the animation first starts.
 */
public class FAImageView extends ImageView implements PulseTimer.PulseListener {

    private final ArrayList<Drawable> frames = new ArrayList<>();
    private int intervalMillis = 100;
    private boolean loop = false;
    /**
     * Index into frames of the drawable on screen; only startFrameAnimation and onPulse change it.
     */
    private int currentFrame = 0;

    private PulseTimer pulseTimer;
    // True from start until stop; pulses that come after stop are ignored.
    private boolean animating = false;

    public FAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void addFrameResource(int resId) {
        // Loads the drawable immediately through the view's context, and the list keeps the loaded
        // object rather than the resource id.
        frames.add(getContext().getDrawable(resId));
    }

    public void addFrameDrawable(Drawable drawable) {
        frames.add(drawable);
    }

    public void clearFrames() {
        // Clearing while animating leaves the timer running; the pulses then return early on the
        // empty check until stop is called.
        frames.clear();
    }

    // Shows the first frame and moves on one frame each interval. With no frames it does nothing.
    public void startFrameAnimation() {
        if (frames.isEmpty()) return;
        currentFrame = 0;
        setImageDrawable(frames.get(0));
        // A start while already running only resets to frame 0 and the running timer keeps
        // pulsing, so a second start never adds a second timer.
        if (animating) return;
        // Built once and then reused by every later start, so it keeps the interval it had on the
        // first start.
        if (pulseTimer == null) pulseTimer = new PulseTimer(intervalMillis, this);
        animating = true;
        pulseTimer.start();
    }

    public void stopFrameAnimation() {
        // Also guards against touching pulseTimer before the first start, since it stays null
        // until then.
        if (!animating) return;
        animating = false;
        pulseTimer.stop();
    }

    @Override
    public void onPulse(PulseTimer timer) {
        // A pulse can still arrive just after stop; it is ignored.
        if (!animating || frames.isEmpty()) return;
        // With three frames and loop on, pulses move the index 0 to 1 to 2 and then back to 0;
        // with loop off, the pulse that arrives at index 2 stops the animation instead.
        if (currentFrame + 1 < frames.size()) {
            currentFrame++;
        } else if (loop) {
            currentFrame = 0;
        } else {
            // Not looping: the last frame stays.
            stopFrameAnimation();
            return;
        }
        setImageDrawable(frames.get(currentFrame));
    }

    @Override
    protected void onDetachedFromWindow() {
        // A screen that closes while its frames play leaves no timer running.
        stopFrameAnimation();
        super.onDetachedFromWindow();
    }
}
