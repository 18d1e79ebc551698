package cn.valsania.android.pet.model;

import cn.valsania.android.pet.util.NetUtil;

import java.io.Serializable;

/**
 * Image or video attached to a pet, shop, product or dynamic.
 */
public class Affix implements Serializable {
    private Long id;
    /**
     * Server path, or a local file path while isloc.
     */
    private String url;
    /**
     * Picked on this device and not uploaded yet.
     */
    private boolean isloc;
    /**
     * When true, info holds the video address.
     */
    private boolean video;
    /**
     * Video address when video.
     */
    private String info;

    /**
     * Absolute address for loading: a local file as is, a server path with the host.
     */
    public String getRealUrl() {
        // isloc must be right. A local path with the flag off would get the host put in front.
        return isloc ? url : NetUtil.getImg(url);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isIsloc() {
        return isloc;
    }

    public void setIsloc(boolean isloc) {
        this.isloc = isloc;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
