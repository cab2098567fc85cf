package tagging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tags every call with the name of the API it belongs to (read back with {@code request.tag(String.class)}).
 */
public class TagInterceptor implements Interceptor {
    private final String apiName;

    public TagInterceptor(String apiName) {
        this.apiName = apiName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().tag(String.class, apiName).build());
    }
}
