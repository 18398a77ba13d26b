package cn.zenrevik.service.remote.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel form: the file path as a string, with null sent as the literal text "null", then the
 * quality int.
 */
public class DownloadSongInfo implements Parcelable {
	public String filePath;
	public int quality;
	/**
	 * The names the download-record code uses for the same two values: path is the file path and
	 * bitrate the quality (kbps). Whichever pair is set is sent; the receiver gets both filled.
	 */
	public String path;
	public int bitrate;
	
	public DownloadSongInfo() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String file = filePath != null ? filePath : path;
		if (file != null) {
			dest.writeString(file);
		} else {
			dest.writeString("null");
		}
		dest.writeInt(quality != 0 ? quality : bitrate);
	}
	
	public static final Parcelable.Creator<DownloadSongInfo> CREATOR = new Parcelable.Creator<DownloadSongInfo>() {
		@Override
		public DownloadSongInfo createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		@Override
		public DownloadSongInfo[] newArray(int size) {
			return createArray(size);
		}
	};
	
	private static DownloadSongInfo readFromParcel(Parcel in) {
	    DownloadSongInfo dsi = new DownloadSongInfo();
		dsi.filePath = in.readString();
		// A real path equal to "null" also comes back as null; an absent string makes equals
		// throw, so the writer must always send one.
		if(dsi.filePath.equals("null"))
		{
			dsi.filePath = null;
		}
		dsi.quality = in.readInt();
		dsi.path = dsi.filePath;
		dsi.bitrate = dsi.quality;
		return dsi;
	}
	
	private static DownloadSongInfo[] createArray(int size) {
		return new DownloadSongInfo[size];
	}
}
