/*
 * Shows a card whose banner image Picasso loads from the "bannerurl" extra, and tapping the card
 * opens the "clickurl" extra through an ACTION_VIEW intent. Without a banner URL the image view
 * keeps whatever the layout gives it. Without a click URL a tap does nothing.
 */
package engine.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import app.ids2.Ids;
import app.ids2.Layouts;

import flags.AppFlags;

public class MoreFeatureActivity extends Activity {

    /**
     * Set once in onCreate and read later by the card's click listener.
     */
    public String clickUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityMoreFeature);
        CardView cardView = findViewById(Ids.moreFeatureCard);
        ImageView bannerImage = findViewById(Ids.bannerImage);
        Intent i = getIntent();
        clickUrl=i.getStringExtra("clickurl");
        String bgImgUrl = i.getStringExtra("bannerurl");
        if(bgImgUrl!=null){
            Picasso.get().load(bgImgUrl).into(bannerImage);
        }
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(clickUrl!=null)
                   openUrl(MoreFeatureActivity.this,clickUrl);
            }
        });
    }
    public void openUrl(Context context, String data) {
        try {
            // Resets the shared AppFlags.adShowing flag before leaving for the viewer.
            AppFlags.adShowing = false;
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            // NEW_TASK lets this start the viewer even when the given context is not an Activity.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
