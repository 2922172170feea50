/*
 * Chooses a camera preview size for a target frame, and also supplies a compact timestamp and two
 * array filters that drop the first element and blank entries. findPreviewSize first looks for an
 * exact match among the supported sizes. Failing that, it hands off to findClosestPreviewSize,
 * which scores sizes by how far their aspect ratio is from the target, within a pixel-count
 * window. The one shared instance keeps the Context it was first created with, and reads it only
 * when the camera reports no supported sizes.
 */
package com.rallarex.passportreader.support;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
    private Context context;
    private static CameraHelper instance;

    private CameraHelper(Context context) {
        this.context = context;
    }

    /**
     * Lazy singleton: the context passed on the first call is kept from then on, and the context
     * argument of later calls is ignored.
     */
    public static CameraHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CameraHelper(context);
        }
        return instance;
    }

    public Point findPreviewSize(
            Camera.Parameters parameters,
            int boundsLarge,
            int boundsSmaller,
            int rectVertical,
            int rectHorizontal) {
        // When the parameters report no supported list, the current preview size is returned
        // instead, with width and height swapped if the device is in portrait orientation.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            Camera.Size selSize = parameters.getPreviewSize();
            return context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT
                    ? new Point(selSize.height, selSize.width)
                    : new Point(selSize.width, selSize.height);
        }
        for (Camera.Size size : sizes) {
            // An exact match on the requested large-by-small dimensions wins at once, before any
            // ratio scoring.
            if (size.width == boundsLarge && size.height == boundsSmaller) {
                return new Point(boundsLarge, boundsSmaller);
            }
        }
        // The portrait flag is passed as true here, so the rectangle sides are always swapped
        // before the ratio is taken.
        return findClosestPreviewSize(true, parameters, rectVertical, rectHorizontal);
    }
    /**
     * 查找最接近的尺寸
     */
    protected Point findClosestPreviewSize(
            boolean portrait,
            Camera.Parameters parameters,
            int rectVertical,
            int rectHorizontal) {
        // With portrait set, the two sides are exchanged so the ratio is compared against the
        // camera's width/height. For example, vertical 1080 and horizontal 1920 become 1920 and
        // 1080, giving a ratio of about 1.778.
        if (portrait) {
            int temp = rectVertical;
            rectVertical = rectHorizontal;
            rectHorizontal = temp;
        }
        float resultDiff = Float.MAX_VALUE;
        float resultRatio = (float) rectVertical / (float) rectHorizontal;
        //低像素最小值
        int MIN_PIXELS = 1280 * 720;
        //高像素最大值
        int MAX_PIXELS = 4000 * 2304;
        // Only sizes from 921,600 to 9,216,000 pixels are scored. Because the comparison is
        // strict, a later size with an equal ratio difference never replaces an earlier one.
        // Example: against ratio 1.778, 1280x960 scores 0.444, while 1920x1080 returns at once as
        // an exact match.
        Camera.Size resSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int currentPixelsSize = size.width * size.height;
            if (currentPixelsSize < MIN_PIXELS || currentPixelsSize > MAX_PIXELS) {
                continue;
            }
            if (size.width == rectVertical && size.height == rectHorizontal) {
                return new Point(size.width, size.height);
            }
            float newDiff = Math.abs(resultRatio - ((float) size.width / (float) size.height));

            if (newDiff < resultDiff) {
                resultDiff = newDiff;
                resSize = size;
            }
        }
        // If every supported size fell outside the pixel window, the camera's current preview size
        // is used.
        if (resSize == null) {
            resSize = parameters.getPreviewSize();
        }
        return new Point(resSize.width, resSize.height);
    }

    /** 获取时间戳 */
    public String getTimestamp() {
        // Builds a fourteen-digit yyyyMMddHHmmss string in local time. Time counts months from
        // zero, hence the +1, and each field below ten gets a leading zero, so month 3 becomes
        // "03".
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        int month = t.month + 1;
        int day = t.monthDay;
        int hour = t.hour;
        int minute = t.minute;
        int second = t.second;
        String sYear = String.valueOf(year);
        String sMonth = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
        String sDay = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
        String sHour = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        String sMinute = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        String sSecond = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);
        String timestamp = sYear + sMonth + sDay + sHour + sMinute + sSecond;

        return timestamp;
    }

    /**
     * 过滤掉空元素（跳过第一个元素）
     */
    public String[] filterNonNull(String[] fields) {
        // Index 0 is always dropped, so an array of length 0 or 1 yields an empty array. A null
        // array throws NullPointerException when its length is read.
        List<String> filtered = new ArrayList<String>();
        for (int i = 1; i < fields.length; i++) {
            if (fields[i] != null) {
                filtered.add(fields[i]);
            }
        }
        return filtered.toArray(new String[0]);
    }

    /**
     * 过滤掉空元素和空字符串（跳过第一个元素）
     */
    public String[] filterNonEmpty(String[] fields) {
        // Works like filterNonNull but also drops empty strings; strings holding only whitespace
        // are kept.
        List<String> filtered = new ArrayList<String>();
        for (int i = 1; i < fields.length; i++) {
            if (fields[i] != null && !fields[i].equals("")) {
                filtered.add(fields[i]);
            }
        }
        return filtered.toArray(new String[0]);
    }
}
