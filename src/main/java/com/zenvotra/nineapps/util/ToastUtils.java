package com.zenvotra.nineapps.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    static Toast toast;


    public static void  show(Context context,String msg){
        try {
            if (toast != null) {
                toast.setText(msg);
            } else {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
            toast.show();
        }catch (Exception e){
            Looper.prepare();//创建消息队列

            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

            Looper.loop();
        }
    }
}
