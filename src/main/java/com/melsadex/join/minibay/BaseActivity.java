/*
 * Base screen that records the top activity's class name in the static TAG and warns about network
 * state when it is created. The subclasses in this document get both steps through super.onCreate.
 */
package com.melsadex.join.minibay;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.melsadex.join.minibay.utils.NetWorkUtils;

public class BaseActivity extends FragmentActivity {

	/**
	 * TAG is static, so each new screen overwrites the value shared by every subclass.
	 */
	public static String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getTopActivityName();
        checkNetwork();
    }

	public String getTopActivityName(){
		// Asking for one running task and taking element 0 gives the task currently in front.
		ActivityManager.RunningTaskInfo cinfo = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
        ComponentName component = cinfo.topActivity;
        return component.getClassName();
	}

    public void checkNetwork(){
        int type = NetWorkUtils.getNetWorkType(getApplicationContext());
        // A network type of 0 shows network_not_use as a long toast; every other value does
        // nothing.
        switch (type) {
            case 0:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_not_use), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
