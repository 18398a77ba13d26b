package cn.zenrevik.service.local;

/**
 * The app's play delegate binder that RemoteServiceConnection registers with the player service
 * (one object kept across reconnects). Events go to the PlayDelegate set with
 * {@link #setDelegate}, which PlayProxy.setDelegate calls; the forwarding is AIDLPlayDelegateImpl's.
 */
public class LocalPlayDelegate extends AIDLPlayDelegateImpl {
}
