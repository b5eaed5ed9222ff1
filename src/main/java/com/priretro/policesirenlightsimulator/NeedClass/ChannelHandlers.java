package com.priretro.policesirenlightsimulator.NeedClass;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Pairs a Handler on the main looper with a Handler on its own HandlerThread, and routes each
 * one's messages to the matching callback.
 */
public class ChannelHandlers {
    //============
    // Variables
    //============

    // handlers
    HandlerThread   workerThread    = null;
    /**
     * Both handlers stay null until initialize() succeeds, so the getters return null if either
     * callback was null at construction.
     */
    Handler         mainHandler     = null;
    Handler         workerHandler   = null;
    // callbacks
    MainCallback    mainCallback    ;
    WorkerCallback  workerCallback  ;

    boolean started = false ;

    //=================
    // Callback items
    //=================

    // Defines an interface for receiving main handling calls
    public interface MainCallback {
        // Handle the given message on main thread
        boolean handle(Message msg);
    }

    // Defines an interface for receiving worker handling calls
    public interface WorkerCallback {
        // Handle the given message on worker thread
        boolean handle(Message msg);
    }

    //============
    // Logic
    //============

    // initialize the required variables if they are not initialized and return whether the handlers are initialized or not
    public boolean initialize() {
        // A repeated call returns early, so no second worker thread is ever started.
        if (started) return true ;
        // check to see that both mainCallback and worker callback are provided
        if (mainCallback == null || workerCallback == null) return false ;
        // initialize main handler
        mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The callback's return value goes back to Handler; false lets Handler's own
                // handleMessage run as well.
                return mainCallback.handle(msg);
            }
        });
        // initialize worker thread
        workerThread = new HandlerThread("android-channel-worker-thread");
        // The thread must be started first; getLooper() returns null for a thread that has not
        // started, and otherwise waits until its looper is ready.
        workerThread.start() ;
        // initialize worker handler
        workerHandler = new Handler(workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return workerCallback.handle(msg);
            }
        });
        // Set only after both handlers exist, so a call that fails the callback check can be
        // retried.
        started = true ;
        return true ;
    }

    // get associated main handler
    public Handler getMainHandler() { return mainHandler; }
    // get associated worker handler
    public Handler getWorkerHandler() { return workerHandler; }

    //==============
    // Constructors
    //==============

    // constructor
    public ChannelHandlers(MainCallback mainCallback, WorkerCallback workerCallback) {
        // set main and worker callbacks
        this.mainCallback = mainCallback ;
        this.workerCallback = workerCallback ;
        // initialize handlers
        initialize() ;
    }
}
