/*
 * Makes the toolbar's up arrow act like the back button and reports the navigation as handled.
 */
package app.stickerpack.list;

public abstract class BaseActivity2 extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
