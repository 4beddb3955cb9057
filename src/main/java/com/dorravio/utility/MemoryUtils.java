package com.dorravio.utility;

import android.content.Context;
import android.os.Debug;
import android.view.Gravity;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Android memory and toast helpers.
 */
public final class MemoryUtils
{
    /**
     * Returns total JVM heap in whole megabytes; the integer division truncates, so 5.9 MB gives
     * 5.0. The native heap values and formatter are unused.
     */
    public static Double getHeapUsageMb()
    {
        Double nativeHeapAllocated = new Double(Debug.getNativeHeapAllocatedSize());
        Double mbHeapAllocated = new Double(nativeHeapAllocated / 1048576.0);

        Double nativeHeapSize = new Double(Debug.getNativeHeapSize());
        Double mbHeapSize = new Double(nativeHeapSize / 1048576.0);

        Double nativeHeapFree = new Double(Debug.getNativeHeapFreeSize());
        Double mbHeapFree = new Double(nativeHeapFree / 1048576.0);

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        return new Double(Runtime.getRuntime().totalMemory()/1048576);
    }
    
    public static void showToast(Context context, String text)
    {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
