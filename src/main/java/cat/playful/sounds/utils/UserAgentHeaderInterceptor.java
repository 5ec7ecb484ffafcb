/*
 * Adds a User-Agent header to each outgoing OkHttp request, built from the app's version name and
 * the platform's http.agent property.
 */
package cat.playful.sounds.utils;

import android.content.pm.PackageManager;

import cat.playful.sounds.SoundsApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Kept as "unknown" when the package lookup fails.
        String versionName = "unknown";

        try {
            versionName = SoundsApplication.getInstance().getPackageManager().getPackageInfo(SoundsApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // header() replaces any User-Agent already on the request rather than adding a second one.
        Request.Builder builder = chain.request().newBuilder().header("User-Agent", "ExampleStudio/Android/" + versionName + " [" + System.getProperty("http.agent") + "]");

        return chain.proceed(builder.build());
    }
}
