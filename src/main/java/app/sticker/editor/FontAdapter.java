/*
 * Feeds a RecyclerView with rows that preview fonts, setting each row's text in a typeface loaded
 * from the assets fonts folder. The fixed list built in the constructor decides how many rows
 * there are and which file each row shows. Row clicks go through FontViewHolder to the optional
 * ItemClickListener with the row's adapter position.
 */
package app.sticker.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovan.whatsp.personal.sticker.maker.R;
import com.minovan.whatsp.personal.sticker.maker.crop2.ImageEditActivity;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends
        RecyclerView
                .Adapter {
    public List<String> fontNames;
    public LayoutInflater inflater;
    public ItemClickListener listener;
    public Context context;

    /**
     * The fontNames argument is not stored; the field is set to this list of fifteen asset file
     * names, font2.ttf through font16.ttf.
     */
    public FontAdapter(ImageEditActivity context, List<String> fontNames) {
        this.inflater = LayoutInflater.from(context);
        List<String> list = new ArrayList<>();
        list.add("font2.ttf");
        list.add("font3.ttf");
        list.add("font4.ttf");
        list.add("font5.ttf");
        list.add("font6.ttf");
        list.add("font7.ttf");
        list.add("font8.ttf");
        list.add("font9.ttf");
        list.add("font10.ttf");
        list.add("font11.ttf");
        list.add("font12.ttf");
        list.add("font13.ttf");
        list.add("font14.ttf");
        list.add("font15.ttf");
        list.add("font16.ttf");
        this.fontNames = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FontViewHolder holder = (FontViewHolder) viewHolder;
        TextView fontPreview = holder.fontPreview;
        String font = fontNames.get(position);
        Typeface type ;
        // The typeface is created from assets on every bind, so the file is read again each time a
        // row is shown.
        type = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames.get(position));
        fontPreview.setTypeface(type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FontViewHolder holder;


        holder = new FontViewHolder(inflater.inflate(R.layout.rvfont_item, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }


    public class FontViewHolder extends RecyclerView
            .ViewHolder implements View
            .OnClickListener {

        public TextView fontPreview;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontPreview = (TextView) itemView.findViewById(R.id.txtfont);

            itemView.setOnClickListener(this);
        }

        /**
         * Clicks are dropped while no listener is set; the position reported is the holder's
         * current adapter position.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
