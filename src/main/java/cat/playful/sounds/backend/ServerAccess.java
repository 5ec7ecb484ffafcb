package cat.playful.sounds.backend;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.UserAgentHeaderInterceptor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the popular-sounds server, whose address is the popular_sounds_url setting.
 */
public class ServerAccess {

    /**
     * The server's list, each sound carrying only its id and popularity, in the server's order;
     * null when the server can't be reached or its answer isn't a list.
     */
    public static List<Sound> getPopularSounds() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UserAgentHeaderInterceptor()).build();
        Request request = new Request.Builder().url(SoundsApplication.getInstance().getString(R.string.popular_sounds_url)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return new Gson().fromJson(response.body().string(), new TypeToken<List<Sound>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }
}
