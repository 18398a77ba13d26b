// Path and quality of a cached or downloaded song, returned by the local service's queries.
package cn.zenrevik.service.remote.downloader;

parcelable DownloadSongInfo;
