/*
 * Gives Retrofit its JSON converters, all built on one Gson instance. Requests are written through
 * a Gson adapter for the parameter type. Responses are read straight into the declared type when
 * that type is the envelope. Otherwise they are read into BaseHttpResult of that type and
 * unwrapped to its data.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.boom.http.bean.BaseHttpResult;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory of {@link RetrofitClient}: request bodies are written as JSON by
 * JsonRequestBodyConverter, response bodies decrypted and parsed by JsonResponseBodyConverter,
 * and unwrapped from their envelope when the method returns the payload.
 */
public class JsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static JsonConverterFactory create() {
        return new JsonConverterFactory(new Gson());
    }

    private JsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The choice is made when Retrofit asks for the converter for a method's return type, not
        // for each response.
        if (!GsonConverterFactory.isEnvelope(type)) {
            // The method returns the payload: the envelope is read and unwrapped here, as
            // RetrofitClient.request would.
            JsonResponseBodyConverter<?> envelope = new JsonResponseBodyConverter<>(
                    gson.getAdapter(TypeToken.getParameterized(BaseHttpResult.class, type)));
            // Example: for a method returning User, the adapter is built for BaseHttpResult<User>,
            // so {"status":200,"data":{...}} is read whole and extractData hands on the data
            // object. The unchecked cast lets the lambda stand as the converter for the wildcard
            // type.
            return (Converter<ResponseBody, Object>) value -> new RetrofitClient.ServerResponseFunc<>()
                    .extractData((BaseHttpResult) envelope.convert(value));
        }
        // Envelope types are read as they are, so status and msg stay available to the caller.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }
}
