package com.jalvenix.cardscannerlibrary;

/**
 * Steps of the exchange with a container's unit: 1 = initialize, 2 = get unit id,
 * 3 = get session key, 4 = set card.
 */
public class CommunicationStateMachine {
    public int state = 1;

    public void nextState() {
        if (state < 4) {
            state++;
        }
    }
}
