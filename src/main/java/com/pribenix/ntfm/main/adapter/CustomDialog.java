/*
 * Builds the app's confirm dialog from the dialog_custom layout. The Builder only stores texts and
 * listeners until create() is called. create() inflates the layout, fills each view or hides it,
 * and wires the buttons. The returned dialog is not shown; the caller still has to call show().
 * Clicks are forwarded to the stored DialogInterface listeners with the dialog and the button
 * constant, so a listener can tell which button was pressed.
 */
package com.pribenix.ntfm.main.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribenix.ntfm.R;

/**
 * The app's confirm dialog (layout dialog_custom): a title, a message, a positive button and an
 * optional negative one.
 * A button click only calls its listener; the listener dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters may be called in any order and each returns the Builder, so calls can be chained. A
     * later call to the same setter replaces the earlier value.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The text and its listener are stored together. create() later calls this listener with
         * the dialog and DialogInterface.BUTTON_POSITIVE.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The text, not the listener, decides visibility. With null text the negative button is
         * hidden in create() and no click handler is attached to it.
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Has to come before setContentView, which happens at the end of create(). It removes
            // the window's own title bar, so dialog_title is the only heading.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

            TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
            // A null title hides the view with GONE so it takes no space. An empty string still
            // shows an empty row.
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }

            Button positiveButton = (Button) layout.findViewById(R.id.dialog_positive_button);
            // The positive button is shown whatever was set. With no text set it shows as an empty
            // button, because setText(null) displays nothing.
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the dialog itself lets the listener dismiss it, since nothing here
                    // dismisses it.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            Button negativeButton = (Button) layout.findViewById(R.id.dialog_negative_button);
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
