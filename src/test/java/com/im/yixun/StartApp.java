/*
 * Launches the welcome activity headless, reports what sits on top and saves a picture of it. If a
 * dialog is showing, its texts are printed and it is drawn centred over the activity's window;
 * otherwise the activity's own texts and window are used. Both go onto a 720 by 1280 canvas filled
 * with opaque gray, which is written as a PNG under target.
 */
package com.im.yixun;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.yixun.main.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's launch (tools/start.sh): opens the launcher, prints what the first screen
 * shows and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing; a dismissed one falls back to
        // the activity window.
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen;
        System.out.println("== first screen: " + (top == screen ? activity.getClass().getSimpleName() : "StartDialog"));
        printTexts(top);
        int w = 720, h = 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF808080);
        layoutAndDraw(screen, canvas, w, h, false);
        if (top != screen) {
            layoutAndDraw(top, canvas, w, h, true);
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /**
     * The width is always exact; the activity fills the height, while a centred dialog is measured
     * at most that tall so it keeps its natural size. For a dialog 400 pixels tall the shift is
     * (1280 - 400) / 2 = 440. save and restore keep that shift from affecting later drawing.
     */
    private static void layoutAndDraw(View view, Canvas canvas, int w, int h, boolean centred) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, centred ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        if (centred) {
            canvas.translate(0, (h - view.getMeasuredHeight()) / 2f);
        }
        view.draw(canvas);
        canvas.restore();
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so its children are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
