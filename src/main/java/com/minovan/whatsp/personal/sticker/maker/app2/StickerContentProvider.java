/*
 * Stores sticker packs as one JSON array in packs.json, plus one folder of image files per pack
 * under the app's files directory, and serves them read-only through content URIs. loadPacks
 * parses the file into StickerPack objects and savePacks writes the whole list back, so every
 * change is a load, change and save of all packs; savePack does this for a single pack. query
 * turns the loaded packs into MatrixCursor rows for the metadata and stickers paths, and openFile
 * opens one image by pack identifier and file name. insert, delete and update always throw.
 */
package com.minovan.whatsp.personal.sticker.maker.app2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.stickerpack.list.Sticker;
import app.stickerpack.list.StickerPack;

/**
 * Keeps the saved sticker packs (packs.json and a folder of images per pack in the app's files)
 * and serves them to WhatsApp: the packs' metadata, the stickers of a pack and each image file.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * The host of every URI answered here; StickerFileUri and the pack-add intent use the same
     * value.
     */
    public static final String AUTHORITY = "com.minovan.whatsp.personal.sticker.maker.stickercontentprovider";
    public static final String METADATA = "metadata";
    public static final String STICKERS = "stickers";
    public static final String STICKERS_ASSET = "stickers_asset";

    /**
     * Column order of a pack row; addPackRow must give its thirteen values in exactly this order.
     */
    public static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
            "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
            "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};
    /**
     * Columns of a stickers row: the image file name and that sticker's emojis joined by commas.
     */
    public static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    /**
     * Codes that MATCHER returns for the four URI shapes registered below; any other URI gets
     * NO_MATCH.
     */
    public static final int ALL_PACKS = 1;
    public static final int ONE_PACK = 2;
    public static final int PACK_STICKERS = 3;
    public static final int PACK_FILE = 4;
    public static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, METADATA, ALL_PACKS);
        MATCHER.addURI(AUTHORITY, METADATA + "/*", ONE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", PACK_STICKERS);
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", PACK_FILE);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to prepare, because every query and file open reads from disk afresh.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // PACK_FILE URIs are served only through openFile, so query rejects them along with
        // unknown URIs.
        if (match != ALL_PACKS && match != ONE_PACK && match != PACK_STICKERS) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // For ALL_PACKS this is just "metadata" and is never compared; for the other two matches
        // it is the pack identifier.
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(match == PACK_STICKERS ? STICKER_COLUMNS : PACK_COLUMNS);
        for (StickerPack pack : loadPacks(getContext())) {
            // ALL_PACKS adds a row for every pack, while ONE_PACK adds a row only for the pack
            // with that identifier, so an unknown identifier gives an empty cursor.
            if (match == ALL_PACKS || (match == ONE_PACK && pack.identifier.equals(identifier))) {
                addPackRow(cursor, pack);
            } else if (match == PACK_STICKERS && pack.identifier.equals(identifier)) {
                for (Sticker sticker : pack.stickers) {
                    // Emojis go out as one string, e.g. a list of two emojis a and b becomes
                    // "a,b", and a sticker with no emojis gives an empty string.
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
        }
        return cursor;
    }

    public static void addPackRow(MatrixCursor cursor, StickerPack pack) {
        // The two store-link columns are always empty strings and the last two columns are always
        // 0.
        cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                "", "", pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite,
                pack.licenseAgreementWebsite, pack.imageDataVersion, 0, 0});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (MATCHER.match(uri) != PACK_FILE) {
            throw new FileNotFoundException("Unknown uri: " + uri);
        }
        // Segment 0 is stickers_asset, 1 the identifier and 2 the file name, e.g.
        // stickers_asset/abc/tray.png opens packs/abc/tray.png. The mode asked for is ignored, and
        // a missing file makes open throw FileNotFoundException.
        File file = new File(packDir(getContext(), segments.get(1)), segments.get(2));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case ALL_PACKS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case ONE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case PACK_STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case PACK_FILE:
                // The type goes by extension alone: .png, as used for the tray icon, is image/png,
                // and anything else, such as the .webp stickers, is image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Packs are made in the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Packs are made in the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Packs are made in the app");
    }

    /** The folder that holds a pack's sticker images and tray icon. */
    public static File packDir(Context context, String identifier) {
        // For identifier abc this gives <files>/packs/abc. The folder is not created here;
        // addSticker creates it before it writes any image.
        return new File(context.getFilesDir(), "packs/" + identifier);
    }

    public static File packsFile(Context context) {
        return new File(context.getFilesDir(), "packs.json");
    }

    /** The saved packs, each sticker's size read from its file; none before the first save. */
    public static List<StickerPack> loadPacks(Context context) {
        List<StickerPack> packs = new ArrayList<>();
        File file = packsFile(context);
        // Before the first save there is no file, and that reads as an empty list rather than as
        // an error.
        if (!file.exists()) {
            return packs;
        }
        try {
            // The whole file is read and decoded as UTF-8 at once, the same charset savePacks
            // writes.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // getString throws on a missing key, so every one of these fields must be present
                // in each saved pack. Only trayImageFile may be absent and then reads as null,
                // which is what savePacks leaves for a pack without an icon, because put with a
                // null value drops the key.
                StickerPack pack = new StickerPack(json.getString("identifier"), json.getString("name"),
                        json.getString("publisher"), json.optString("trayImageFile", null),
                        json.getString("publisherEmail"), json.getString("publisherWebsite"),
                        json.getString("privacyPolicyWebsite"), json.getString("licenseAgreementWebsite"));
                pack.setImageDataVersion(json.getString("imageDataVersion"));
                // getBoolean throws if the flag is absent; savePacks always writes it.
                pack.added = json.getBoolean("added");
                List<Sticker> stickers = new ArrayList<>();
                JSONArray stickerArray = json.getJSONArray("stickers");
                for (int s = 0; s < stickerArray.length(); s++) {
                    JSONObject stickerJson = stickerArray.getJSONObject(s);
                    List<String> emojis = new ArrayList<>();
                    JSONArray emojiArray = stickerJson.getJSONArray("emojis");
                    for (int e = 0; e < emojiArray.length(); e++) {
                        emojis.add(emojiArray.getString(e));
                    }
                    Sticker sticker = new Sticker(stickerJson.getString("imageFileName"), emojis);
                    // Sizes are not stored in the JSON but read from the image file on each load;
                    // File.length gives 0 for a missing file.
                    sticker.size = new File(packDir(context, pack.identifier), sticker.imageFileName).length();
                    stickers.add(sticker);
                }
                pack.setStickers(stickers);
                packs.add(pack);
            }
        } catch (IOException | JSONException e) {
            // Any read or parse failure, even one missing key, aborts the whole load with an
            // unchecked exception, so callers get no partial list.
            throw new IllegalStateException("Unreadable packs.json", e);
        }
        return packs;
    }

    /**
     * Writes the list in the given order and replaces packs.json, so a pack left out of the list
     * is gone from the file. Sticker sizes are not written, because loadPacks recomputes them.
     */
    public static void savePacks(Context context, List<StickerPack> packs) {
        JSONArray array = new JSONArray();
        try {
            for (StickerPack pack : packs) {
                JSONArray stickers = new JSONArray();
                for (Sticker sticker : pack.stickers) {
                    // Each sticker's emojis are written as a JSON string array, which loadPacks
                    // reads back one string at a time.
                    stickers.put(new JSONObject().put("imageFileName", sticker.imageFileName)
                            .put("emojis", new JSONArray(sticker.emojis)));
                }
                array.put(new JSONObject().put("identifier", pack.identifier).put("name", pack.name)
                        .put("publisher", pack.publisher).put("trayImageFile", pack.trayImageFile)
                        .put("publisherEmail", pack.publisherEmail).put("publisherWebsite", pack.publisherWebsite)
                        .put("privacyPolicyWebsite", pack.privacyPolicyWebsite)
                        .put("licenseAgreementWebsite", pack.licenseAgreementWebsite)
                        .put("imageDataVersion", pack.imageDataVersion).put("added", pack.added)
                        .put("stickers", stickers));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // FileOutputStream truncates any existing file, so the new array fully replaces the old
        // content.
        try (OutputStream out = new FileOutputStream(packsFile(context))) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save packs.json", e);
        }
    }

    /** Saves one pack in place of the saved pack with its identifier. */
    public static void savePack(Context context, StickerPack pack) {
        // Loads afresh, replaces each saved pack with the same identifier, and writes all packs
        // back; a pack that is not already saved is not added.
        List<StickerPack> packs = loadPacks(context);
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).identifier.equals(pack.identifier)) {
                packs.set(i, pack);
            }
        }
        savePacks(context, packs);
    }
}
