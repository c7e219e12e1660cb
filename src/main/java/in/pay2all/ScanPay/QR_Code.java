/*
 * Encodes the stored username as a 512 by 512 QR code, paints it into a bitmap one pixel at a
 * time, and shows it under the username text.
 */
package in.pay2all.ScanPay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import in.pay2all.R;

/**
 * Shows the signed-in user's QR code (the username), which others scan to pay this wallet.
 */
public class QR_Code extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String username = getSharedPreferences("user", MODE_PRIVATE).getString("username", "");
        ((TextView) findViewById(R.id.textview_username)).setText(username);
        try {
            // zxing rejects empty contents with IllegalArgumentException, which is caught below.
            // With an empty username, the text still shows but the image stays blank.
            BitMatrix matrix = new QRCodeWriter().encode(username, BarcodeFormat.QR_CODE, 512, 512);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Pixels are stored row by row, so module (x, y) goes to index y * width + x.
                    // For example, (3, 2) on a 512-wide matrix is index 1027. Set modules are
                    // black and the rest white.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            // A stride equal to the width matches the row-by-row layout of the array built above.
            bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
            ((ImageView) findViewById(R.id.imageview_qrcode)).setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
