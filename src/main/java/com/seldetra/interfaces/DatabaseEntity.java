package com.seldetra.interfaces;

/**
 * Interphase implemented by any entity which is subject to be stored in the database.
 *
 */
public interface DatabaseEntity extends ICursorEntity {

    /**
     * Simple database save. Note that this does not depend on network, but only the database layer.
     */
    boolean saveToDatabase ();
}
