/*
 * Stand-in for the phone's toasts: a Robolectric shadow of Toast whose makeText gives the toast the
 * text view that a device of the app's target SDK gives it (the app styles t.getView()).
 * Registered for the tests and the start in robolectric.properties.
 */
package jp.taldatia.audioplayerwitheqtrial.stubs;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class PhoneToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        // Unlike Android, this view is a bare TextView, no layout.
        toast.setView(view);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }
}
