/*
 * A one-field bean that Gson fills from an upload answer; url stays null when the answer lacks it.
 */
package cn.zenrevik.boom.http.bean.user;

/**
 * Answer of an image upload: the URL of the stored image.
 */
public class UploadHeadResult {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
