package com.mivalio.appdata;

/**
 * Groups of keys shared by the screens.
 */
public interface Keys {

    /**
     * Keys of intent extras.
     */
    interface Extras {
    }

    /**
     * Keys of payment meta data.
     */
    interface MetaDataKeys {
    }
}
