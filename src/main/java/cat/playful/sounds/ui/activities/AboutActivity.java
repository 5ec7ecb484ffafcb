/*
 * Shows the About screen: the app name with its installed version, legal text with tappable links,
 * credits, and buttons that open a store search, an email draft, the privacy policy, the developer
 * page and the licenses screen. Each outbound button reports an analytics event before launching
 * its intent. The store and email intents are first checked with resolveActivity, so a missing
 * handler produces a toast instead of a launch. Tapping the large icon counts toward a hidden
 * image and sound whose MediaPlayer is created on demand and released in onPause.
 */
package cat.playful.sounds.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cat.playful.sounds.R;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

public final class AboutActivity extends AppCompatActivity {

    /**
     * Taps on the large icon since this instance was created. Only the values 8 and 16 trigger
     * anything, and it keeps counting past 16, so the reveal happens once per instance.
     */
    private int clicks = 0;
    /**
     * Created on the sixteenth tap and released in onPause; null means no player is held.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.title_about);

        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home and is
        // treated as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(R.string.menu_drawer_close);

        TextView aboutAppName = findViewById(R.id.about_app_name);
        try {
            // Flags 0 asks only for basic package info, which is enough for versionName. If the
            // lookup fails, the title falls back to the bare app name.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            aboutAppName.setText(getString(R.string.app_name) + " " + pinfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            aboutAppName.setText(getString(R.string.app_name));
        }

        ((TextView)findViewById(R.id.about_legal_info_main)).setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView)findViewById(R.id.about_credits)).setText(UiUtils.getCreditsHtmlString());

        Button checkOtherApps = findViewById(R.id.check_other_apps);
        checkOtherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://search?q=pub:Studio.example"));

                GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_CHECK_OTHER_APPS);
                // resolveActivity returns null when no installed app handles the market scheme,
                // for example on a device without a store. The toast then replaces a startActivity
                // call that would throw ActivityNotFoundException.
                if (getPackageManager().resolveActivity(i, 0) != null)
                    startActivity(i);
                else
                    Toast.makeText(AboutActivity.this, R.string.check_other_apps_intent_failed,
                            Toast.LENGTH_SHORT).show();
            }
        });

        Button suggest = findViewById(R.id.send_suggestion);
        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the possible handlers to email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "info@studio.example", null));
                // The placeholder is kept if the package lookup fails, so the subject format still
                // receives both of its arguments.
                String versionName = "unknown";
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = pinfo.versionName;
                }
                catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.suggestion_subject, getString(R.string.app_name), versionName));

                GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_SEND_SUGGESTION);
                if (getPackageManager().resolveActivity(emailIntent, 0) != null)
                    startActivity(emailIntent);
                else
                    Toast.makeText(AboutActivity.this, R.string.suggestion_email_intent_failed,
                            Toast.LENGTH_SHORT).show();
            }
        });

        Button privacyPolicy = findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getString(R.string.about_privacy_policy_url);
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_VISIT_PRIVACY_POLICY);
                startActivity(i);
            }
        });

        ImageView developer = findViewById(R.id.about_developed_by);
        developer.setContentDescription("Studio.example");
        developer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.studio.example/";
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_VISIT_DEVELOPER_WEBPAGE);
                startActivity(i);
            }
        });

        Button opensourceLicenses = findViewById(R.id.about_opensource_licenses);
        opensourceLicenses.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An explicit intent to an in-app screen, so no resolve check is needed and no
                // analytics event is sent.
                startActivity(new Intent(AboutActivity.this, LicensesActivity.class));
            }
        });

        findViewById(R.id.about_icon_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks++;
                // The eighth tap only shows a hint. The sixteenth swaps the icon drawable, logs
                // the event, shows a toast and plays the sound.
                if (clicks == 8)
                    Toast.makeText(AboutActivity.this, R.string.about_easter_egg_not_here,
                            Toast.LENGTH_SHORT).show();
                else if (clicks == 16) {
                    GoogleAnalyticsHelper.trackEvent(GoogleAnalyticsHelper.EVENT_VIEW_EASTER_EGG);
                    ((ImageView)view).setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                            R.drawable.icon_big_easter_egg, getTheme()));
                    Toast.makeText(AboutActivity.this, "¡Plátano!", Toast.LENGTH_SHORT).show();
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                    else {
                        // The player is created from the raw resource and kept in the field so
                        // onPause can stop and release it.
                        mediaPlayer = MediaPlayer.create(AboutActivity.this, R.raw.easter_egg);
                        mediaPlayer.start();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only after creation, so each return from a launched store,
        // mail or browser screen reports entry again. This is matched by trackExitView in onPause.
        GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_ABOUT);
    }

    @Override
    protected void onPause() {
        // Stopping and releasing frees the player's native resources while the screen is hidden.
        // Setting the field to null marks that no player is held, so the field never points at a
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        GoogleAnalyticsHelper.trackExitView();

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The up arrow is handled as a back press. Any other item goes to the superclass, whose
        // result is returned as whether the item was consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
