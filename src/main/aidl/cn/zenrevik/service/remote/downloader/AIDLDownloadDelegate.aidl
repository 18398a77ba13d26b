// AIDLDownloadDelegate is a Binder callback interface written by hand in the Java tree; it is
// declared as a parcelable for the same reason as DownloadDelegate2 (see DownloadDelegate2.aidl):
// its CREATOR and writeToParcel pass its binder. Use it only as an `in` argument.
package cn.zenrevik.service.remote.downloader;

parcelable AIDLDownloadDelegate;
