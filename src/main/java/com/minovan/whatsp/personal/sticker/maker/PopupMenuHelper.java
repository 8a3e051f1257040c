/*
 * Builds a four-column grid of the strings in the emojis array resource and uses it as the
 * dialog's whole view. Tapping a cell passes that cell's string to callback and then dismisses the
 * dialog.
 */
package com.minovan.whatsp.personal.sticker.maker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import com.minovan.whatsp.personal.sticker.maker.editor.StickerListener;

/**
 * A dialog with a grid of emoji; a tap hands the emoji to the callback and closes the dialog.
 */
public class PopupMenuHelper extends DialogFragment {
    /**
     * Must be set before the grid is tapped, because the click handler calls it without checking
     * for null.
     */
    public Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] emojis = getResources().getStringArray(R.array.emojis);
        GridView grid = new GridView(requireContext());
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            callback.onStickerSelected(emojis[position]);
            dismiss();
        });
        return grid;
    }

    /**
     * Gives the picker's listener a type of its own and adds no methods to StickerListener.
     */
    public interface Callback extends StickerListener {
    }
}
