package sh.android.wifi.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * HEIC photos go to the kiosk as JPEG: detection, the new file name and the conversion.
 */
public class HeicUtil {

    /** Brands of the ISO base media "ftyp" box that mark a HEIF/HEIC image. */
    private static final List<String> HEIF_BRANDS = Arrays.asList("heic", "heix", "heim", "heis", "hevc", "hevx", "mif1", "msf1");

    /**
     * True when the file starts with an ftyp box of a HEIF brand, whatever its name ends with. A
     * file that cannot be read, or is shorter than 12 bytes, gives false.
     */
    public static boolean isHeic(File file) {
        byte[] head = new byte[12];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(head);
        } catch (IOException e) {
            return false;
        }
        String box = new String(head, 4, 8, StandardCharsets.US_ASCII);
        return box.startsWith("ftyp") && HEIF_BRANDS.contains(box.substring(4));
    }

    /**
     * Replaces the name's extension with ".jpg": "IMG_0001.HEIC" gives "IMG_0001.jpg". A name
     * without one gets ".jpg" appended.
     */
    public static String changeFileExtToJpeg(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return (dot > 0 ? fileName.substring(0, dot) : fileName) + ".jpg";
    }

    /**
     * Decodes src with the platform's decoder and writes it to dest as a JPEG of quality 100.
     * Throws IOException when src cannot be decoded or dest cannot be written.
     */
    public static void convertToJpegFile(File src, File dest) throws IOException {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(src), new ImageDecoder.OnHeaderDecodedListener() {
                @Override
                public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
                    // compress needs the pixels in memory, not in a hardware bitmap
                    decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                }
            });
        } else {
            bitmap = BitmapFactory.decodeFile(src.getPath());
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("cannot write " + dest);
            }
        } finally {
            bitmap.recycle();
        }
    }
}
