package com.amazon.alta.h2clientservice.internal.communication;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.alta.h2clientservice.H2Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class to handle the sending and receiving of local broadcast
 * messages.
 */
public class InternalCommunicator {

    private static final String TAG = InternalCommunicator.class.getSimpleName();

    private final LocalBroadcastManager mLocalBroadcastManager;

    private final List<BroadcastReceiver> mReceiverPool;

    /**
     * Singleton instantiation.
     */
    private static final class LazyObjectHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and JVM class
         * initialisation makes this creation thread-safe without locking.
         */
        private static final InternalCommunicator INSTANCE = new InternalCommunicator();
    }

    public static InternalCommunicator getInstance() {
        return LazyObjectHolder.INSTANCE;
    }

    private InternalCommunicator() {
        // Broadcasts through LocalBroadcastManager are delivered only to receivers registered in
        // this same process.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(H2Application.getAppContext());
        mReceiverPool = new ArrayList<>();
    }

    /**
     * Unregisters all registered receivers from the broadcast manager so
     * no messages are delivered to them.
     */
    public final void signOutAllReceivers() {
        for (final BroadcastReceiver receiver : mReceiverPool) {
            if (receiver != null) {
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
        }
        mReceiverPool.clear();
    }

    /**
     * Broadcasts a message to all other H2 components. This can be called from any component, and
     * the communicator will push out messages to other applicable components.
     *
     * @param message Message to deliver, used as the intent action.
     */
    public final void broadcastMessage(final String message) {
        // The message becomes the intent action, so only receivers registered under an equal
        // message string get it.
        mLocalBroadcastManager.sendBroadcast(new Intent(message));
    }

    /**
     * Registers receiver for message.
     *
     * @param message {@link String} Message for which receiver will be listening to.
     * @param receiver {@link BroadcastReceiver} Broadcast receiver that will be notified on message
     *                                           delivery.
     */
    public final void registerReceiver(final String message, final BroadcastReceiver receiver) {
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(message));
        // The receiver is kept in the pool so that signOutAllReceivers can unregister it later.
        mReceiverPool.add(receiver);
    }
}
