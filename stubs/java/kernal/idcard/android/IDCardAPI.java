/*
 * Stand-in for the recognition engine of the maker's ID-card SDK (not served, not rebuilt here).
 * It reads no text: it measures the luminance of the NV21 frame it was given. A card is a bright
 * region (luminance 128 and up) whose bounding box fills a card-like share of the frame (or of the
 * ROI, for the machine-readable-zone types 1033, 1034 and 1036). Codes of ConfirmSideLineEx: -1 no
 * card, -145 too small (too far), -139 not card-shaped; when found 0, or the type for the
 * machine-readable-zone types. Clarity is the luminance step across the card's edge. Recognition
 * writes the frame as a JPEG at the picture path (and the card's crop at the head path when one is
 * given) and answers the type it was set to with what it measured as fields.
 */
package kernal.idcard.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IDCardAPI {
    private static final int BRIGHT = 128;
    private static byte[] frame;
    private static int frameWidth;
    private static int frameHeight;
    private static int[] roi;
    /** left, top, right, bottom of the card found last, or null. */
    static int[] card;

    public int SetParameter(int key, int value) {
        return 0;
    }

    public int SetIDCardID(int type, int[] subTypes) {
        return 0;
    }

    public int AddIDCardID(int type, int[] subTypes) {
        return 0;
    }

    public int SetRotateType(int rotateType) {
        return 0;
    }

    public int SetVideoStreamCropTypeEx(int cropType) {
        return 0;
    }

    public int SetROI(int left, int top, int right, int bottom) {
        roi = new int[]{left, top, right, bottom};
        return 0;
    }

    public int LoadBufferImageEx(byte[] data, int width, int height, int bitCount, int type) {
        if (data == null || data.length < width * height) {
            return -1;
        }
        synchronized (IDCardAPI.class) {
            frame = data.clone();
            frameWidth = width;
            frameHeight = height;
            card = null;
        }
        return 0;
    }

    public int ConfirmSideLineEx(int mode) {
        return detect();
    }

    public int CheckPicIsClearEx() {
        synchronized (IDCardAPI.class) {
            if (card == null) {
                return 1;
            }
            int outside = card[0] >= 2 ? card[0] - 2 : card[2] + 2 < frameWidth ? card[2] + 2 : -1;
            if (outside < 0) {
                return 1;
            }
            int inside = outside < card[0] ? card[0] + 2 : card[2] - 2;
            long step = 0;
            int rows = 0;
            for (int y = card[1] + (card[3] - card[1]) / 4; y <= card[3] - (card[3] - card[1]) / 4; y++) {
                step += Math.abs(luma(inside, y) - luma(outside, y));
                rows++;
            }
            return rows > 0 && step / rows >= 64 ? 0 : 1;
        }
    }

    private static boolean machineReadable() {
        return RecogService.b == 1033 || RecogService.b == 1034 || RecogService.b == 1036;
    }

    private static int luma(int x, int y) {
        return frame[y * frameWidth + x] & 0xff;
    }

    static synchronized int detect() {
        card = null;
        if (frame == null) {
            return -1;
        }
        boolean mrz = machineReadable() && roi != null;
        int left = mrz ? Math.max(0, roi[0]) : 0;
        int top = mrz ? Math.max(0, roi[1]) : 0;
        int right = mrz ? Math.min(frameWidth, roi[2]) : frameWidth;
        int bottom = mrz ? Math.min(frameHeight, roi[3]) : frameHeight;
        int minX = right, minY = bottom, maxX = -1, maxY = -1, bright = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (luma(x, y) >= BRIGHT) {
                    bright++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        long area = (long) (right - left) * (bottom - top);
        if (bright == 0 || bright * 100L < area) {
            return -1;
        }
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        if ((long) width * height * 100L < area * 15L) {
            return -145;
        }
        float ratio = (float) Math.max(width, height) / Math.min(width, height);
        if (ratio < 1.2f || ratio > 1.9f || bright * 2L < (long) width * height) {
            return -139;
        }
        card = new int[]{minX, minY, maxX, maxY};
        return mrz ? RecogService.b : 0;
    }

    static synchronized boolean hasLightSpot() {
        if (card == null) {
            return false;
        }
        int saturated = 0;
        for (int y = card[1]; y <= card[3]; y++) {
            for (int x = card[0]; x <= card[2]; x++) {
                if (luma(x, y) >= 250) {
                    saturated++;
                }
            }
        }
        return saturated * 200L > (long) (card[2] - card[0] + 1) * (card[3] - card[1] + 1);
    }

    static synchronized c recognize(b parameters) {
        c result = new c();
        if (!a.initialised) {
            result.h = -100000;
            return result;
        }
        if (frame == null) {
            result.e = 1;
            return result;
        }
        // The card found on this frame by ConfirmSideLineEx; none means nothing to read.
        if (card == null) {
            result.g = -6;
            return result;
        }
        // Mean and spread of the luminance inside the card, away from its edges.
        int insetX = (card[2] - card[0]) / 10;
        int insetY = (card[3] - card[1]) / 10;
        long sum = 0, squares = 0, count = 0;
        for (int y = card[1] + insetY; y <= card[3] - insetY; y++) {
            for (int x = card[0] + insetX; x <= card[2] - insetX; x++) {
                int value = luma(x, y);
                sum += value;
                squares += (long) value * value;
                count++;
            }
        }
        int mean = (int) (sum / count);
        int contrast = (int) Math.sqrt(Math.max(0, squares / count - (long) mean * mean));
        if (contrast < 12) {
            // Nothing printed on the card: not a document this engine can read.
            result.g = -6;
            return result;
        }
        try {
            writeJpeg(parameters.j, new Rect(0, 0, frameWidth, frameHeight));
            if (parameters.i != null && !parameters.i.equals("")) {
                writeJpeg(parameters.i, new Rect(card[0], card[1], card[2] + 1, card[3] + 1));
            }
        } catch (IOException e) {
            result.e = 3;
            return result;
        }
        result.g = parameters.f == 2 || parameters.f == 3 ? 2 : parameters.f;
        result.a = new String[]{"", "Document type", "Width", "Height", "Brightness", "Contrast"};
        result.b = new String[]{"", String.valueOf(result.g), String.valueOf(card[2] - card[0] + 1),
                String.valueOf(card[3] - card[1] + 1), String.valueOf(mean), String.valueOf(contrast)};
        return result;
    }

    private static void writeJpeg(String path, Rect rect) throws IOException {
        int[] colors = new int[rect.width() * rect.height()];
        boolean chroma = frame.length >= frameWidth * frameHeight * 3 / 2;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int uv = frameWidth * frameHeight + (y / 2) * frameWidth + (x & ~1);
                int v = chroma ? (frame[uv] & 0xff) - 128 : 0;
                int u = chroma ? (frame[uv + 1] & 0xff) - 128 : 0;
                int luma = luma(x, y);
                colors[(y - rect.top) * rect.width() + x - rect.left] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG not written: " + path);
            }
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
