/*
 * Renders text as a CODE_128 barcode into an Android Bitmap using ZXing's MultiFormatWriter. One
 * method draws black bars on white at the encoder's width and 100 pixels high. The other draws
 * white bars on black and adds a 20-pixel black band above and below. Both return null if encoding
 * or drawing throws.
 */
package ex.dev.tool.ringcontrol.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class ZxingBarcode {
    public ZxingBarcode(){

    }

    /**
     * Each matrix cell becomes one pixel: set cells are black and the rest white. Returns null
     * when encoding fails, for example on content CODE_128 cannot encode.
     */
    public Bitmap createZxingBarcode(String Contents) {
        int size_width = 280;
        int size_height = 100;

        BitMatrix result = null;
        MultiFormatWriter writer = new MultiFormatWriter();

        Bitmap mBitmap = null;
        try {
            result = writer.encode(Contents, BarcodeFormat.CODE_128, size_width, size_height);  // mode: 1d
            size_width = result.getWidth();  // wider than asked when the content needs more modules
            // The bitmap height stays at the requested 100 while the width follows the matrix.
            mBitmap = Bitmap.createBitmap(size_width, size_height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < size_width; x++) {
                for (int y = 0; y < size_height; y++) {
                    mBitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * The output is the matrix width by 140 pixels: rows 0-19 black, rows 20-119 the barcode with
     * set cells white, and rows 120-139 black.
     */
    public Bitmap createZxingInverseBarcode(String Contents) {
        int size_width = 260;
        int size_height = 100;

        BitMatrix result = null;
        MultiFormatWriter writer = new MultiFormatWriter();

        Bitmap mBitmap = null;
        try {
            result = writer.encode(Contents, BarcodeFormat.CODE_128, size_width, size_height);  // mode: 1d
            size_width = result.getWidth();  // wider than asked when the content needs more modules
            // white-on-black barcode with a 20px black border above and below
            mBitmap = Bitmap.createBitmap(size_width, (size_height+40), Bitmap.Config.ARGB_8888);


            for (int y = 0; y < 20; y++) {
                for (int x = 0; x < size_width; x++) {
                    mBitmap.setPixel(x, y, Color.BLACK);
                }
            }

            for (int y = 20; y < (size_height+20); y++) {
                for (int x = 0; x < size_width; x++) {
                    // Bitmap row y reads matrix row y - 20, so bitmap row 20 shows matrix row 0.
                    mBitmap.setPixel(x, y, result.get(x, (y-20)) ? Color.WHITE : Color.BLACK);
                }
            }

            // The bounds 120 and 140 are fixed numbers that equal size_height + 20 and size_height
            // + 40 only while size_height is 100, so a new height needs them changed too.
            for (int y = 120; y < 140; y++) {
                for (int x = 0; x < size_width; x++) {
                    mBitmap.setPixel(x, y, Color.BLACK);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmap;
    }
}
