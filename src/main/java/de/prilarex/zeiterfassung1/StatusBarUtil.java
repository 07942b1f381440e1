/*
 * Colours the status bar across Android versions. From API level 30 on, each time insets are
 * applied it places a view of the given colour, as tall as the status bar inset, into the decor
 * view. Below that level it uses Window.setStatusBarColor.
 */
package de.prilarex.zeiterfassung1;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

public class StatusBarUtil {

    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
                // The top inset is the status bar height, so the coloured view exactly covers the
                // status bar area.
                Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());

                View statusBarBackground = new View(view.getContext());
                statusBarBackground.setBackgroundColor(color);
                statusBarBackground.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        statusBarInsets.top));

                // The tag lets the next insets pass find and remove the previous background before
                // adding a new one, so repeated passes leave a single such view.
                statusBarBackground.setTag("statusBarBackground");
                ((ViewGroup) view).removeView(view.findViewWithTag("statusBarBackground"));
                ((ViewGroup) view).addView(statusBarBackground);
                return insets;
            });
        } else {
            // For older versions (Android 10 and below)
            window.setStatusBarColor(color);
        }
    }
}
