/*
 * Receives the stages of an asynchronous HttpClient download: a start notice with the full size,
 * progress for each written chunk, and a finish or failure notice. Each passes the client, so one
 * listener can tell several downloads apart.
 */
package cn.zenrevik.player.http;

/**
 * Callbacks of an asynchronous {@link HttpClient} download, delivered on the client's handler.
 */
public interface HttpNotifyListener {

    /** The server answered; filesize is the full size of the resource in bytes. */
    void IHttpNotifyStart(HttpClient client, int filesize, ResponseData result);

    /**
     * A chunk was written: total is the full size, size the bytes now in the file (a resumed part
     * included), data/offset the chunk just received.
     */
    void IHttpNotifyProgress(HttpClient client, int total, int size, byte[] data, int offset);

    void IHttpNotifyFinish(HttpClient client, ResponseData result);

    void IHttpNotifyFailed(HttpClient client, ResponseData result);
}
