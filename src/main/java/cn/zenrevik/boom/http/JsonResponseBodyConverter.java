/*
 * Turns a response body into T by reading it as text, passing that text through
 * AccountUrlUtil.decrypt, logging the result and parsing it with the adapter.
 */
package cn.zenrevik.boom.http;

import android.util.Log;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;

    public JsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseResponse(value);
    }

    public T parseResponse(ResponseBody responseBody) throws IOException {
        // string() reads the whole body into memory at once, so the stream is fully consumed
        // before close.
        String json = AccountUrlUtil.decrypt(responseBody.string());
        responseBody.close();
        Log.i("converter", "解密的服务器数据：" + json);

        return adapter.fromJson(json);
    }
}
