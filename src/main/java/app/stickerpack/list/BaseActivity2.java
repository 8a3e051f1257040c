package app.stickerpack.list;

public abstract class BaseActivity2 extends b.b.k.m {

    /**
     * Forwards this call to onBackPressed and returns true to report it handled.
     */
    @Override
    public boolean q() {
        onBackPressed();
        return true;
    }

}
