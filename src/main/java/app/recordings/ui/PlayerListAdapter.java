/*
 * Shows the recordings in the player screen as RecyclerView rows. The row at the hosting
 * PlayerActivity's currentIndex is highlighted, and it shows a VU meter while media is playing.
 * Taps on a row pass its adapter position to a PositionClickListener. Highlighting reads the
 * activity's state only during binding, so a change in currentIndex or playback shows up only when
 * rows are rebound, for example after a notify call.
 */
package app.recordings.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.activity.PlayerActivity;

import app.model.AudioFile;
import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.List;

public class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.PlayerItemHolder> {

    public List<AudioFile> recordings;
    public PositionClickListener listener;
    public Context context;

    /**
     * The context must be a PlayerActivity because onBindViewHolder casts it. The listener may be
     * null, in which case row taps are ignored.
     */
    public PlayerListAdapter(Context context, List<AudioFile> recordings, PositionClickListener listener) {

        this.context = context;
        this.recordings = recordings;
        this.listener = listener;

    }


    @Override
    public PlayerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_player, parent, false);
        return new PlayerItemHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayerItemHolder holder, int position) {

        AudioFile fileInfo = recordings.get(position);

        holder.titleView.setText(fileInfo.getName());

        // Example: with currentIndex 2, only row 2 gets colorPrimaryDark, and its meter is visible
        // only while isMediaPlaying() is true.
        if (((PlayerActivity) context).currentIndex == position) {

            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

            if (((PlayerActivity) context).isMediaPlaying()) {

                holder.vuMeter.setVisibility(View.VISIBLE);

            } else {

                holder.vuMeter.setVisibility(View.GONE);

            }

        } else {

            // Both the colour and the meter are reset because holders are recycled. A holder that
            // last showed the current row would otherwise keep its highlight.
            holder.titleView.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.vuMeter.setVisibility(View.GONE);

        }

    }


    @Override
    public int getItemCount() {
        return recordings.size();
    }


    public class PlayerItemHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public VuMeterView vuMeter;


        public PlayerItemHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.recording_title);
            vuMeter = itemView.findViewById(R.id.indicator);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) when the row
                        // no longer maps to an adapter item, and that value is passed on
                        // unchanged.
                        listener.onPositionClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface PositionClickListener {
        void onPositionClick(int position);
    }

    /**
     * Returns the adapter's listener field, which may be null.
     */
    public static PositionClickListener getListener(PlayerListAdapter adapter){
        return adapter.listener;
    }
}
