package cn.zalvotec.imagepicker.bean;

import java.io.Serializable;

/**
 * A picked image: its file path.
 */
public class ImageItem implements Serializable {
    public String path;
}
