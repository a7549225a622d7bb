package cn.zalvotec.adlibrary.bean;

/**
 * One page of the ad dialog: an image resource and its title.
 */
public class AdInfo {
    private int activityImgId;
    private String title;

    public int getActivityImgId() {
        return activityImgId;
    }

    public void setActivityImgId(int activityImgId) {
        this.activityImgId = activityImgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
