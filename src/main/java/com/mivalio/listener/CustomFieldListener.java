package com.mivalio.listener;

import com.mivalio.models.userdata.Item;

/**
 * Hears a custom field's changes: which field was touched, and a document deleted from it.
 */
public interface CustomFieldListener {
    void setCustomFieldPosition(Item item);

    /**
     * Position of the document being deleted from the field.
     */
    void deleteCustomFieldDocument(int position);
}
