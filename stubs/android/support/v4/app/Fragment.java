/*
 * Stand-in for the support library's Fragment. The real class is served only as an AAR, which
 * Maven puts on no class path and whose resources would have to be merged, so the fragment form
 * extends the platform Fragment through this plain subclass.
 */
package android.support.v4.app;

/**
 * Added through getFragmentManager, as no support FragmentManager exists here.
 */
public class Fragment extends android.app.Fragment {
}
