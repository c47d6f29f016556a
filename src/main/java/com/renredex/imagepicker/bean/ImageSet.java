package com.renredex.imagepicker.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One album of local media: its name and the items in it.
 */
public class ImageSet implements Serializable {

    public String name;
    public List<ImageItem> imageItems;
}
