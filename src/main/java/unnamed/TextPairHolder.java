/*
 * A plain holder for two TextView references, a title view and a subtitle view.
 */
package unnamed;

import android.widget.TextView;

public final class TextPairHolder {
    public TextView titleView;
    public TextView subtitleView;
}
