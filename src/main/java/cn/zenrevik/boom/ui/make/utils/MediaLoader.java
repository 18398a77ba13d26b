/*
 * Reads the device's images and videos from MediaStore and groups them into picker folders.
 * loadPhotoFolders builds an aggregate folder first, then one folder per storage bucket in the
 * order buckets first appear, and, when asked, splices in the aggregate video folder from
 * loadVideoFolders at the second slot. Both loaders sort newest first by date taken, drop rows
 * whose file is missing or empty, make the first kept item each folder's cover, and catch query
 * errors by printing them. calculateScaledSize is a separate helper for centerCrop and fitCenter
 * sizing.
 */
package cn.zenrevik.boom.ui.make.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.zenrevik.boom.ui.make.model.PhotoFolder;
import cn.zenrevik.boom.ui.make.model.PhotoInfo;
import cn.zenrevik.boom.ui.make.model.VideoFolder;
import cn.zenrevik.boom.ui.make.model.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaLoader {

	/**
	 * Upper-case extensions; loadVideoFolders compares ignoring case, so .mp4 and .MP4 both pass.
	 */
	protected static final String[] videoSuffixes = new String[] {
		"MP4", "AVI", "3GP", "WMV", "HEVC", "M4V", "MOV"
	};

	/**
	 * Returns folders with the aggregate at index 0; a GIF is marked and, when includeGif is
	 * false, left out of every folder.
	 */
	public static List<PhotoFolder> loadPhotoFolders(Context context, boolean includeGif, boolean includeVideo) {
		List<PhotoFolder> photoFolders = new ArrayList<>();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATA, 
				MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
		ArrayList<PhotoFolder> foldersList = new ArrayList<>();
		HashMap<Integer, PhotoFolder> folderMap = new HashMap<>();
		PhotoFolder allPhotoFolder = new PhotoFolder();
		allPhotoFolder.setBucketId(0);
		allPhotoFolder.setName("所有照片");
		allPhotoFolder.setPhotos(new ArrayList<PhotoInfo>());
		// The aggregate folder is added before the query so it is present even when no image
		// qualifies.
		foldersList.add(0, allPhotoFolder);
		Cursor cursor = null;
		try {
			cursor = MediaStore.Images.Media.query(context.getContentResolver(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if (cursor != null) {
				int folderNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int folderIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				while (cursor.moveToNext()) {
					int folderId = cursor.getInt(folderIdColumnIndex);
					String folderName = cursor.getString(folderNameColumnIndex);
					final int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					final int photoIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					final int photoId = cursor.getInt(photoIdIndex);
					final String path = cursor.getString(dataColumnIndex);
					if (path == null) {
						continue;
					}
					File imageFile = new File(path);
					// Rows pointing at a deleted or zero-length file are skipped, so every size
					// stored through setSize is positive.
					if (!imageFile.exists() || imageFile.length() <= 0) {
						continue;
					}
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.setIndex(photoId);
					photoInfo.setPath(path);
					photoInfo.setSize(imageFile.length());
					// 检查是否是 gif 文件
					if (path != null && path.toLowerCase().endsWith(".gif")) {
						photoInfo.setGif(true);
						// setGif runs before this check, but a skipped object is dropped, so only
						// kept GIFs carry the flag into a folder.
						if (!includeGif) {
							continue;
						}
					}
					if (allPhotoFolder.getCover() == null) {
						allPhotoFolder.setCover(photoInfo);
					}
					allPhotoFolder.getPhotos().add(photoInfo);
					// The first sighting of a bucket creates its folder and appends it to
					// foldersList, so folder order follows the newest photo in each bucket.
					PhotoFolder photoFolder = folderMap.get(folderId);
					if (photoFolder == null) {
						photoFolder = new PhotoFolder();
						photoFolder.setPhotos(new ArrayList<PhotoInfo>());
						photoFolder.setBucketId(folderId);
						photoFolder.setName(folderName);
						photoFolder.setCover(photoInfo);
						folderMap.put(folderId, photoFolder);
						foldersList.add(photoFolder);
					}
					photoFolder.getPhotos().add(photoInfo);
				}
			}
			// Copied only after the loop; if the query or loop throws, photoFolders stays empty
			// and only the video folder, if any, is returned.
			photoFolders.addAll(foldersList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if(includeVideo) {
			// 所有视频的文件夹插入到第二个位置
			List<VideoFolder> videoFolders = loadVideoFolders(context, videoSuffixes);
			// loadVideoFolders always returns at least its aggregate folder, so with includeVideo
			// that folder is inserted even when it holds no videos; the per-bucket video folders
			// are not added.
			if (videoFolders != null && videoFolders.size() > 0) {
				if (photoFolders.size() > 0) {
					photoFolders.add(1, videoFolders.get(0));
				} else {
					photoFolders.add(videoFolders.get(0));
				}
			}
		}
		
		return photoFolders;
	}
	
	/**
	 * 加载磁盘上的视频集合
	 * 
	 * @param suffixes
	 *            视频文件的后缀
	 */
	public static List<VideoFolder> loadVideoFolders(Context context, String[] suffixes) {

		// A null or empty suffix array turns extension filtering off.
		boolean needSuffix = suffixes != null && suffixes.length > 0;

		// Width and height columns are queried only from API 16; below that both stay 0.
		boolean hasWidthHeightColumns = Build.VERSION.SDK_INT >= 16;

		String[] mediaColumns = null;

		if (hasWidthHeightColumns) {
			mediaColumns = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
					MediaStore.Video.Media.DATA};
		} else {
			mediaColumns = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA};
		}

		ArrayList<VideoFolder> videoFolders = new ArrayList<>();
		SparseArray<VideoFolder> videoFolderSparseArray = new SparseArray<>();
		Cursor cursor = null;
		VideoFolder allVideoFolder = new VideoFolder();
		allVideoFolder.setBucketId(0);
		allVideoFolder.setName("视频");
		allVideoFolder.setPhotos(new ArrayList<PhotoInfo>());
		videoFolders.add(0, allVideoFolder);
		try {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, "", null,
					MediaStore.Video.Media.DATE_TAKEN + " DESC");
			if (cursor == null) {
				// Even without a cursor the caller gets the empty aggregate folder at index 0.
				return videoFolders;
			}


			int folderNameColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int folderIdColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
			// -1 marks the column indexes as unresolved; they are looked up once, on the first row
			// that passes the path and suffix checks.
			int videoIdColumnIndex = -1;
			int videoPathColumnIndex = -1;
			int videoDurationIndex = -1;
			int videoWidthColumnIndex = -1;
			int videoHeightColumnIndex = -1;

			while (cursor.moveToNext()) {
				String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

				if (TextUtils.isEmpty(videoPath)) {
					continue;
				}

				if (needSuffix) {
					// Text after the last dot; a path with no dot gives lastIndexOf -1, so the
					// whole path is compared. For example "/a/clip.Mov" gives "Mov", which matches
					// "MOV".
					String videoSuffix = videoPath.subSequence(videoPath.lastIndexOf('.') + 1, videoPath.length()).toString();
					boolean isUnknownSuffix = true;
					for (String suffix : suffixes) {
						if (!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase(videoSuffix)) {
							isUnknownSuffix = false;
							break;
						}
					}

					if (isUnknownSuffix) {
						continue;
					}
				}

				int folderId = cursor.getInt(folderIdColumnIndex);
				if (videoIdColumnIndex == -1) {
					videoIdColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					videoPathColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					videoDurationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
					if (hasWidthHeightColumns) {
						videoWidthColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
						videoHeightColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
					}
				}
				String folderName = cursor.getString(folderNameColumnIndex);
				final int videoId = cursor.getInt(videoIdColumnIndex);
				final String path = cursor.getString(videoPathColumnIndex);
				// MediaStore stores DURATION in milliseconds; it is copied as is into VideoInfo.
				final long duration = cursor.getLong(videoDurationIndex);
				//视频的宽高
				int width = 0;
				int height = 0;
				if (hasWidthHeightColumns) {
					width = cursor.getInt(videoWidthColumnIndex);
					height = cursor.getInt(videoHeightColumnIndex);
				}
				File videoFile = new File(path);
				if (!videoFile.exists() || videoFile.length() <= 0) {
					continue;
				}
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setIndex(videoId);
				videoInfo.setPath(path);
				videoInfo.setSize(videoFile.length());
				// path and dataPath hold the same string here.
				videoInfo.setDataPath(path);
				videoInfo.setDuration(duration);
				videoInfo.setWidth(width);
				videoInfo.setHeight(height);
				if (allVideoFolder.getCover() == null) {
					allVideoFolder.setCover(videoInfo);
				}
				allVideoFolder.getPhotos().add(videoInfo);
				// The SparseArray keyed by bucket id does what the HashMap does for photos: one
				// VideoFolder per bucket, covered by its newest video.
				VideoFolder videoFolder = videoFolderSparseArray.get(folderId);
				if (videoFolder == null) {
					videoFolder = new VideoFolder();
					videoFolder.setBucketId(folderId);
					videoFolder.setName(folderName);
					videoFolder.setPhotos(new ArrayList<PhotoInfo>());
					videoFolder.setCover(videoInfo);
					videoFolderSparseArray.put(folderId, videoFolder);
					videoFolders.add(videoFolder);
				}
				videoFolder.getPhotos().add(videoInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videoFolders;
	}

	/**
	 * instanceof is false for null, so a null argument returns false.
	 */
	public static boolean isVideoInfo(PhotoInfo photoInfo) {
		if (photoInfo != null && photoInfo instanceof VideoInfo) {
			return true;
		}
		return false;
	}
	
	/**
	 * 计算 scaleType 为 centerCrop 或 fitCenter 情况下缩放后的图片大小
	 *
	 * @param isCenterCrop scaleType 为 centerCrop 还是 fitCenter
	 */
	public static int[] calculateScaledSize(float rawWidth, float rawHeight, float targetWidth, float targetHeight,
			boolean isCenterCrop) {
		// Example: raw 200x100 into a 100x100 target gives scaleWidth 0.5 and scaleHeight 1.0.
		// centerCrop takes the larger scale so both sides cover the target, giving 200x100;
		// fitCenter takes the smaller so both fit inside, giving 100x50.
		float scaleWidth = 1.0f * targetWidth / rawWidth;
		float scaleHeight = 1.0f * targetHeight / rawHeight;
		if (isCenterCrop) {
			if (scaleWidth >= scaleHeight) {
				float scale = 1.0f * targetWidth / rawWidth;
				// The int cast truncates toward zero, so a result can fall one pixel short of the
				// target side.
				return new int[] {(int) (rawWidth * scale), (int) (rawHeight * scale)};
			} else {
				float scale = scaleHeight;
				return new int[] {(int) (rawWidth * scale), (int) (rawHeight * scaleHeight)};
			}
		} else {
			if (scaleWidth <= scaleHeight) {
				float scale = 1.0f * targetWidth / rawWidth;
				return new int[] {(int) (rawWidth * scale), (int) (rawHeight * scale)};
			} else {
				float scale = scaleHeight;
				return new int[] {(int) (rawWidth * scale), (int) (rawHeight * scaleHeight)};
			}
		}
	}



}
