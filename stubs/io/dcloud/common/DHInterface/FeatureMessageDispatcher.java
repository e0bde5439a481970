package io.dcloud.common.DHInterface;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for uni-app's message bus: a message goes to every listener registered then. */
public class FeatureMessageDispatcher {

    public interface MessageListener {
        void onReceiver(Object message);
    }

    private static final Set<MessageListener> listeners = new CopyOnWriteArraySet<>();

    public static void registerListener(MessageListener listener) {
        listeners.add(listener);
    }

    public static void unregisterListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchMessage(Object message) {
        for (MessageListener listener : listeners) {
            listener.onReceiver(message);
        }
    }
}
