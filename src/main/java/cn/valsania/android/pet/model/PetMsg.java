/*
 * Plain public-field record for a message entry: icon, type, text content, video and image URLs,
 * and a timestamp.
 */
package cn.valsania.android.pet.model;

import java.util.Date;

public class PetMsg {
    public String icon;
    public String type;
    public String content;
    public String videoUrl;
    public String imageUrl;
    public Date time;
}
