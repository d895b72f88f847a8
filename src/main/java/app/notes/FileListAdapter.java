/*
 * Binds an array of files to list rows, each showing the file name and how long ago it was last
 * modified. Row and menu-button clicks pass through one handler, which matches the view id and
 * forwards the adapter position and the file at that index to an ItemClickListener. The array is
 * read directly by position, so the list and the click handler both depend on it staying in step
 * with what the RecyclerView shows.
 */
package app.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braromex.voicenotes.free.R;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Indexed by adapter position; getItemCount returns its length, so it must not be null.
     */
    public File[] files;
    public ItemClickListener listener;

    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView titleView;
        public TextView dateView;
        public TextView menuButton;

        public NoteViewHolder(View itemView) {
            super(itemView);
            imageView   = itemView.findViewById(R.id.list_image_view);
            titleView   = itemView.findViewById(R.id.list_title);
            dateView    = itemView.findViewById(R.id.list_date);
            menuButton  = itemView.findViewById(R.id.list_menu_btn);
            // The row and its menu button share one onClick, which tells them apart by view id.
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            switch (viewId) {
                // A click on the row reaches the listener only if the row view's id is item_body;
                // any other id falls out of the switch and is ignored.
                case R.id.item_body:
                    listener.onItemClick(getAdapterPosition(), files[getAdapterPosition()]);
                    break;
                case R.id.list_menu_btn:
                    listener.onMenuClick(v, getAdapterPosition(), files[getAdapterPosition()]);
                    break;
            }
        }
    }

    public FileListAdapter(File[] files, ItemClickListener listener) {
        this.files = files;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_list_item, viewGroup, false);

        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NoteViewHolder holder = (NoteViewHolder) viewHolder;
        holder.titleView.setText(files[i].getName());

        String dateText = "";
        // File.lastModified returns 0 for a missing file, which makes the age span decades and
        // lands in the days branch.
        long lastModified = files[i].lastModified();
        //get date difference
        Date lastModifiedDate = new Date();
        // Milliseconds between now and the last modification; a future timestamp gives a negative
        // value and shows "Just now".
        long difference = lastModifiedDate.getTime() - lastModified;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
        long hours = TimeUnit.MILLISECONDS.toHours(difference);
        long days =  TimeUnit.MILLISECONDS.toDays(difference);

        // Checked from the smallest unit up. For 90,000 ms: seconds 90, minutes 1, so "A minute
        // ago". For 3,700,000 ms: minutes 61, hours 1, so "An hour ago".
        if(seconds < 60) {
            dateText = "Just now";
        } else if(minutes == 1) {
            dateText = "A minute ago";
        } else if(minutes > 1 && minutes < 60) {
            dateText = minutes + " minutes ago";
        } else if(hours == 1) {
            dateText = "An hour ago";
        } else if(hours > 1 && hours < 24)  {
            dateText = hours + " hours ago";
        } else if(days == 1) {
            dateText = "A day ago";
        } else {
            dateText = days + " days ago";
        }

        holder.dateView.setText(dateText);
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public interface ItemClickListener {
        void onItemClick(int position, File file);

        void onMenuClick(View v, int position, File file);
    }
}
