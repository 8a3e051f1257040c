// Stand-in for the ads SDK, which no registry serves: a native ad loader builder that keeps the
// listeners of a load; r0() gives what the loader c_2 is built from.
package e.c.b.a.f.a;

import android.os.RemoteException;

public class u12 {
    public m3 loadedListener;
    public r02 failedListener;

    public void a(m3 listener) throws RemoteException {
        loadedListener = listener;
    }

    public void a(r02 listener) throws RemoteException {
        failedListener = listener;
    }

    public u12 r0() throws RemoteException {
        return this;
    }
}
