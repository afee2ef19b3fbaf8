// A stand-in for Toasty, which no registry here serves, with only the members the app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int INFO_COLOR = Color.parseColor("#1565C0");
    private static final int SUCCESS_COLOR = Color.parseColor("#2E7D32");

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, ERROR_COLOR);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, INFO_COLOR);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, SUCCESS_COLOR);
    }

    // withIcon is ignored: the colour alone tells the kinds apart.
    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);

        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        text.setPadding(padH, padV, padH, padV);
        text.setBackground(background);

        toast.setView(text);
        return toast;
    }
}
