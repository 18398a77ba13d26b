// DownloadDelegate2 is a Binder callback interface written by hand in the Java tree
// (DownloadDelegate2.java, with its own Stub and Proxy). Debian's aidl (Android 10) can only
// import a type it has a declaration for and cannot forward-declare an interface without
// generating it again, so the type is declared here as a parcelable: the interface carries
// CREATOR and writeToParcel, which write and read its binder (writeStrongBinder /
// Stub.asInterface(readStrongBinder)), so calls still reach the callback object, in this
// process or across processes. Use it only as an `in` argument.
package cn.zenrevik.service.remote.downloader;

parcelable DownloadDelegate2;
