/*
 * Parcelable record of one sticker: its image file name, its emoji list and its size, which the
 * list adapter formats as a file size. writeToParcel and the Parcel constructor must keep the same
 * field order (name, emojis, size). CREATOR lets Android rebuild stickers, including inside
 * StickerPack's typed list.
 */
package app.stickerpack.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker implements Parcelable {
    public String imageFileName;
    public List<String> emojis;
    /**
     * The two-argument constructor leaves size at 0 until it is assigned; StickerPack.setStickers
     * sums it.
     */
    public long size;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.imageFileName);
        parcel.writeStringList(this.emojis);
        parcel.writeLong(this.size);
    }

    public Sticker(Parcel parcel) {
        this.imageFileName = parcel.readString();
        this.emojis = parcel.createStringArrayList();
        this.size = parcel.readLong();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {

        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
