package cat.playful.sounds.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a row's child views under string keys, so one holder type serves every list layout.
 */
public class GenericRecyclerViewViewHolder extends RecyclerView.ViewHolder {

    private Map<String, View> views = new HashMap<>();

    public GenericRecyclerViewViewHolder(View itemView) {
        super(itemView);
    }

    public void setView(String key, View view) {
        views.put(key, view);
    }

    public <T extends View> T getView(String key, Class<T> type) {
        return type.cast(views.get(key));
    }
}
