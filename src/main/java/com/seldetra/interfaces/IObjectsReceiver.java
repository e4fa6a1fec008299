package com.seldetra.interfaces;

import androidx.annotation.IdRes;

/**
 * Unpredictable object receiver. This is special interface which allow, to obtain some pass some objects which
 * can be different from each other, and can have somekind informative flag to parse it correctly within the receiver,
 * but might be surprised:
 * <ul>
 * <li>How am i going to identify different kinds of objects?</li>
 * <li>Types might be some of implemented interface... Yes, what should I do of it?</li>
 * <li>Why to use it?</li>
 * </ul>
 * Easy! Just use <code>instanceof</code> keyword if something gives objects as a result. Otherwise if it is some my
 * own custom result - use <code>switch</code>, <code>if else</code> blocks.<br>
 *
 */
public interface IObjectsReceiver {

    /**
     * Catch resulted objects. Result can be anything. Receiver depending on type can start some
     * Intents or do some particular behaviour.
     *
     * @param resultId
     *            Unique ID of result.
     * @param objects
     *            Resulted objects.
     */
    void onObjectsReceived (@IdRes int resultId, Object... objects);
}
