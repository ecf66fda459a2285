package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageTools {
    public final Image scaleImage(Image image, int newWidth, int newHeight, int mode) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Output is newWidth by newHeight ARGB ints; zero for either size makes the division steps
        // below fail.
        int[] out = new int[newWidth * newHeight];
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        image.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        if (mode == 0) {
            // nearest-neighbour sampling
            for (int row = 0; row < newHeight; row++) {
                for (int col = 0; col < newWidth; col++) {
                    // Integer math maps each target pixel to a source one; for example, scaling
                    // 100 wide to 50 reads source column 2 * col.
                    out[col + row * newWidth] = src[col * width / newWidth + row * height / newHeight * width];
                }
            }
        } else {
            // box filter with 13-bit fixed-point steps: first horizontally, then vertically
            int stepX = (width << 13) / newWidth;
            int stepY = (height << 13) / newHeight;
            int[] tmp = new int[newWidth * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < newWidth; x++) {
                    int count = 0;
                    int sumA = 0;
                    int sumR = 0;
                    int sumG = 0;
                    int sumB = 0;
                    int startX = x * stepX >> 13;
                    int endX = (x + 1) * stepX >> 13;
                    // Averages source columns startX through endX inclusive, so neighbouring boxes
                    // share their edge column; the width check stops reads past the row end.
                    do {
                        int pixel = src[startX + y * width];
                        // Alpha uses an unsigned shift, so it is summed as 0 to 255.
                        sumA += pixel >>> 24;
                        sumR += pixel >> 16 & 0xff;
                        sumG += pixel >> 8 & 0xff;
                        sumB += pixel & 0xff;
                        count++;
                    } while (++startX <= endX && startX < width);
                    tmp[x + y * newWidth] = sumA / count << 24 | sumR / count << 16 | sumG / count << 8 | sumB / count;
                }
            }
            for (int x = 0; x < newWidth; x++) {
                for (int y = 0; y < newHeight; y++) {
                    int count = 0;
                    int sumA = 0;
                    int sumR = 0;
                    int sumG = 0;
                    int sumB = 0;
                    int startY = y * stepY >> 13;
                    int endY = (y + 1) * stepY >> 13;
                    do {
                        int pixel = tmp[x + startY * newWidth];
                        sumA += pixel >>> 24;
                        sumR += pixel >> 16 & 0xff;
                        sumG += pixel >> 8 & 0xff;
                        sumB += pixel & 0xff;
                        count++;
                    } while (++startY <= endY && x + startY * newWidth < tmp.length);
                    int alphaValue;
                    int redValue;
                    int greenValue;
                    int blueValue;
                    // Channels are clamped to 255 on the way out; the averages cannot exceed 255
                    // otherwise, so this only guards the packing.
                    out[x + y * newWidth] = ((alphaValue = sumA / count) > 255 ? 255 : alphaValue) << 24
                            | ((redValue = sumR / count) > 255 ? 255 : redValue) << 16 | ((greenValue = sumG / count) > 255 ? 255 : greenValue) << 8
                            | ((blueValue = sumB / count) > 255 ? 255 : blueValue);
                }
            }
        }
        return Image.createRGBImage(out, newWidth, newHeight, true);
    }

    // reads a big-endian length-prefixed image blob at the given offset of the bundled resource
    public final Image loadResourceImage(int offset) {
        byte[] data;
        try {
            InputStream stream = getClass().getResourceAsStream("/handbb.bin");
            // skip may move fewer bytes than asked; read() moves one where it moves none.
            for (long left = offset, n; left > 0; left -= n) {
                if ((n = stream.skip(left)) <= 0) {
                    if (stream.read() < 0) {
                        throw new EOFException();
                    }
                    n = 1;
                }
            }
            data = new byte[(stream.read() & 0xff) << 24
                    | (stream.read() & 0xff) << 16 | (stream.read() & 0xff) << 8
                    | stream.read() & 0xff];
            // A single read may return fewer bytes than requested, so readFully reads until the
            // array is full.
            new DataInputStream(stream).readFully(data);
            stream.close();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.gc();
            // Any read failure yields null, so callers must handle a missing image.
            return null;
        }
        return Image.createImage(data, 0, data.length);
    }
}
