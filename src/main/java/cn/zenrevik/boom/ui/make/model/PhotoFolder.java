/*
 * Holds one album for the picker: a display name, a cover item and its item list. MediaLoader
 * fills one of these per storage bucket, plus an aggregate folder with bucket id 0 that collects
 * every kept item.
 */
package cn.zenrevik.boom.ui.make.model;

import java.util.List;

public class PhotoFolder {
    private int bucketId;
    private String name;
    private PhotoInfo cover;
    private List<PhotoInfo> photos;

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PhotoInfo getCover() {
        return cover;
    }

    public void setCover(PhotoInfo cover) {
        this.cover = cover;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }
}
