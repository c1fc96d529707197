/*
 * Receives the status broadcasts sent by UploadService and forwards them to a StatusListener. It
 * keeps only intents whose action matches and whose APPCODE extra equals the app code given at
 * construction. Each numeric type selects one callback, which gets the record id.
 */
package net.synero.shzh.xqcheck.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 信息上传BroadcastReceiver
 */
public class UploadReceiver extends BroadcastReceiver
{
    private String appCode;
    private StatusListener callback;

    public UploadReceiver(StatusListener callback, String appCode)
    {
        this.callback = callback;
        this.appCode = appCode;
    }

    public void onReceive(Context context, Intent intent)
    {
        if("istrong.xq.upload.service".equals(intent.getAction()))
        {
            String ap = intent.getStringExtra("APPCODE");
            // Several receivers can listen on the same action, and this comparison makes each
            // react only to its own app code's records.
            if (appCode.equals(ap))
            {
                // A missing type reads as -1, which matches no case and is ignored.
                int type = intent.getIntExtra("type", -1);
                System.out.println("onReceive:" + type);
                String id = intent.getStringExtra("id");
                switch(type)
                {
                case 4001:
                    double progress = intent.getDoubleExtra("V", 0);
                    callback.onProgress(id, progress);
                    break;
                case 4002:
                    callback.onFinish(id);
                    break;
                // Type 4003 also shows a short toast before it calls onMessage.
                case 4003:
                    Toast.makeText(context, "有条信息上传成功！", Toast.LENGTH_SHORT).show();
                    callback.onMessage(id);
                    break;
                case 4004:
                    callback.onStart(id);
                    break;
                case 4005:
                    callback.onSuccess(id);
                    break;
                case 4006:
                    callback.onFailure(id);
                    break;
                }
            }
        }
    }
}
