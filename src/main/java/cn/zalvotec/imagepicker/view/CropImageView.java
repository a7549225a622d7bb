package cn.zalvotec.imagepicker.view;

/**
 * The crop frame's shapes; the plain picker does not crop.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
