package com.mivalio.models.NLevelWorkFlowModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a catalogue product is drawn: its images, its text lines and its add/remove buttons. The
 * three lists start empty, so a product sent without them shows no image, text or button.
 */
public class LayoutData implements Serializable {

    /**
     * The empty defaults hold only when a key is absent. A key sent as JSON null still sets the
     * list to null.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images = new ArrayList<>();
    @SerializedName("lines")
    @Expose
    private List<Line> lines = new ArrayList<>();
    @SerializedName("buttons")
    @Expose
    private List<Button> buttons = new ArrayList<>();

    public List<Image> getImages() {
        return images;
    }

    public List<Line> getLines() {
        return lines;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    /**
     * Serializable, like the other nested types, because a Datum holds a LayoutData and Java
     * serialization of a Datum needs every field's type to be serializable.
     */
    public static class Image implements Serializable {

        /**
         * Image style, one of the Constants.NLevelImageStyles values.
         */
        @SerializedName("size")
        @Expose
        private int size;
        /**
         * Image URL.
         */
        @SerializedName("data")
        @Expose
        private String data;

        /**
         * A primitive, so a missing size reads as 0.
         */
        public int getSize() {
            return size;
        }

        /**
         * Null when no URL is sent.
         */
        public String getData() {
            return data;
        }
    }

    public static class Line implements Serializable {

        @SerializedName("data")
        @Expose
        private String data;
        /**
         * Font style code, passed to Font.getTypeFaceNLevel.
         */
        @SerializedName("style")
        @Expose
        private int style;

        /**
         * A missing text becomes "", so empty lines can be checked without a null test.
         */
        public String getData() {
            return data == null ? "" : data;
        }

        /**
         * A missing style reads as 0.
         */
        public int getStyle() {
            return style;
        }
    }

    public static class Button implements Serializable {

        /**
         * Button kind, one of the Constants.NLevelButtonType values (0 = no button).
         */
        @SerializedName("type")
        @Expose
        private int type;

        /**
         * A missing type reads as 0, which is the same as no button.
         */
        public int getType() {
            return type;
        }
    }
}
