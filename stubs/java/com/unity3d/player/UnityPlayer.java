/*
 * Stand-in for the Unity engine's UnityPlayer (the host's part of the bridge): Unity cannot run
 * here, so each message a plug-in sends to a GameObject is printed as one line and kept in order
 * for the example host and the tests to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + ": " + message;
        System.out.println(line);
        messages.add(line);
    }

    /** The messages sent so far, oldest first, each as "gameObject.method: message". */
    public static synchronized List<String> messages() {
        return new ArrayList<>(messages);
    }

    public static synchronized void clear() {
        messages.clear();
    }
}
