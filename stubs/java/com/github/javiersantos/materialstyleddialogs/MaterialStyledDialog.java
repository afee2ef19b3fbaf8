// A stand-in for MaterialStyledDialogs, which no registry here serves, with only the members the app calls.
package com.github.javiersantos.materialstyleddialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialStyledDialog {

    private final Dialog dialog;

    private MaterialStyledDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Closes the shown dialog; it may be called from any thread. */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Collects the dialog's parts; show() builds and shows it on the calling thread. The setters
     * only store their values and touch no view, so they may be called from any thread.
     */
    public static class Builder {

        private final Context context;
        private boolean dialogAnimation;
        private int iconRes;
        private CharSequence title;
        private CharSequence description;
        private int headerColorRes;
        private boolean autoDismiss;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withDialogAnimation(boolean withAnimation) {
            this.dialogAnimation = withAnimation;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            this.headerColorRes = colorRes;
            return this;
        }

        /** Stores the flag only; a dialog already shown is not changed. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public MaterialStyledDialog show() {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            FrameLayout header = new FrameLayout(context);
            if (headerColorRes != 0) {
                header.setBackgroundColor(ContextCompat.getColor(context, headerColorRes));
            }
            header.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
            }
            int iconSize = (int) (48 * density);
            header.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
            layout.addView(header, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setPadding(pad, pad, pad, 0);
            layout.addView(titleView);

            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descriptionView.setPadding(pad, pad / 2, pad, pad);
            layout.addView(descriptionView);

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // Here autoDismiss only decides whether a touch outside cancels the dialog, and it is
            // false unless set. In the library it decides whether tapping a button closes the
            // dialog, and it defaults to true.
            dialog.setCanceledOnTouchOutside(autoDismiss);
            Window window = dialog.getWindow();
            if (dialogAnimation && window != null) {
                window.setWindowAnimations(android.R.style.Animation_Dialog);
            }
            dialog.show();
            return new MaterialStyledDialog(dialog);
        }
    }
}
