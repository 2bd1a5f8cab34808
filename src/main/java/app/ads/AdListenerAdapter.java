/*
 * Empty subclass of the AdMob AdListener that adds no behavior of its own.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;

public class AdListenerAdapter extends AdListener {
}
