/*
 * RelativeLayout exposing cancel, confirm and rotate buttons and a preview image as fields; its
 * constructor passes a null context.
 */
package app.sticker.editor;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class EditorOverlay extends RelativeLayout {
    public ImageButton cancelButton;
    public ImageButton confirmButton;
    public ImageButton rotateButton;
    public ImageView previewImage;

    protected EditorOverlay() {
        super(null);
    }
}
