/*
 * Parcelable description of a sticker pack. Identity and publisher details are fixed at
 * construction; the tray icon address, image data version, added flag and sticker list are set
 * later. setStickers keeps totalSize equal to the sum of the stickers' sizes, which the list
 * adapter shows as a file size. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package app.stickerpack.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerPack implements Parcelable {
    public String identifier;
    public String name;
    public String publisher;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    public String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public String imageDataVersion;
    /**
     * The list adapter reads this to choose between the ADD and ADDED button states.
     */
    public boolean added;
    public String trayIconUrl;
    /**
     * Derived value, set by setStickers and not by the constructor.
     */
    public long totalSize;
    public List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;

    }

    public void setTrayIconUrl(String trayIconUrl) {
        this.trayIconUrl = trayIconUrl;
    }

    /**
     * Recomputes totalSize from zero, so a second call with a new list does not add to the old
     * total. Example: sizes 1200, 3400 and 500 give 5100, and an empty list gives 0. The list must
     * not be null, or the loop throws.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
        this.totalSize = 0;
        for (Sticker sticker : stickers) {
            this.totalSize += sticker.size;
        }
    }

    public void setImageDataVersion(String imageDataVersion) {
        this.imageDataVersion = imageDataVersion;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.identifier);
        parcel.writeString(this.name);
        parcel.writeString(this.publisher);
        parcel.writeString(this.trayImageFile);
        parcel.writeString(this.publisherEmail);
        parcel.writeString(this.publisherWebsite);
        parcel.writeString(this.privacyPolicyWebsite);
        parcel.writeString(this.licenseAgreementWebsite);
        parcel.writeString(this.imageDataVersion);
        // Each Sticker is written through its own writeToParcel, and the constructor reads them
        // back with Sticker.CREATOR.
        parcel.writeTypedList(this.stickers);
        parcel.writeLong(this.totalSize);
        parcel.writeString(this.trayIconUrl);
        // added travels as one byte, 1 for true and 0 for false; reading treats any non-zero byte
        // as true.
        parcel.writeByte(this.added ? (byte) 1 : 0);
    }

    public StickerPack(Parcel parcel) {
        this.identifier = parcel.readString();
        this.name = parcel.readString();
        this.publisher = parcel.readString();
        this.trayImageFile = parcel.readString();
        this.publisherEmail = parcel.readString();
        this.publisherWebsite = parcel.readString();
        this.privacyPolicyWebsite = parcel.readString();
        this.licenseAgreementWebsite = parcel.readString();
        this.imageDataVersion = parcel.readString();
        this.stickers = parcel.createTypedArrayList(Sticker.CREATOR);
        this.totalSize = parcel.readLong();
        this.trayIconUrl = parcel.readString();
        this.added = parcel.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {

        @Override
        public StickerPack createFromParcel(Parcel source) {
            return new StickerPack(source);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
