package cn.zalvotec.device.data.remote.model;

import java.io.Serializable;

/**
 * The two installation photos of a device, by URL.
 */
public class InstallPicModel implements Serializable {
    public String CarImg;
    public String CarImg2;
}
