package com.dorravio.utility;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Android memory and toast helpers.
 */
public final class MemoryUtils
{
    /**
     * Returns total JVM heap in whole megabytes; the integer division truncates, so 5.9 MB gives
     * 5.0.
     */
    public static Double getHeapUsageMb()
    {
        return new Double(Runtime.getRuntime().totalMemory()/1048576);
    }
    
    public static void showToast(Context context, String text)
    {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
