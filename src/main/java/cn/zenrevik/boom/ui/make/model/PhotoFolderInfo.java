/*
 * Plain holder for one photo folder: id, display name, cover photo and photo list.
 * FolderListAdapter reads the name, the cover's path and the list size, so cover and photos must
 * be set before a folder is shown.
 */
package cn.zenrevik.boom.ui.make.model;

import java.util.List;

public class PhotoFolderInfo {
    private int folderId;
    private String name;
    private PhotoInfo cover;
    private List<PhotoInfo> photos;

    public void setFolderId(int folderId){
        this.folderId = folderId;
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
