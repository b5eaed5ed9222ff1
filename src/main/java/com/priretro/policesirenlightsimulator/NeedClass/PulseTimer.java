package com.priretro.policesirenlightsimulator.NeedClass;

import android.os.Message;

/**
 * Calls onPulse on the main thread about every intervalMillis, with timing from a background
 * thread that sleeps between pulses.
 */
public class PulseTimer {

    //============
    // Variables
    //============

    // Pulse listener
    private PulseListener listener  ;
    // ChannelHandlers object
    private ChannelHandlers handlers ;

    // interval in milliseconds
    private int intervalMillis = 0;

    // is timer running
    volatile boolean running = false;

    // constants
    private final int startWhat = 0 , stopWhat = 1 ;

    //============
    // Getters
    //============

    // is timer running
    public boolean isRunning() {
        return running;
    }

    //============
    // Logic
    //============

    // start the timer
    public void start() {
        // Start and stop are only queued on the worker thread, so isRunning() can still show the
        // old state just after these return.
        handlers.getWorkerHandler().sendEmptyMessage(startWhat);
    }

    // stop the timer
    public void stop(){
        handlers.getWorkerHandler().sendEmptyMessage(stopWhat);
    }

    //=====================
    // Constructors/setters
    //=====================
    // constructor
    public PulseTimer(int intervalMillis, PulseListener listener) {
        // interval is given from the user
        this.intervalMillis = intervalMillis ;
        // interval is a positive value
        if (intervalMillis < 0) this.intervalMillis *= -1 ;
        // store listener
        this.listener = listener ;
        // initialize channel handlers
        handlers = new ChannelHandlers(new ChannelHandlers.MainCallback() {
            // Any message on the main handler counts as a pulse, and its contents are ignored.
            @Override
            public boolean handle(Message msg) {
                // call onPulse
                listener.onPulse(PulseTimer.this);
                // not all messages handled
                return false;
            }
        }, new ChannelHandlers.WorkerCallback() {
            // Written only on the worker thread; each pulse thread reads it to see that it is still
            // the current one, so a thread left sleeping by stop() ends when start() follows at once.
            volatile Thread pulseThread = null ;
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case startWhat:
                        // start
                        running = true ;
                        break;
                    case stopWhat:
                        // stop
                        running = false ;
                        pulseThread = null ;
                        break;
                }

                // create pulse thread if start message is received, and it was not previously created
                if (msg.what == startWhat && pulseThread == null) {
                    // create thread
                    pulseThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // running is checked only between sleeps, so after stop one more pulse
                            // can still arrive before the thread exits.
                            while (running && pulseThread == Thread.currentThread()) {
                                try {
                                    // thread is sleeping for sometime
                                    Thread.sleep(getInterval(PulseTimer.this));
                                    // pulse on main
                                    Message mssg = getHandlers(PulseTimer.this).getMainHandler().obtainMessage();
                                    getHandlers(PulseTimer.this).getMainHandler().sendMessage(mssg);
                                } catch (InterruptedException e) { continue ; }
                            }
                        }
                    });
                }

                switch (msg.what) {
                    case startWhat:
                        // start
                        running = true ;
                        // start thread, unless this start came while it was already running
                        if (!pulseThread.isAlive()) pulseThread.start();
                        break;
                    case stopWhat:
                        // stop
                        running = false ;
                        pulseThread = null ;
                        break;
                }
                return false;
            }
        }) ;
    }

    /**
     * Static accessors that the anonymous Runnable uses to read the timer's fields.
     */
    static ChannelHandlers getHandlers(PulseTimer activity) {

        return activity.handlers;
    }

    static int getInterval(PulseTimer activity) {
        return activity.intervalMillis;
    }

    static PulseListener getListener(PulseTimer activity) {

        return activity.listener;
    }

    //================
    // Inner classes
    //================

    // Defines an interface for receiving pulse calls every interval
    public interface PulseListener {
        // Receives pulses from the PulseTimer object
        void onPulse(PulseTimer pulseTimer);
    }
}
