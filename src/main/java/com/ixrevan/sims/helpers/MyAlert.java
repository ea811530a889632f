/*
 * A small dialog that shows a message beside an icon for its type: information or an error.
 */
package com.ixrevan.sims.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevan.sims.R;

/**
 * Shows the dialog and returns at once, without waiting for the user to press OK.
 */
public class MyAlert {

    public enum Type {
        INFO,
        ERROR
    }

    public static void show(Context context, Type type, String message) {
        // The view is inflated without a parent because setView below attaches it to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.my_alert_layout, null);
        ImageView icon = view.findViewById(R.id.alert_icon);
        // Only ERROR picks the error icon; INFO and any other value get the info icon.
        icon.setImageResource(type == Type.ERROR ? R.drawable.ic_error : R.drawable.ic_info);
        TextView text = view.findViewById(R.id.alert_text);
        text.setText(message);

        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }
}
