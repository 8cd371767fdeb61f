package com.calvifen.marmiton.base.helper.error;

/**
 * The state is a plain int, and each implementation decides which values it accepts.
 */
public interface ErrorableAdapter {

    /**
     * Method to implement for setting the state of the last cell
     * @param state State of the last cell
     */
    void setLastCellState(int state);

}
