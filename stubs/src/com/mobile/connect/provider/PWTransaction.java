// Stand-in for the PWConnect payment SDK's PWTransaction: the SDK has no Maven coordinate, so
// nothing is served.
package com.mobile.connect.provider;

/**
 * One payment transaction and the state it has reached.
 */
public class PWTransaction {
    private State state = State.CREATED;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Where a transaction stands.
     */
    public enum State {
        CREATED, SUCCESSFUL, FAILED
    }
}
