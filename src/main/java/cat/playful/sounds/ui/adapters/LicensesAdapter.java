package cat.playful.sounds.ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.beans.License;
import cat.playful.sounds.utils.GenericRecyclerViewViewHolder;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;

import java.util.List;

public class LicensesAdapter extends RecyclerView.Adapter<GenericRecyclerViewViewHolder>{

    /**
     * Held by reference and never changed here; getItemCount reads its size on each call.
     */
    private List<License> licensesList;

    public LicensesAdapter(List<License> licensesList) {
        this.licensesList = licensesList;
    }

    @Override
    public GenericRecyclerViewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_license, viewGroup, false);
        GenericRecyclerViewViewHolder viewHolder = new GenericRecyclerViewViewHolder(root);
        // These keys must match the ones read in onBindViewHolder, and the types requested there
        // must fit the views in item_license.
        viewHolder.setView("name", root.findViewById(R.id.license_name));
        viewHolder.setView("copyright", root.findViewById(R.id.license_copyright));
        viewHolder.setView("license", root.findViewById(R.id.license_text));
        viewHolder.setView("link", root.findViewById(R.id.license_url));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GenericRecyclerViewViewHolder holder, int position) {
        final License item = licensesList.get(position);
        holder.getView("name", TextView.class).setText(item.getName());
        if(item.getCopyright() != null) {
            holder.getView("copyright", TextView.class).setVisibility(View.VISIBLE);
            holder.getView("copyright", TextView.class).setText(item.getCopyright());
        } else {
            holder.getView("copyright", TextView.class).setVisibility(View.GONE);
            holder.getView("copyright", TextView.class).setText("");
        }
        if(item.getLicense() != null) {
            holder.getView("license", TextView.class).setVisibility(View.VISIBLE);
            holder.getView("license", TextView.class).setText(item.getLicense());
        } else {
            holder.getView("license", TextView.class).setVisibility(View.GONE);
            holder.getView("license", TextView.class).setText("");
        }
        // The listener captures this item, so a tap opens the URL of the license bound last to
        // this row. With a null URL the button is only hidden; its old listener stays but can't be
        // tapped while GONE.
        if(item.getUrl() != null) {
            holder.getView("link", ImageButton.class).setVisibility(View.VISIBLE);
            holder.getView("link", ImageButton.class).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Google Analytics
                    GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_VISIT_THIRD_PARTY_LIBRARY_WEBSITE);

                    // ACTION_VIEW on the parsed URL lets the system choose the app that opens it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getUrl()));
                    holder.itemView.getContext().startActivity(i);
                }
            });
        } else {
            holder.getView("link", ImageButton.class).setVisibility(View.GONE);
        }

        // Stores the bound License on the row view, so code holding only the view can read its
        // data back.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return licensesList.size();
    }
}
