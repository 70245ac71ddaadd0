/*
 * Stand-in for com.zj.btsdk.PrintPic, the picture helper of the receipt printer maker's SDK,
 * which no package registry serves. Written from the app's own call sites (the printImage()
 * methods of the sale screens); it has only the members they use.
 *
 * Pictures are drawn on a white canvas of the given width; printDraw() turns the drawn part into
 * a one-bit raster image command (GS v 0) that BluetoothService.write() accepts.
 */
package com.zj.btsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PrintPic {
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int width;
    private int length; // height drawn so far

    public void initCanvas(int w) {
        width = w;
        length = 0;
        bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(bitmap);
    }

    public void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
    }

    public void drawImage(float x, float y, String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null)
            return;
        int bottom = (int) Math.ceil(y) + image.getHeight();
        if (bottom > bitmap.getHeight()) {
            Bitmap bigger = Bitmap.createBitmap(width, bottom, Bitmap.Config.ARGB_8888);
            bigger.eraseColor(Color.WHITE);
            canvas = new Canvas(bigger);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = bigger;
        }
        canvas.drawBitmap(image, x, y, paint);
        length = Math.max(length, bottom);
    }

    public byte[] printDraw() {
        int bytesWide = (width + 7) / 8;
        byte[] data = new byte[8 + bytesWide * length];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) bytesWide;
        data[5] = (byte) (bytesWide >> 8);
        data[6] = (byte) length;
        data[7] = (byte) (length >> 8);
        for (int row = 0; row < length; row++) {
            for (int col = 0; col < width; col++) {
                int p = bitmap.getPixel(col, row);
                int grey = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                if (Color.alpha(p) > 127 && grey < 128)
                    data[8 + row * bytesWide + col / 8] |= (byte) (0x80 >> (col % 8));
            }
        }
        return data;
    }
}
