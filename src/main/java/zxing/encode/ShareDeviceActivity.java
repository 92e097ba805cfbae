/*
 * Reads the device from the "GizWifiDevice" extra and builds a query-style text from its product
 * key, did and MAC. That text is shown as a QR code requested at 400 by 400 pixels. encode turns
 * ZXing's BitMatrix into an ARGB bitmap one pixel at a time. If encoding throws, a toast appears
 * and the image stays empty.
 */
package zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torsara.powersocket.GosBaseActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.util.ToastUtils;

/**
 * 分享设备: a QR code of the socket's product key, did and MAC, for another phone to bind it.
 */
public class ShareDeviceActivity extends GosBaseActivity {
	/**
	 * The requested width and height; encode sizes the bitmap from the matrix's own dimensions
	 * instead of this constant.
	 */
	private static final int QR_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_device);
		setActionBar("分享设备", -1, -1);
		GizWifiDevice device = getIntent().getParcelableExtra("GizWifiDevice");
		// For example, "product_key=K&did=D&mac=ACCF23AA0001". The values are joined as they are,
		// without URL encoding.
		String text = "product_key=" + device.getProductKey() + "&did=" + device.getDid()
				+ "&mac=" + device.getMacAddress();
		try {
			((ImageView) findViewById(R.id.imgView)).setImageBitmap(encode(text));
		} catch (WriterException e) {
			ToastUtils.showShort(this, "二维码生成失败");
		}
	}

	private static Bitmap encode(String text) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: pixel (x, y) sits at y*width+x. Set modules are black and the
				// rest white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// ARGB_8888 matches the int colour values written above.
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
