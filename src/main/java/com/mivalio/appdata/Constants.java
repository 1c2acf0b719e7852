/*
 * Enums that turn server integers into app values: resource ids for labels, colors and layouts,
 * upload states and folder names. Lookups of task status, task type, layout and button fall back
 * to a fixed entry on an unknown integer instead of failing.
 */
package com.mivalio.appdata;

import android.content.Context;

import com.mivalio.R;

/**
 * Values the app and the server agree on: task statuses and types, upload states, file folders
 * and the N-level catalogue's layouts, image styles and buttons.
 */
public interface Constants {

    enum TaskStatus {
        /**
         * The value is the server's integer; values 5 and 11–20 have no entry here.
         */
        ASSIGNED(0, R.string.status_assigned, R.color.status_assigned),
        STARTED(1, R.string.status_started, R.color.status_started),
        SUCCESSFUL(2, R.string.status_successful, R.color.status_successful),
        FAILED(3, R.string.status_failed, R.color.status_failed),
        /**
         * Some statuses share a color: arrived uses the started color, and declined, cancelled and
         * deleted use the failed color.
         */
        ARRIVED(4, R.string.status_arrived, R.color.status_started),
        UNASSIGNED(6, R.string.status_unassigned, R.color.status_unassigned),
        ACCEPTED(7, R.string.status_accepted, R.color.status_assigned),
        DECLINED(8, R.string.status_declined, R.color.status_failed),
        CANCELLED(9, R.string.status_cancelled, R.color.status_failed),
        DELETED(10, R.string.status_deleted, R.color.status_failed),
        SCHEDULED(21, R.string.status_scheduled, R.color.status_unassigned);

        public final int value;
        public final int passiveResourceId;
        public final int colorResourceId;

        TaskStatus(int value, int passiveResourceId, int colorResourceId) {
            this.value = value;
            this.passiveResourceId = passiveResourceId;
            this.colorResourceId = colorResourceId;
        }

        /**
         * An unknown value reads as unassigned.
         */
        public static TaskStatus getTaskStatusByValue(int value) {
            for (TaskStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNASSIGNED;
        }

        public static int getColorRes(int value) {
            // For example, getColorRes(5) finds no status, falls back to UNASSIGNED and returns
            // its color.
            return getTaskStatusByValue(value).colorResourceId;
        }
    }

    enum TaskType {
        PICK_UP(0),
        DELIVERY(1),
        APPOINTMENT(2),
        MOBILE_WORKFORCE(3);

        public final int value;

        TaskType(int value) {
            this.value = value;
        }

        /**
         * An unknown value, such as 7, reads as PICK_UP.
         */
        public static TaskType getTaskByValue(int value) {
            for (TaskType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return PICK_UP;
        }
    }

    /**
     * Where an image or document is in its upload. Only an upload in progress keeps the file
     * from being deleted.
     */
    enum ActionEvent {
        LOADING(R.string.loading, true),
        UPLOADING(R.string.uploading, false),
        SUCCESSFULLY_UPLOADED(R.string.uploaded, true),
        /**
         * SUBMIT_IDLE reuses the uploaded message, so the two states look the same on screen.
         */
        SUBMIT_IDLE(R.string.uploaded, true);

        private final int messageId;
        private final boolean idle;

        ActionEvent(int messageId, boolean idle) {
            this.messageId = messageId;
            this.idle = idle;
        }

        public boolean isIdle() {
            return idle;
        }

        public String getMessage(Context context) {
            // Needs a context because only the string resource id is stored.
            return context.getString(messageId);
        }
    }

    enum FileType {
        /**
         * The directory string is the folder name used for this kind of file.
         */
        IMAGES("Images"),
        DOCUMENTS("Documents");

        public final String directory;

        FileType(String directory) {
            this.directory = directory;
        }
    }

    enum NLevelLayoutType {
        LIST_LAYOUT(1, R.layout.list_item_nlevel_product),
        MAP_LAYOUT(2, R.layout.list_item_nlevel_map);

        /**
         * layoutValue is the server's integer; layoutId is the layout resource to inflate.
         */
        public final int layoutValue;
        public final int layoutId;

        NLevelLayoutType(int layoutValue, int layoutId) {
            this.layoutValue = layoutValue;
            this.layoutId = layoutId;
        }

        /**
         * An unknown value gets the list layout.
         */
        public static int getLayoutModeByValue(int value) {
            // Returns a layout resource id, not a layout value: 2 gives the map layout, anything
            // else the list layout.
            return value == MAP_LAYOUT.layoutValue ? MAP_LAYOUT.layoutId : LIST_LAYOUT.layoutId;
        }
    }

    enum NLevelImageStyles {
        NONE(0),
        SMALL(1),
        LARGE(2);

        /**
         * The integer the server uses for the image style.
         */
        public final int appStyleValue;

        NLevelImageStyles(int appStyleValue) {
            this.appStyleValue = appStyleValue;
        }
    }

    enum NLevelButtonType {
        /**
         * NONE has button id 0, so callers must treat 0 as "no view" rather than look it up.
         */
        NONE(0, 0),
        ADD_REMOVE(1, R.id.tvAddRemoveButton),
        PLUS_MINUS(2, R.id.llButtonsLayout);

        public final int value;
        public final int buttonId;

        NLevelButtonType(int value, int buttonId) {
            this.value = value;
            this.buttonId = buttonId;
        }

        /**
         * The id of the view that holds the product's buttons; 0 for a product without one.
         */
        public static int getButtonIdByValue(int value) {
            for (NLevelButtonType type : values()) {
                if (type.value == value) {
                    return type.buttonId;
                }
            }
            // An unknown value reads as NONE and returns 0.
            return NONE.buttonId;
        }
    }
}
