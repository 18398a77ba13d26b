/*
 * Queries the device image store for a photo picker and groups the images into folders, newest
 * taken first. An "all photos" folder with id 0 always comes first and receives every accepted
 * image. Each distinct bucket id then gets its own folder, added in the order its first image
 * appears. Rows with no path, a missing or empty file, or a GIF when showGif is false are skipped.
 */
package cn.zenrevik.boom.ui.make.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.zenrevik.boom.ui.make.model.PhotoFolderInfo;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoTools {



    /**
     * 读取所有图片文件夹列表
     *
     * @param showGif 是否支持gif图片显示
     * @return 文件夹列表
     */
    public static List<PhotoFolderInfo> loadPhotoFolders(Context context, boolean showGif) {
        List<PhotoFolderInfo> list = new ArrayList<>();
        final String[] columns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,//文件路径信息
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA,//文件路径信息
        };

        List<PhotoFolderInfo> photos = new ArrayList<>();
        // albums finds a bucket's folder by id so each bucket gets exactly one folder, while
        // photos keeps the display order, with the all-photos folder at index 0.
        HashMap<Integer, PhotoFolderInfo> albums = new HashMap<>();
        PhotoFolderInfo allPhotosFolder = new PhotoFolderInfo();
        allPhotosFolder.setFolderId(0);
        allPhotosFolder.setName("所有照片");
        allPhotosFolder.setPhotos(new ArrayList<PhotoInfo>());
        photos.add(0, allPhotosFolder);

        Cursor cursor = null;
        try {
            // Rows come sorted by date taken, descending, so the first accepted image becomes the
            // cover of the all-photos folder and of each bucket folder.
            cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "", null, "datetaken DESC");
            if (cursor != null) {
                int bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                PhotoFolderInfo photoFolderInfo = null;
                while (cursor.moveToNext()) {
                    int currentBucketId = cursor.getInt(bucketIdIndex);
                    String bucketDisplayName = cursor.getString(bucketDisplayNameIndex);
                    int datePathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String sizePath = cursor.getString(datePathIndex);

                    // Rows with no path, or whose file is gone or empty, are dropped before any
                    // folder sees them.
                    if (sizePath == null) {
                        continue;
                    }
                    File file=new File(sizePath);
                    if(!file.exists() || file.length()<=0){
                        continue;
                    }
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setPhotoId(id);
                    photoInfo.setPhotoPath(sizePath);
                    photoInfo.setSize(file.length());
                    // The extension check ignores case. A GIF is flagged first, but when showGif
                    // is false it is skipped and reaches no folder.
                    if (sizePath != null && sizePath.toLowerCase().endsWith(".gif")) {
                        photoInfo.setGif(true);
                        if(!showGif){
                            continue;
                        }
                    }
                    //默认第一张作为文件夹封面
                    if (allPhotosFolder.getCover() == null) {
                        allPhotosFolder.setCover(photoInfo);
                    }
                    allPhotosFolder.getPhotos().add(photoInfo);

                    // The first photo seen for a bucket creates that bucket's folder, becomes its
                    // cover and appends the folder to the ordered list. Later photos are only
                    // added to it.
                    photoFolderInfo = albums.get(currentBucketId);
                    if (photoFolderInfo == null) {
                        photoFolderInfo = new PhotoFolderInfo();
                        photoFolderInfo.setPhotos(new ArrayList<PhotoInfo>());
                        photoFolderInfo.setFolderId(currentBucketId);
                        photoFolderInfo.setName(bucketDisplayName);
                        photoFolderInfo.setCover(photoInfo);
                        albums.put(currentBucketId, photoFolderInfo);
                        photos.add(photoFolderInfo);
                    }
                    photoFolderInfo.getPhotos().add(photoInfo);
                }
            }

        } catch (Exception e) {
            // Any exception during the query or the loop is printed and swallowed. The finally
            // block closes the cursor on both paths, and the method still returns the folders
            // built so far, which always include the all-photos folder, perhaps empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        list.addAll(photos);

        return list;
    }

}
