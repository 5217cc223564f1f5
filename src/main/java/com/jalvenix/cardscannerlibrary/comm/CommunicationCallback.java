/*
 * Callback that receives an integer error code from a backend communication.
 */
package com.jalvenix.cardscannerlibrary.comm;

public interface CommunicationCallback {
    void error(int errorCode);
}
