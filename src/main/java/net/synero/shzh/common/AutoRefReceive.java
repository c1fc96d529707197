/*
 * Broadcast receiver that logs every broadcast it receives together with the current value of the
 * static listener field.
 */
package net.synero.shzh.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoRefReceive extends BroadcastReceiver 
{

    
    /**
     * Uses the runtime simple class name, so a subclass logs under its own name.
     */
    private final String logTag = this.getClass().getSimpleName();
    private static Tagged listener;
    

    

    @Override
    public void onReceive( Context context, Intent intent )
    {
    	Log.e(logTag, "-----AutoRefReceive  onReceive super ----mOnRecIntfac=" + listener);
    	
    	if(listener != null)
    	{
    	}
    }
    
    
    

}
